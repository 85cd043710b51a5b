/*
 * Shows a light device's controls: a ten-step circular brightness arc, on and off buttons, an
 * automat toggle and, when the device offers timer channels, increase and decrease timers plus a
 * next button for the ViewFlipper. newInstance stores the Device in a Bundle. The view builder
 * reads the white-mode preference, inflates one of two layouts and hands it to bindViews, which
 * wires the controls to this fragment. Fresh Device objects from a DeviceLoader replace the device
 * field, and refreshFromDevice copies brightness, automat, plan and timer values into the widgets.
 * Clicks send commands through Device.sendCloudCommand for cloud devices and CloudRequestManager
 * otherwise, while press-and-hold touches post delayed AutoStepRunnable steps.
 */
package app.alarm.ui;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.CircularSeekBar;
import cz.dratemex.ihcmarf.view.NumberPicker;

import app.network.CloudRequestManager;
import app.device.Device;
import app.device.DeviceChannel;
import app.device.DeviceParameter;
import app.database.DeviceLoader;
import app.database.DeviceScheduleTable;
import app.util.Preferences;

import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;

import java.util.List;

import org.json.JSONObject;

/**
 * <p>
 * Light control screen.
 * </p>
 * Contains features like 'Turn on/off device' directly or after specified time
 * and setting device brightness.
 */
public class LightPickerFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener, View.OnTouchListener {

    /**
     * Device being shown and controlled; the loader callback swaps in each fresh copy, and every
     * command reads its channels and deviceNumber from the current one.
     */
    public Device device;
    /**
     * Devices read from DeviceScheduleTable when the view is built; used only by the automat click
     * for non-cloud devices, where list membership decides whether the command is sent.
     */
    public List<Device> devices;

    public TextView brightnessValueText;
    public TextView deviceNameText;
    public TextView actionText;
    public TextView onOffText;

    /**
     * True only when bindViews finds both an increase and a decrease set-time channel; it gates
     * the timer picker refresh and goes with the next button being set up.
     */
    public boolean timedEnabled = false;
    /**
     * Last automat flag read from the device; the automat click sends its negation and leaves this
     * field for the next refresh to update.
     */
    public boolean automatOn = false;
    /**
     * Plan flag from the device; for cloud devices the automat command is sent only while this is
     * true.
     */
    public boolean planEnabled = false;
    /**
     * Raised by lockSeekBar; unlockSeekBar clears it and re-enables touch on the brightness arc.
     */
    public boolean seekBarLocked = false;
    /**
     * Lets the first load whose states match the current device still refresh the controls once;
     * it is set right after that refresh.
     */
    public boolean deviceChanged = false;
    /**
     * Read from preferences before inflation; selects the layout, paint colors, thumb color, arrow
     * icons and automat button drawables.
     */
    public boolean whiteMode = false;

    public ViewFlipper controlFlipper;
    public NumberPicker timedOnPicker;
    public NumberPicker timedOffPicker;

    public CircularSeekBar brightnessSeekBar;

    public Drawable thumbDrawable;

    public Paint arcPaint;
    public Paint progressPaint;

    /**
     * Handler and runnable of the pending press-and-hold step; scheduleSend sets both and
     * cancelPendingSend clears both together.
     */
    public Handler handler;
    public Runnable hideRunnable;

    /**
     * Raw brightness from the device state; the seek bar shows it divided by ten, and the on and
     * off clicks compare it with zero.
     */
    public int brightness;

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        // The "device" key matches the one newInstance uses when it fills its Bundle; bindViews,
        // onCreateLoader and onClick all dereference device without a null check.
        device = (Device) m().getSerializable("device");


    }

    /**
     * Tworzy nową instancje fragmentu dla urządzenia
     *
     * @param device Device
     * @return LightPickerFragment
     */
    public static LightPickerFragment newInstance(Device device) {

        LightPickerFragment fragment = new LightPickerFragment();

        Bundle args = new Bundle();

        // putSerializable requires Device to be Serializable, and this key must stay equal to the
        // one read back into the device field.
        args.putSerializable("device", device);
        fragment.m(args);

        return fragment;
    }

    /**
     * whiteMode is read first because bindViews, its paints, icons and next button depend on it;
     * the schedule device list is then loaded through the content resolver on this call.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        whiteMode = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
        View view;
        if (whiteMode) {
            view = inflater.inflate(R.layout.white_light_picker_dialog, container, false);

        } else {
            view = inflater.inflate(R.layout.light_picker_dialog, container, false);

        }

        bindViews(view);

        devices = DeviceScheduleTable.getAllDevices(Application.getAppContentResolver());

        return view;

    }

    /**
     * Looks up and configures the controls of the inflated layout; it dereferences device, so
     * device must already be set, and it reads whiteMode, so the preference must be read first.
     */
    public final void bindViews(View view) {

        setBackButton(view, R.string.back);
        TextView tv = (TextView) view.findViewById(R.id.action);
        // Lowercases whatever label the layout gave the action text.
        tv.setText(tv.getText().toString().toLowerCase());

        final TextView timedOnTxt = (TextView) view
                .findViewById(R.id.timedOnTxt);
        timedOnTxt.setText(R.string.actionIncrease);
        final TextView timedOffTxt = (TextView) view
                .findViewById(R.id.timedOffTxt);
        timedOffTxt.setText(R.string.actionDecrease);

        // The increase label stays hidden but keeps its space in the layout, while the decrease
        // label is removed from layout; size 6 is in scaled pixels.
        timedOnTxt.setTextSize(6);
        timedOnTxt.setVisibility(View.INVISIBLE);
        timedOffTxt.setVisibility(View.GONE);

        final Button b = (Button) view.findViewById(R.id.setTimedOn);
        b.setText(R.string.actionIncrease);
        final Button b2 = (Button) view.findViewById(R.id.setTimedOff);
        b2.setText(R.string.actionDecrease);

        timedOnPicker = (NumberPicker) view.findViewById(R.id.numberPickerTimedOn);
        timedOffPicker = (NumberPicker) view
                .findViewById(R.id.numberPickerTimedOff);

        // Both branches register click listeners; the else branch, taken when the Application
        // build check is true, also adds touch listeners. In that build onClick sends nothing for
        // on and off, so those buttons act only through the press-and-hold stepping in onTouch.
        if (!Application.isA1AttackBuild()) {
            view.findViewById(R.id.onBtn).setOnClickListener(this);
            view.findViewById(R.id.offBtn).setOnClickListener(this);
        } else {
            view.findViewById(R.id.onBtn).setOnClickListener(this);
            view.findViewById(R.id.offBtn).setOnClickListener(this);

            view.findViewById(R.id.onBtn).setOnTouchListener(this);
            view.findViewById(R.id.offBtn).setOnTouchListener(this);
        }

        view.findViewById(R.id.automat).setOnClickListener(this);
        view.findViewById(R.id.setTimedOn).setOnClickListener(this);
        view.findViewById(R.id.setTimedOff).setOnClickListener(this);

        // Child 1 of the flipper is shown by the next button, which is wired only when timers are
        // supported.
        controlFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);

        actionText = (TextView) view
                .findViewById(R.id.action);
        brightnessValueText = (TextView) view.findViewById(R.id.brightnessValue);

        deviceNameText = (TextView) view.findViewById(R.id.deviceName);
        deviceNameText.setText(device.label);

        onOffText = (TextView) view.findViewById(R.id.txtOnOff);

        // Track paint: a 3 px stroke dashed with 3 px dashes and gaps of 25 px in white mode or 30
        // px otherwise, grey in white mode and white otherwise.
        arcPaint = new Paint();
        arcPaint.setColor(whiteMode ? z().getColor(R.color.w_grey) : z().getColor(android.R.color.white));
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3);
        arcPaint.setPathEffect(new DashPathEffect(new float[]{3, whiteMode ? 25 : 30}, 0));

        // Progress paint uses the same color and width but no dash effect, so the filled part of
        // the arc is a solid line.
        progressPaint = new Paint();
        progressPaint.setColor(whiteMode ? z().getColor(R.color.w_grey) : z().getColor(android.R.color.white));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3);

        brightnessSeekBar = (CircularSeekBar) view.findViewById(R.id.brightness);
        brightnessSeekBar.setSmallThumb(false);
        // The arc starts at 50 degrees, sweeps 260 degrees and is rotated 90, leaving a 100 degree
        // gap in the ring.
        brightnessSeekBar.setStartAngle(50);
        brightnessSeekBar.setSweepAngle(260);
        brightnessSeekBar.setArcRotation(90);
        brightnessSeekBar.setTouchInSide(false);
        brightnessSeekBar.setmArcPaint(arcPaint);
        brightnessSeekBar.setmProgressPaint(progressPaint);
        // Ten steps: progress p stands for brightness p times 10, matching the brightness / 10 in
        // refreshFromDevice, so brightness 70 shows as progress 7.
        brightnessSeekBar.setmMax(10);
        brightnessSeekBar.setOnSeekArcChangeListener(new SeekBarChangeHandler(this));

        // Two channel name pairs exist: the "set time" names used by the non-cloud timer clicks
        // and the "set_" names used by the cloud ones. The fallback pair is tried only if neither
        // of the first pair is found, so a device with just one of them gets no timers.
        DeviceChannel increaseActionChannel = device.findActionByName("increase: set time");
        DeviceChannel decreaseActionChannel = device.findActionByName("decrease: set time");

        if (increaseActionChannel == null && decreaseActionChannel == null) {
            increaseActionChannel = device.findActionByName("set_increase");
            decreaseActionChannel = device.findActionByName("set_decrease");
        }

        // Timers need both channels of the chosen pair; each picker is then bounded by its own
        // channel's minInt and maxInt.
        if (increaseActionChannel != null && decreaseActionChannel != null) {
            timedEnabled = true;
            setNextButton(view, R.string.next);

            timedOnPicker.setMinSeconds(increaseActionChannel.minInt);
            timedOnPicker.setMaxSeconds(increaseActionChannel.maxInt);
            timedOffPicker.setMinSeconds(decreaseActionChannel.minInt);
            timedOffPicker.setMaxSeconds(decreaseActionChannel.maxInt);
        }


    }


    /**
     * Sets the lock flag and posts a ResetRunnable 1500 ms later on a new Handler, which binds to
     * the calling thread's Looper; it does not change seek bar touch itself.
     */
    public final void lockSeekBar() {

        seekBarLocked = true;

        new Handler().postDelayed(new ResetRunnable(this), 1500);

    }

    /**
     * Clears the lock and re-enables touch on the brightness arc, passing !seekBarLocked, which is
     * true at this point.
     */
    public final void unlockSeekBar() {

        seekBarLocked = false;

        brightnessSeekBar.setTouchEnabled(!seekBarLocked, false);

    }

    /**
     * id and args are ignored; each loader created here is a DeviceLoader for the current device's
     * deviceNumber, given the object returned by h().
     */
    @Override
    public Loader<Object> onCreateLoader(final int id, final Bundle args) {

        return new DeviceLoader(h(), device.deviceNumber);

    }


    /**
     * Null data is ignored. Data whose states differ always replaces device and refreshes;
     * matching data does so only while deviceChanged is false, which then becomes true. If the
     * first load already differs, deviceChanged stays false, so the next matching load still
     * refreshes once and later matching loads are ignored.
     */
    @Override
    public void a(final Loader<Object> loader, final Object data) {
        if (data != null) {
            if (Device.hasDifferentStates(device, (Device) data)) {

                device = (Device) data;

                refreshFromDevice();

            } else if (!deviceChanged) {

                device = (Device) data;

                refreshFromDevice();

                deviceChanged = true;

            }
        }
    }

    /**
     * Refreshes the controls from the current device state.
     */
    public final void refreshFromDevice() {

        // The brightness state is dereferenced without a null check, so the device must carry one;
        // the automat, plan and timer states below are optional.
        final DeviceParameter brightnessState = device
                .findStateByKey(DeviceParameter.ParamType.brightness);
        brightness = brightnessState.intValue;
        // Integer division drops the last digit: brightness 73 sets progress 7 while the text
        // still shows 73.
        brightnessSeekBar.setProgress(brightness / 10);
        brightnessValueText.setText(String.valueOf(brightness));

        final DeviceParameter automatState = device.findStateByKey(DeviceParameter.ParamType.automat);
        // A missing state leaves the previous flag in place rather than resetting it.
        if (automatState != null) {
            automatOn = automatState.flag;
        }

        final DeviceParameter planState = device.findStateByKey(DeviceParameter.ParamType.plan);
        if (planState != null) {
            planEnabled = planState.flag;
        }

        // Timer values are applied only when bindViews found timer channels, and each picker is
        // set only when its own state exists.
        if (timedEnabled) {

            final DeviceParameter increaseTimeState = device.findStateByKey(DeviceParameter.ParamType.increaseSetTime);
            final DeviceParameter decreaseTimeState = device.findStateByKey(DeviceParameter.ParamType.decreaseSetTime);
            if (increaseTimeState != null) {
                timedOnPicker.setSeconds(increaseTimeState.intValue);
            }

            if (decreaseTimeState != null) {
                timedOffPicker.setSeconds(decreaseTimeState.intValue);
            }
        }

        // Redraws the automat toggle from the flag just read.
        updateAutomatButton();

    }

    @Override
    public void a(final Loader<Object> loader) {

    }

    @Override
    public void T() {
        super.T();
        u().a(0);
        u().a(1);
    }

    @Override
    public void U() {
        super.U();

        u().a(0, null,
                this);

        // Recolors the thumb: purple in white mode, white otherwise. Only a GradientDrawable thumb
        // is recolored, but the fetched drawable is kept in thumbDrawable and set on the seek bar
        // again; any exception is printed and the screen carries on.
        try {

            thumbDrawable = brightnessSeekBar.getmThumb();
            if (thumbDrawable instanceof GradientDrawable) {
                ((GradientDrawable) thumbDrawable).setColor(whiteMode ? z().getColor(R.color.purple) : Color.WHITE);
            }
            brightnessSeekBar.setmThumb(thumbDrawable);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onClick(final View view) {

        switch (view.getId()) {
            // On and off both call Device.executeAction, gated by brightness: on only at 0, off
            // only above 0. With brightness 40, on does nothing and off sends. When the
            // Application build check is true, these clicks send nothing.
            case R.id.onBtn:
                if (!Application.isA1AttackBuild()) {
                    if (brightness == 0) {

                        Device.executeAction(device);

                    }
                }
                break;
            case R.id.offBtn:
                if (!Application.isA1AttackBuild()) {
                    if (brightness > 0) {

                        Device.executeAction(device);

                    }
                }
                break;

            // Shows child 1 and hides the next button once the flipper is past child 0.
            case R.id.controlBoxRight:
                controlFlipper.setDisplayedChild(1);
                if (controlFlipper.getDisplayedChild() > 0)
                    E().findViewById(R.id.controlBoxRight).setVisibility(View.INVISIBLE);
                break;

            // Back steps the flipper back and restores the next button; on child 0 it leaves the
            // screen instead, calling hideSideContent on tablets or finish otherwise, and does
            // nothing if h() returns null.
            case R.id.controlBoxLeft:
                if (controlFlipper.getDisplayedChild() > 0) {
                    controlFlipper.showPrevious();
                    E().findViewById(R.id.controlBoxRight).setVisibility(View.VISIBLE);

                } else {
                    if (h() != null) {
                        if (Application.isTablet()) {
                            ((ActivityMainTablet) h()).hideSideContent();
                        } else {
                            h().finish();
                        }

                    }
                }
                break;

            // Cloud devices send one set_increase command with the picked seconds and an
            // IncreaseResponseListener, skipped if the channel is missing. Other devices get two
            // silent actions in this order: the set-time channel with the seconds, then the
            // increase channel with JSONObject.NULL as its value; these channels are not
            // null-checked.
            case R.id.setTimedOn:
                int increaseSeconds = timedOnPicker.getSeconds();

                if (device.cloud) {
                    final DeviceChannel increaseSetTimeChannel = device.findActionByName("set_increase");
                    if (increaseSetTimeChannel != null) {
                        Device.sendCloudCommand(device, new DeviceChannel[]{increaseSetTimeChannel}, new Object[]{increaseSeconds}, new IncreaseResponseListener(this), null);
                    }
                } else {
                    // set the time first, then trigger the action

                    final DeviceChannel increaseSetTimeChannel = device.findActionByName("increase: set time");

                    CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{increaseSetTimeChannel}, increaseSeconds);

                    final DeviceChannel increaseActionChannel = device.findActionByName("increase");

                    CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{increaseActionChannel}, JSONObject.NULL);

                }

                break;
            // Mirrors the increase case with set_decrease, a DecreaseResponseListener and the
            // decrease channels.
            case R.id.setTimedOff:
                int decreaseSeconds = timedOffPicker.getSeconds();

                if (device.cloud) {
                    final DeviceChannel decreaseSetTimeChannel = device.findActionByName("set_decrease");
                    if (decreaseSetTimeChannel != null) {
                        Device.sendCloudCommand(device, new DeviceChannel[]{decreaseSetTimeChannel}, new Object[]{decreaseSeconds}, new DecreaseResponseListener(this), null);
                    }
                } else {
                    // set the time first, then trigger the action

                    final DeviceChannel decreaseSetTimeChannel = device.findActionByName("decrease: set time");

                    CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{decreaseSetTimeChannel}, decreaseSeconds);

                    final DeviceChannel decreaseActionChannel = device.findActionByName("decrease");

                    CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{decreaseActionChannel}, JSONObject.NULL);

                }

                break;
            // Sends the negation of automatOn without changing the field; refreshFromDevice
            // redraws the button from the next loaded state. Cloud devices need planEnabled, other
            // devices must be in the devices list, where contains and so Device equality decide;
            // otherwise the need_to_add_dev_to_sched string appears in a long toast.
            case R.id.automat:

                if (device.cloud) {
                    if (planEnabled) {
                        final DeviceChannel automatChannel = device.findActionByKey(DeviceChannel.ChannelAction.automat);
                        if (automatChannel != null) {
                            Device.sendCloudCommand(device, new DeviceChannel[]{automatChannel}, new Object[]{!automatOn}, null, null);
                        }
                    } else {
                        Toast.makeText(h(), a(R.string.need_to_add_dev_to_sched), Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (devices.contains(device)) {
                        final DeviceChannel automatChannel = device.findActionByKey(DeviceChannel.ChannelAction.automat);
                        CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{automatChannel}, !automatOn);
                    } else {
                        Toast.makeText(h(), a(R.string.need_to_add_dev_to_sched), Toast.LENGTH_LONG).show();
                    }
                }

                break;
        }
    }

    /**
     * Pressing on or off schedules a delayed step, and lifting or cancelling the touch drops it,
     * so a tap shorter than 200 ms sends nothing from here. Returning false leaves the event to
     * the button's own handling, so clicks still reach onClick.
     */
    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {

        Log.d("onTouch", "Event> " + motionEvent.getAction());

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

            switch (view.getId()) {
                case R.id.onBtn:

                    scheduleSend(true);

                    break;
                case R.id.offBtn:

                    scheduleSend(false);

                    break;
            }

        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {

            cancelPendingSend();

        }

        return false;
    }

    /**
     * Schedules {@link AutoStepRunnable} after a short delay.
     *
     * @param up true for the on button, false for the off button
     */
    public void scheduleSend(boolean up) {

        // Cancelling first keeps at most one step pending, so a second press replaces the first
        // instead of stacking.
        cancelPendingSend();

        // new Handler() binds to the calling thread's Looper, here the UI thread that delivers
        // touch events.
        handler = new Handler();
        hideRunnable = new AutoStepRunnable(this, up);

        handler.postDelayed(hideRunnable, 200);

    }

    /**
     * Removes the pending step callback, if any.
     */
    public void cancelPendingSend() {
        // Does nothing unless both are set; afterwards both are null, the state scheduleSend
        // starts from.
        if (handler != null && hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
            handler = null;
            hideRunnable = null;
        }
    }

    /**
     * Sets the left control's label and arrow, with the icon picked by whiteMode, and routes its
     * clicks to onClick's back case.
     */
    public final void setBackButton(View layout, int stringResId) {

        ((TextView) layout.findViewById(R.id.controlBoxLeftText))
                .setText(a(stringResId));

        ((ImageView) layout.findViewById(R.id.controlBoxLeftImage)).setImageResource(whiteMode ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
        layout.findViewById(R.id.controlBoxLeft).setOnClickListener(this);

    }

    /**
     * Same for the right control; bindViews calls it only when timers are supported, so otherwise
     * its click listener is not set there.
     */
    public final void setNextButton(View layout, int stringResId) {
        ((TextView) layout.findViewById(R.id.controlBoxRightText))
                .setText(a(stringResId));

        ((ImageView) layout.findViewById(R.id.controlBoxRightImage)).setImageResource(whiteMode ? R.drawable.w_nastaveni_sipka_doprava : R.drawable.next_btn);
        layout.findViewById(R.id.controlBoxRight).setOnClickListener(this);

    }

    /**
     * Four looks: on uses purple_solid_button in white mode or blue_solid_button, off uses
     * purple_button or blue_button. Returns without changes when E() returns null.
     */
    public final void updateAutomatButton() {
        if (E() == null)
            return;

        RelativeLayout btn = (RelativeLayout) E().findViewById(R.id.automat);
        btn.setBackgroundResource((automatOn ? (whiteMode ? R.drawable.purple_solid_button : R.drawable.blue_solid_button) : (whiteMode ? R.drawable.purple_button : R.drawable.blue_button)));

        // Text is white_color whenever automat is on or white mode is off; only off in white mode
        // uses white_grey_to_white_click.
        TextView btxt = (TextView) E().findViewById(R.id.automatTxt);
        btxt.setTextColor(automatOn ? z().getColorStateList(R.color.white_color) : whiteMode ? z().getColorStateList(R.color.white_grey_to_white_click) : z().getColorStateList(R.color.white_color));
    }

    /**
     * Static accessors for other classes to read and write the fields; each setter returns the
     * value it stores.
     */
    public static boolean isWhiteMode(LightPickerFragment fragment) {
        return fragment.whiteMode;
    }

    public static CircularSeekBar getBrightnessSeekBar(LightPickerFragment fragment) {
        return fragment.brightnessSeekBar;
    }

    public static Handler getHandler(LightPickerFragment fragment) {
        return fragment.handler;
    }

    public static Runnable getHideRunnable(LightPickerFragment fragment) {
        return fragment.hideRunnable;
    }

    public static int getBrightness(LightPickerFragment fragment) {
        return fragment.brightness;
    }

    public static Drawable setThumbDrawable(LightPickerFragment f, Drawable drawable) {
        f.thumbDrawable = drawable;
        return f.thumbDrawable;
    }

    public static TextView getBrightnessValueText(LightPickerFragment f) {
        return f.brightnessValueText;
    }

    public static Drawable getThumbDrawable(LightPickerFragment f) {
        return f.thumbDrawable;
    }

    public static int setBrightness(LightPickerFragment f, int value) {
        f.brightness = value;
        return value;
    }

    public static boolean setSeekBarLocked(LightPickerFragment f, boolean value) {
        f.seekBarLocked = value;
        return value;
    }

    public static boolean isSeekBarLocked(LightPickerFragment f) {
        return f.seekBarLocked;
    }

    /**
     * These delegate to lockSeekBar and unlockSeekBar, so callers get the same delay and touch
     * handling.
     */
    public static void lockSeekBarFor(LightPickerFragment f) {
        f.lockSeekBar();
    }

    public static void unlockSeekBarFor(LightPickerFragment f) {
        f.unlockSeekBar();
    }

    public static Device getDevice(LightPickerFragment f) {
        return f.device;
    }

}
