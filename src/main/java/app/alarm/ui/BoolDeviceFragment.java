/*
 * Shows a dialog for a two-state device. It takes the Device from its arguments and reads
 * device.stateArray into the isOn, automat and planned flags and into the timer pickers, then
 * styles the on, off and automat buttons to match. Taps and touches send commands through
 * Device.sendCloudCommand when device.cloud is true, and through
 * CloudRequestManager.sendDeviceActionSilent otherwise. A DeviceLoader for the device number
 * passes fresh copies to a(Loader, Object), which can replace device and run refreshState again.
 * The white or default look comes from a preference read in c().
 */
package app.alarm.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.NumberPicker;

import app.network.CloudRequestManager;
import app.device.Device;
import app.device.DeviceChannel;
import app.device.DeviceParameter;
import app.util.Preferences;
import app.util.ResourceMapper;
import app.database.DeviceLoader;
import app.database.DeviceScheduleTable;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Dialog fragment where the user can change the state of a binary (on/off) device
 */
public class BoolDeviceFragment extends android.support.v4.app.DialogFragment implements View.OnClickListener, android.support.v4.app.LoaderManager.LoaderCallbacks<Object>, View.OnTouchListener {


    /**
     * Duration pickers for the two timers. Their limits come from the matching set-time action in
     * refreshState, and the setTimedOff and setTimedOn buttons send their seconds.
     */
    public NumberPicker timedOffPicker;
    public NumberPicker timedOnPicker;
    /**
     * These three flags mirror the on, automat and plan entries of device.stateArray as last read
     * by refreshState. refreshButtons and onClick decide from them.
     */
    public boolean automat = false;
    public boolean isOn = false;
    public ImageView iconImage;
    public Device device;
    /**
     * Filled from DeviceScheduleTable when the view is built. A non-cloud device may toggle
     * automatic mode only if it is contained here, which relies on Device equality.
     */
    public List<Device> devices;
    public boolean planned;
    /**
     * Read from the enableWhite preference in c(). It selects the layout, dialog theme, back icon
     * and button drawables.
     */
    public boolean isWhiteVersion = false;

    /**
     * Static accessor for the device field, for callers outside the fragment.
     */
    public static Device getDevice(BoolDeviceFragment fragment) {
        return fragment.device;
    }

    @Override
    public void T() {
        super.T();
        // Passes id 0 to u().a, the same id that U() passes together with this fragment.
        u().a(0);
    }

    @Override
    public void U() {
        super.U();
        // Redraws from the device currently held. Copies delivered later to a(Loader, Object) may
        // redraw again.
        refreshState();
        // Hands id 0 and this fragment to u().a. This fragment's onCreateLoader builds a
        // DeviceLoader for device.deviceNumber.
        u().a(0, null, this);
    }


    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        isWhiteVersion = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
        // Reads back the Device that newInstance stored under the same "device" key.
        device = (Device) m().getSerializable("device");
    }

    public final void refreshState() {
        // Without a state array nothing changes, so flags, pickers, layouts and buttons keep their
        // previous look.
        if (device.stateArray == null) {
            return;
        }
        // Each entry sets one flag from its flag value, and a later entry of the same type
        // overwrites an earlier one. Entries of type unknown are matched by name in either the
        // spaced or the underscored form. Their value is parsed as a decimal integer of seconds
        // for the matching picker.
        for (DeviceParameter sa : device.stateArray) {
            switch (sa.type) {
                case on:
                    isOn = sa.flag;
                    break;
                case automat:
                    automat = sa.flag;
                    break;
                case plan:
                    planned = sa.flag;
                    break;
                case unknown:
                    if (sa.name.contains("delayed off") || sa.name.contains("delayed_off"))
                        timedOffPicker.setSeconds(Integer.valueOf(sa.value));
                    if (sa.name.contains("delayed on") || sa.name.contains("delayed_on"))
                        timedOnPicker.setSeconds(Integer.valueOf(sa.value));
                    break;
            }
        }
        // Both timer layouts start hidden and the on/off layouts shown, so a timer layout appears
        // only when its action is found below.
        E().findViewById(R.id.timedOnLayout).setVisibility(View.GONE);
        E().findViewById(R.id.timedOffLayout).setVisibility(View.GONE);
        E().findViewById(R.id.onOffLayout).setVisibility(View.VISIBLE);
        E().findViewById(R.id.onOffIconLayout).setVisibility(View.VISIBLE);

        // Two naming schemes are checked. The spaced names are the ones used by the local branch
        // of onClick, and the underscored names are the ones used by its cloud branch. If a device
        // has both, the underscored action's limits are applied last and win. Showing either timer
        // hides the icon image.
        if (device.findActionByName("delayed off: set time") != null) {
            timedOffPicker.setMaxSeconds(device.findActionByName("delayed off: set time").maxInt);
            timedOffPicker.setMinSeconds(device.findActionByName("delayed off: set time").minInt);
            E().findViewById(R.id.timedOffLayout).setVisibility(View.VISIBLE);
            E().findViewById(R.id.iconImage).setVisibility(View.GONE);

        }
        if (device.findActionByName("delayed on: set time") != null) {
            timedOnPicker.setMaxSeconds(device.findActionByName("delayed on: set time").maxInt);
            timedOnPicker.setMinSeconds(device.findActionByName("delayed on: set time").minInt);
            E().findViewById(R.id.timedOnLayout).setVisibility(View.VISIBLE);
            E().findViewById(R.id.iconImage).setVisibility(View.GONE);

        }

        if (device.findActionByName("set_delayed_off") != null) {
            timedOffPicker.setMaxSeconds(device.findActionByName("set_delayed_off").maxInt);
            timedOffPicker.setMinSeconds(device.findActionByName("set_delayed_off").minInt);
            E().findViewById(R.id.timedOffLayout).setVisibility(View.VISIBLE);
            E().findViewById(R.id.iconImage).setVisibility(View.GONE);

        }
        if (device.findActionByName("set_delayed_on") != null) {
            timedOnPicker.setMaxSeconds(device.findActionByName("set_delayed_on").maxInt);
            timedOnPicker.setMinSeconds(device.findActionByName("set_delayed_on").minInt);
            E().findViewById(R.id.timedOnLayout).setVisibility(View.VISIBLE);
            E().findViewById(R.id.iconImage).setVisibility(View.GONE);

        }
        // Shows the first icon of the set mapped for device.icon. refreshButtons then restyles the
        // buttons from the flags just read.
        iconImage.setImageResource(ResourceMapper.getDeviceIcons(device.icon)[0]);
        refreshButtons();

    }

    @Override
    public Dialog n(Bundle state) {
        // The white look uses the WhiteDialogTheme style, otherwise the style returned by la() is
        // used. Only the non-white dialog gets an opaque black window background.
        Dialog dialog = new Dialog(h(), isWhiteVersion ? R.style.WhiteDialogTheme : la());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!isWhiteVersion)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xFF000000));
        dialog.setOnDismissListener(this);
        return dialog;
    }

    public final void refreshButtons() {
        // Returns early when E() returns null, leaving the buttons untouched.
        if (E() == null)
            return;
        // An active button gets a solid drawable and white text, while an inactive one gets an
        // outlined drawable. Example: in the white look, automat true gives purple_solid_button
        // with white_color, and automat false gives purple_button with white_grey_to_white_click.
        // In the default look the drawables are blue and the text is always white_color.
        E().findViewById(R.id.automat).setBackgroundResource(automat ? isWhiteVersion ? R.drawable.purple_solid_button : R.drawable.blue_solid_button : (isWhiteVersion ? R.drawable.purple_button : R.drawable.blue_button));
        ((Button) E().findViewById(R.id.automat)).setTextColor(automat ? z().getColorStateList(R.color.white_color) : (isWhiteVersion ? z().getColorStateList(R.color.white_grey_to_white_click) : z().getColorStateList(R.color.white_color)));
        E().findViewById(R.id.automatPressedOn).setBackgroundResource(automat ? isWhiteVersion ? R.drawable.purple_solid_button : R.drawable.blue_solid_button : (isWhiteVersion ? R.drawable.purple_button : R.drawable.blue_button));
        ((Button) E().findViewById(R.id.automatPressedOn)).setTextColor(automat ? z().getColorStateList(R.color.white_color) : (isWhiteVersion ? z().getColorStateList(R.color.white_grey_to_white_click) : z().getColorStateList(R.color.white_color)));

        // Exactly one of on and off is drawn active, following isOn.
        E().findViewById(R.id.on).setBackgroundResource(isOn ? isWhiteVersion ? R.drawable.purple_solid_button : R.drawable.blue_solid_button : (isWhiteVersion ? R.drawable.purple_button : R.drawable.blue_button));
        ((Button) E().findViewById(R.id.on)).setTextColor(isOn ? z().getColorStateList(R.color.white_color) : (isWhiteVersion ? z().getColorStateList(R.color.white_grey_to_white_click) : z().getColorStateList(R.color.white_color)));
        // Labels also follow isOn. When on, the on button shows isOn and the off button shows off.
        // When off, on shows on and off shows isOff.
        E().findViewById(R.id.off).setBackgroundResource(!isOn ? isWhiteVersion ? R.drawable.purple_solid_button : R.drawable.blue_solid_button : (isWhiteVersion ? R.drawable.purple_button : R.drawable.blue_button));
        ((Button) E().findViewById(R.id.off)).setTextColor(!isOn ? z().getColorStateList(R.color.white_color) : (isWhiteVersion ? z().getColorStateList(R.color.white_grey_to_white_click) : z().getColorStateList(R.color.white_color)));
        ((Button) E().findViewById(R.id.on)).setText(isOn ? R.string.isOn : R.string.on);
        ((Button) E().findViewById(R.id.off)).setText(isOn ? R.string.off : R.string.isOff);


    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. pressedOn is also registered here but has no case, so its clicks
        // do nothing; its behaviour comes from onTouch.
        switch (v.getId()) {
            case R.id.controlBoxLeft:
                // For the back control, tablets call hideSideContent on the host cast to
                // ActivityMainTablet, and other devices call finish on the host. Nothing happens
                // when h() returns null.
                if (h() != null)
                    if (Application.isTablet())
                        ((ActivityMainTablet) h()).hideSideContent();
                    else
                        h().finish();
                break;
            case R.id.setTimedOn:
                // Cloud devices send the picker seconds through the set_delayed_on action, with
                // DelayedOnListener taking the reply, and nothing is sent if that action is
                // absent. Other devices get two silent actions in this order: the duration on
                // "delayed on: set time", then "delayed on" with JSONObject.NULL as its value.
                int seconds = timedOnPicker.getSeconds();
                if (device.cloud) {
                    final DeviceChannel action = device.findActionByName("set_delayed_on");
                    if (action != null) {
                        Device.sendCloudCommand(device, new DeviceChannel[]{action}, new Object[]{seconds}, new DelayedOnListener(this), null);
                    }
                } else {
                    DeviceChannel timerAction = device.findActionByName("delayed on: set time");
                    CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{timerAction}, seconds);
                    CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{device.findActionByName("delayed on")}, JSONObject.NULL);
                }
                break;
            case R.id.setTimedOff:
                // Works the same as setTimedOn but for the off timer. The cloud path uses
                // set_delayed_off and DelayedOffListener, and the local path uses the "delayed
                // off" pair.
                seconds = timedOffPicker.getSeconds();
                if (device.cloud) {
                    final DeviceChannel action = device.findActionByName("set_delayed_off");
                    if (action != null) {
                        Device.sendCloudCommand(device, new DeviceChannel[]{action}, new Object[]{seconds}, new DelayedOffListener(this), null);
                    }
                } else {
                    DeviceChannel timerAction = device.findActionByName("delayed off: set time");
                    CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{timerAction}, seconds);
                    CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{device.findActionByName("delayed off")}, JSONObject.NULL);
                }
                break;
            case R.id.on:
                // Device.executeAction runs only when the tapped button differs from the current
                // state. For example, tapping on while isOn is true sends nothing.
                if (!isOn) {
                    Device.executeAction(device);
                }

                break;
            case R.id.off:
                if (isOn) {
                    Device.executeAction(device);
                }
                break;
            case R.id.automat:
            case R.id.automatPressedOn:
                // Automatic mode is toggled by sending !automat on the automat action. Cloud
                // devices need the plan flag from refreshState, and local devices must be in
                // devices. Otherwise a long need_to_add_dev_to_sched toast is shown and nothing is
                // sent.
                if (device.cloud) {
                    if (planned) {
                        final DeviceChannel action = device.findActionByKey(DeviceChannel.ChannelAction.automat);
                        if (action != null) {
                            Device.sendCloudCommand(device, new DeviceChannel[]{action}, new Object[]{!automat}, null, null);
                        }
                    } else {
                        Toast.makeText(h(), a(R.string.need_to_add_dev_to_sched), Toast.LENGTH_LONG).show();

                    }
                } else {
                    if (devices.contains(device)) {
                        DeviceChannel mAutoAction = device.findActionByKey(DeviceChannel.ChannelAction.automat);
                        CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{mAutoAction}, !automat);
                    } else {
                        Toast.makeText(h(), a(R.string.need_to_add_dev_to_sched), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }

    }

    @Override
    public android.support.v4.content.Loader<Object> onCreateLoader(int id, Bundle args) {
        // Loads by the number of the currently held device, and its results arrive in a(Loader,
        // Object).
        return new DeviceLoader(h(), device.deviceNumber);
    }

    /**
     * Becomes true after the first delivered copy whose states match the held device. From then
     * on, such copies are ignored.
     */
    public boolean devicePending = false;

    @Override
    public void a(android.support.v4.content.Loader<Object> loader, Object data) {
        // Null data is ignored, and only a loader whose g() returns 0 is handled.
        if (data == null)
            return;
        if (loader.g() != 0) {
        } else {
            Device newDevice = (Device) data;

            // A copy with different states always replaces the device and redraws. A copy with
            // equal states does so only the first time, which also sets devicePending. Example:
            // loads A (same), B (same) and C (changed) redraw at A and C but not at B.
            if (Device.hasDifferentStates(device, newDevice)) {
                device = newDevice;
                refreshState();
            } else if (!devicePending) {
                device = newDevice;
                refreshState();
                devicePending = true;
            }
        }
    }

    @Override
    public void a(android.support.v4.content.Loader<Object> loader) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d("onTouch", "Event> " + event.getAction());
        // Press and release drive the on action. A press on pressedOn sends true, and release or
        // cancel on any view using this listener sends false. device.cloud picks the cloud or
        // local path. Returning false leaves the event unconsumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.pressedOn) {
                if (device.cloud) {
                    Device.sendCloudCommand(device, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.on)}, new Object[]{true}, null, null);
                } else {
                    // Local presses are throttled with two preferences, and a deviceInAction flag
                    // older than 10000 ms is cleared first. Example: last time 1000 and now 12000
                    // gives 11000 < 12000, so the flag clears and the press is sent. At now 5000 a
                    // still-set flag leads to the deviceInProgress toast instead.
                    if (Preferences.INSTANCE.readLong("deviceInActionLastTime") + 10000L < Calendar.getInstance().getTimeInMillis())
                        Preferences.INSTANCE.writeBoolean("deviceInAction", false);
                    if (!Preferences.INSTANCE.readBoolean("deviceInAction")) {
                        // Stores the start time and sets the flag before sending, so another press
                        // within 10 seconds finds the flag set.
                        Preferences.INSTANCE.writeLong("deviceInActionLastTime", Calendar.getInstance().getTimeInMillis());
                        Preferences.INSTANCE.writeBoolean("deviceInAction", true);

                        CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.on)}, true);
                    } else
                        Toast.makeText(Application.getInstance().getApplicationContext(), Application.getInstance().getString(R.string.deviceInProgress), Toast.LENGTH_LONG).show();
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Release sends false without checking or clearing deviceInAction.
            if (device.cloud) {
                Device.sendCloudCommand(device, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.on)}, new Object[]{false}, null, null);
            } else {
                CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.on)}, false);
            }
        }
        return false;
    }

    public static BoolDeviceFragment newInstance(Device device) {
        // Creates the fragment with the device serialized into its arguments under "device", the
        // key that c() reads.
        BoolDeviceFragment fragment = new BoolDeviceFragment();

        Bundle args = new Bundle();
        args.putSerializable("device", device);

        fragment.m(args);

        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view;
        // The layout follows isWhiteVersion, which c() reads from preferences.
        view = inflater.inflate(isWhiteVersion ? R.layout.white_fragment_bool : R.layout.fragment_bool, container, false);

        bindBackButton(view, R.string.back);
        timedOffPicker = (NumberPicker) view.findViewById(R.id.numberPickerTimedOff);
        timedOnPicker = (NumberPicker) view.findViewById(R.id.numberPickerTimedOn);
        iconImage = (ImageView) view.findViewById(R.id.iconImage);


        view.findViewById(R.id.setTimedOff).setOnClickListener(this);
        view.findViewById(R.id.setTimedOn).setOnClickListener(this);
        view.findViewById(R.id.automat).setOnClickListener(this);
        view.findViewById(R.id.automatPressedOn).setOnClickListener(this);
        view.findViewById(R.id.on).setOnClickListener(this);
        view.findViewById(R.id.off).setOnClickListener(this);

        view.findViewById(R.id.pressedOn).setOnClickListener(this);
        view.findViewById(R.id.onOffLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.onOffIconLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.automatLayout).setVisibility(View.VISIBLE);
        // By default the automat row is shown and the automatPressedOn row hidden. The build check
        // below swaps them and attaches onTouch to pressedOn.
        view.findViewById(R.id.automatPressedOnLayout).setVisibility(View.GONE);

        // onTouch is attached only when this build check is true, so press-and-hold control exists
        // only then.
        if (Application.isA1AttackBuild()) {
            view.findViewById(R.id.automatPressedOnLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.automat).setVisibility(View.GONE);
            view.findViewById(R.id.pressedOn).setOnTouchListener(this);

        }
        // Fills devices for the local automat check in onClick.
        devices = DeviceScheduleTable.getAllDevices(Application.getAppContentResolver());

        return view;
    }

    /**
     * Labels the back control from string id x and picks its icon for the current look. Its clicks
     * go to the controlBoxLeft case of onClick.
     */
    public final void bindBackButton(View view, int x) {
        ((TextView) view.findViewById(R.id.controlBoxLeftText)).setText(a(x));
        ((ImageView) view.findViewById(R.id.controlBoxLeftImage)).setImageResource(isWhiteVersion ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
        view.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }


}
