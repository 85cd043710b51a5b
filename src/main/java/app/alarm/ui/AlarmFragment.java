/*
 * Shows one alarm detector and lets the user arm, disarm or silence it, working from either a
 * Device or a DeviceChannel2 room taken from the fragment arguments. Loader 0 delivers Device data
 * and loader 1 delivers room data; applyDeviceState or applyRoomState copies them into the armed,
 * alarming and detected flags, and updateLockButtons repaints the lock icons, labels, ring
 * background and detect marker from those flags. Taps or short vertical swipes send the disarm
 * channel command, and a tap on the ring sends the deactivate channel. Commands go through
 * Device.sendCloudCommand for cloud devices and through CloudRequestManager otherwise.
 */
package app.alarm.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.app.LoaderManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.Loader;

import app.device.DeviceChannel2;
import app.device.Device;
import app.device.DeviceChannel;
import app.device.DeviceParameter;
import app.device.DeviceState;
import app.database.CloudDeviceLoader;
import app.database.DeviceLoader;
import app.network.CloudRequestManager;
import app.util.Preferences;
import app.util.ResourceMapper;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;

import org.json.JSONObject;

public class AlarmFragment extends DialogFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Object>, View.OnTouchListener {
    /**
     * Display flags that are overwritten only by the apply methods, never by the command methods,
     * so the screen changes only once a loader delivers new data; deviceReloaded records that the
     * first unchanged Device delivery was already shown.
     */
    public boolean armed = false, detected = false, alarming = false, deviceReloaded = false, whiteTheme = false;
    public DeviceChannel2 cloudRoom;
    public Device device;
    public ImageView alarmIcon;
    public Handler handler;
    /**
     * Y positions recorded on ACTION_DOWN in onTouch and compared against the ACTION_UP position.
     */
    public float unlockTouchY = 0, lockTouchY = 0;

    public boolean isArmed() {
        return armed;
    }

    public boolean isWhiteTheme() {
        return whiteTheme;
    }

    /**
     * Passes both loader ids, 0 and 1, to u().a, the same ids that U() registers, so whichever
     * path this fragment used is covered without checking which one.
     */
    @Override
    public void T() {
        super.T();
        u().a(0);
        u().a(1);
    }

    /**
     * When "cloudRoomDevice" is present it takes priority and device stays null; otherwise only
     * device is set. Later code chooses its path by testing cloudRoom == null.
     */
    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        // Every drawing method and the dialog style branch on this flag.
        whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
        if (m().containsKey("cloudRoomDevice")) {
            cloudRoom = (DeviceChannel2) m().getSerializable("cloudRoomDevice");
        } else {
            device = (Device) m().getSerializable("device");
        }
    }

    /**
     * Applies the state already held from the arguments before starting the matching loader, so
     * the view is filled before fresh data arrives in a(Loader, Object).
     */
    @Override
    public void U() {
        super.U();
        if (cloudRoom == null) {
            applyDeviceState();
            u().a(0, null, this);
        } else {
            applyRoomState();
            u().a(1, null, this);
        }
    }

    @Override
    public View a(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is chosen by theme, and both layouts must contain every id looked up below.
        View v = inflater.inflate(whiteTheme ? R.layout.white_fragment_alarm : R.layout.fragment_alarm, container, false);
        postSetup(v);

        //global stuff
        setControlBoxLeft(v, R.string.back);

        alarmIcon = (ImageView) v.findViewById(R.id.alarmIcon);

        v.findViewById(R.id.alarmLayout).setOnClickListener(this);

        //set touch listeners
        v.findViewById(R.id.alarmUnlockTouch).setOnTouchListener(this);
        v.findViewById(R.id.alarmLockTouch).setOnTouchListener(this);

        return v;
    }

    /**
     * Sets the dot images 200 ms later through a new Handler whose runnable holds the inflated
     * view v.
     */
    public final void postSetup(View v) {
        //post all setups
        handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                setDotImages(v);
            }
        };
        handler.postDelayed(r, 200);
    }

    /**
     * Acts only when not armed and a device is present, so the room path sends nothing. The value
     * sent is !armed, here always true, on the disarm channel. The armed flag is left alone; it
     * changes only when a loader brings new state.
     */
    public final void armAlarm() {
        if (!armed && device != null) {
            //send the command to disarm
            if (device.findActionByKey(DeviceChannel.ChannelAction.disarm) != null)
                if (device.cloud) {
                    Device.sendCloudCommand(device, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.disarm)}, new Object[]{!armed}, null, null);
                }
                else
                    CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.disarm)}, !armed);
        }
    }

    /**
     * Mirror of armAlarm: it runs only while armed, so the value sent on the disarm channel is
     * always false.
     */
    public final void disarmAlarm() {
        if (armed && device != null) {
            if (device.findActionByKey(DeviceChannel.ChannelAction.disarm) != null)
                if (device.cloud) {
                    Device.sendCloudCommand(device, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.disarm)}, new Object[]{!armed}, null, null);
                } else
                    CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.disarm)}, !armed);
        }
    }

    /**
     * Labels the left control box, picks the arrow image by theme and routes its clicks to
     * onClick.
     */
    public final void setControlBoxLeft(View v, int string) {
        ((TextView) v.findViewById(R.id.controlBoxLeftText)).setText(a(string));
        ((ImageView) v.findViewById(R.id.controlBoxLeftImage)).setImageResource(!whiteTheme ? R.drawable.back_btn : R.drawable.w_nastaveni_sipka_zabalena);
        v.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    //theme dependent and position dependent
    public final void setDotImages(View v) {
        ((ImageView) v.findViewById(R.id.up1_1)).setImageResource(!whiteTheme ? R.drawable.sedy_puntik_1 : R.drawable.w_alarm_sedy_puntik_1);
        ((ImageView) v.findViewById(R.id.up1_2)).setImageResource(!whiteTheme ? R.drawable.sedy_puntik_1 : R.drawable.w_alarm_sedy_puntik_1);

        ((ImageView) v.findViewById(R.id.up2_1)).setImageResource(!whiteTheme ? R.drawable.sedy_puntik_2 : R.drawable.w_alarm_sedy_puntik_2);
        ((ImageView) v.findViewById(R.id.up2_2)).setImageResource(!whiteTheme ? R.drawable.sedy_puntik_2 : R.drawable.w_alarm_sedy_puntik_2);

        ((ImageView) v.findViewById(R.id.up3_1)).setImageResource(!whiteTheme ? R.drawable.sedy_puntik_3 : R.drawable.w_alarm_sedy_puntik_3);
        ((ImageView) v.findViewById(R.id.up3_2)).setImageResource(!whiteTheme ? R.drawable.sedy_puntik_3 : R.drawable.w_alarm_sedy_puntik_3);

        ((ImageView) v.findViewById(R.id.up4_1)).setImageResource(!whiteTheme ? R.drawable.sedy_puntik_4 : R.drawable.w_alarm_sedy_puntik_4);
        ((ImageView) v.findViewById(R.id.up4_2)).setImageResource(!whiteTheme ? R.drawable.sedy_puntik_4 : R.drawable.w_alarm_sedy_puntik_4);

        ((ImageView) v.findViewById(R.id.up5_1)).setImageResource(!whiteTheme ? R.drawable.sedy_puntik_5 : R.drawable.w_alarm_sedy_puntik_5);
        ((ImageView) v.findViewById(R.id.up5_2)).setImageResource(!whiteTheme ? R.drawable.sedy_puntik_5 : R.drawable.w_alarm_sedy_puntik_5);

        ((ImageView) v.findViewById(R.id.down1_1)).setImageResource(!whiteTheme ? R.drawable.sedy_puntik_1 : R.drawable.w_alarm_sedy_puntik_1);
        ((ImageView) v.findViewById(R.id.down1_2)).setImageResource(whiteTheme ? R.drawable.w_alarm_sedy_puntik_1 : R.drawable.sedy_puntik_1);

        ((ImageView) v.findViewById(R.id.down2_1)).setImageResource(!whiteTheme ? R.drawable.sedy_puntik_2 : R.drawable.w_alarm_sedy_puntik_2);
        ((ImageView) v.findViewById(R.id.down2_2)).setImageResource(whiteTheme ? R.drawable.w_alarm_sedy_puntik_2 : R.drawable.sedy_puntik_2);

        ((ImageView) v.findViewById(R.id.down3_1)).setImageResource(!whiteTheme ? R.drawable.sedy_puntik_3 : R.drawable.w_alarm_sedy_puntik_3);
        ((ImageView) v.findViewById(R.id.down3_2)).setImageResource(whiteTheme ? R.drawable.w_alarm_sedy_puntik_3 : R.drawable.sedy_puntik_3);

        ((ImageView) v.findViewById(R.id.down4_1)).setImageResource(!whiteTheme ? R.drawable.sedy_puntik_4 : R.drawable.w_alarm_sedy_puntik_4);
        ((ImageView) v.findViewById(R.id.down4_2)).setImageResource(whiteTheme ? R.drawable.w_alarm_sedy_puntik_4 : R.drawable.sedy_puntik_4);

        ((ImageView) v.findViewById(R.id.down5_1)).setImageResource(!whiteTheme ? R.drawable.sedy_puntik_5 : R.drawable.w_alarm_sedy_puntik_5);
        ((ImageView) v.findViewById(R.id.down5_2)).setImageResource(whiteTheme ? R.drawable.w_alarm_sedy_puntik_5 : R.drawable.sedy_puntik_5);
    }

    /**
     * Needs alarmIcon, which is set in a(), and a non-null device. A null stateArray returns
     * early, so the icon, name and buttons stay as they were. If a parameter type appears twice,
     * the last entry wins; types other than disarm, alarm and detect are ignored.
     */
    public final void applyDeviceState() {
        if (device.stateArray == null)
            return;
        //go through all the state data
        for (DeviceParameter ds : device.stateArray) {
            switch (ds.type) {
                case disarm:
                    armed = ds.flag;
                    break;
                case alarm:
                    alarming = ds.flag;
                    break;
                case detect:
                    detected = ds.flag;
                    break;
            }
        }

        // Only the first entry of the icon array returned for device.icon is used.
        alarmIcon.setImageResource(ResourceMapper.getDetectorIcons(device.icon)[0]);
        ((TextView) E().findViewById(R.id.alarmName)).setText(device.label);

        //set grafical state
        updateLockButtons();
    }

    /**
     * Only entries of type state are read, and each one sets all three flags at once, so the last
     * such entry wins. For example, alarm 0, disarm 1 and on 0 give alarming false, armed true and
     * detected false.
     */
    public final void applyRoomState() {
        if (cloudRoom.writeDataPoints == null)
            return;
        //go through all the state data
        for (DeviceState ds : cloudRoom.writeDataPoints) {
            switch (ds.type) {
                case state:
                    alarming = ds.readChannel(DeviceState.DeviceAttribute.alarm) > 0;
                    armed = ds.readChannel(DeviceState.DeviceAttribute.disarm) > 0;
                    detected = ds.readChannel(DeviceState.DeviceAttribute.on) > 0;
                    break;
            }
        }

        alarmIcon.setImageResource(ResourceMapper.getDetectorIcons(cloudRoom.config)[0]);
        ((TextView) E().findViewById(R.id.alarmName)).setText(cloudRoom.label);

        //set grafical state
        updateLockButtons();
    }

    /**
     * Returns early when E() is null. The two branches swap highlighting: the active side gets
     * purple (white theme) or holo blue, and the other side gets grey or white.
     */
    public final void updateLockButtons() {
        if (E() == null)
            return;

        if (!armed) {
            ((ImageView) E().findViewById(R.id.lockIcon)).setImageResource(whiteTheme ? R.drawable.w_alarm_zamek_zamkly_sedy : R.drawable.bily_zamek_zamkly);
            ((ImageView) E().findViewById(R.id.unlockIcon)).setImageResource(whiteTheme ? R.drawable.w_alarm_zamek_odemceny_svsedy : R.drawable.sedy_zamek_odemceny);
            ((TextView) E().findViewById(R.id.lock)).setText(a(R.string.alarmArmed));
            ((TextView) E().findViewById(R.id.lock)).setTextColor(whiteTheme ? z().getColor(R.color.purple) : z().getColor(android.R.color.holo_blue_light));
            ((TextView) E().findViewById(R.id.unlock)).setText(a(R.string.alarmDisarm));
            ((TextView) E().findViewById(R.id.unlock)).setTextColor(whiteTheme ? z().getColor(R.color.w_grey) : z().getColor(android.R.color.white));
        } else {
            ((ImageView) E().findViewById(R.id.lockIcon)).setImageResource(whiteTheme ? R.drawable.w_alarm_zamek_zamkly_svsedy : R.drawable.sedy_zamek_zamkly);
            ((ImageView) E().findViewById(R.id.unlockIcon)).setImageResource(whiteTheme ? R.drawable.w_alarm_zamek_odemceny_sedy : R.drawable.bily_zamek_odemceny);
            ((TextView) E().findViewById(R.id.lock)).setText(a(R.string.alarmArm));
            ((TextView) E().findViewById(R.id.lock)).setTextColor(whiteTheme ? z().getColor(R.color.w_grey) : z().getColor(android.R.color.white));
            ((TextView) E().findViewById(R.id.unlock)).setText(a(R.string.alarmDisarmed));
            ((TextView) E().findViewById(R.id.unlock)).setTextColor(whiteTheme ? z().getColor(R.color.purple) : z().getColor(android.R.color.holo_blue_light));
        }

        //background
        E().findViewById(R.id.alarmLayout).setBackgroundResource(whiteTheme ? R.drawable.w_detektory_kruh_seda : R.drawable.detektory_kruh_bila);

        // Resets the detect marker and ring to their neutral look before the checks below, so a
        // flag that has turned false clears an earlier red ring or visible marker.
        E().findViewById(R.id.detect).setVisibility(View.GONE);

        if (detected) {
            E().findViewById(R.id.alarmLayout).setBackgroundResource(whiteTheme ? R.drawable.w_detektory_kruh_cervena : R.drawable.detektory_kruh_cervena);
        }

        if (alarming) {
            E().findViewById(R.id.detect).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the device under "device", so c() takes the device path for fragments built here.
     */
    public static AlarmFragment newInstance(Device alarm) {
        AlarmFragment fragment = new AlarmFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", alarm);
        fragment.m(args);
        return fragment;
    }

    /**
     * The lock and unlock ids run the same code as the swipe areas in onTouch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unlock:
            case R.id.unlockIcon:
                armAlarm();
                break;
            case R.id.lock:
            case R.id.lockIcon:
                disarmAlarm();
                break;
            case R.id.alarmLayout:
                // Checking device for null keeps the room path from reaching device.cloud. Cloud
                // devices are sent true; others are sent JSONObject.NULL as the value.
                DeviceChannel stopChannel = device == null ? null : device.findActionByKey(DeviceChannel.ChannelAction.deactivate);
                if (stopChannel != null)
                    if (device.cloud)
                        Device.sendCloudCommand(device, new DeviceChannel[]{stopChannel}, new Object[]{true}, null, null);
                    else
                        CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{stopChannel}, JSONObject.NULL);
                break;
            // On tablets the h() result is cast to ActivityMainTablet and its side content is
            // hidden; otherwise finish is called on it.
            case R.id.controlBoxLeft:
                if (Application.isTablet())
                    ((ActivityMainTablet) h()).hideSideContent();
                else
                    h().finish();
                break;
        }
    }

    /**
     * Id 0 needs device and any other id needs cloudRoom, which matches U() starting 0 only when
     * cloudRoom is null and 1 otherwise.
     */
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        if (id == 0)
            return new DeviceLoader(h(), device.deviceNumber);
        else
            return new CloudDeviceLoader(h(), cloudRoom.label, cloudRoom.deviceId);
    }

    /**
     * Null data is ignored. When loader.g() is 0, the data replaces device and is redrawn if
     * Device.hasDifferentStates reports a difference. An unchanged result is still applied once,
     * on the first delivery, through deviceReloaded, and later identical deliveries are skipped.
     * Any other value is cast to DeviceChannel2 and applied every time.
     */
    @Override
    public void a(Loader<Object> loader, Object data) {
        if (data != null)
            if (loader.g() == 0) {
                if (Device.hasDifferentStates((Device) device, (Device) data)) {
                    device = (Device) data;
                    applyDeviceState();
                } else {
                    if (!deviceReloaded) {
                        device = (Device) data;
                        applyDeviceState();
                        deviceReloaded = true;
                    }
                }
            } else {
                cloudRoom = (DeviceChannel2) data;
                applyRoomState();
            }
    }

    /**
     * Nothing here holds loader data that would need releasing.
     */
    @Override
    public void a(Loader<Object> loader) {

    }

    /**
     * Each area remembers its ACTION_DOWN Y and decides on ACTION_UP. A release within 10 px
     * counts as a tap; otherwise the finger's direction decides.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.alarmLockTouch:
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lockTouchY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Fires unless the finger moved more than 10 px up. For example, with a
                        // down at 100, a release at 95 or 140 disarms, and a release at 85 does
                        // nothing.
                        if ((motionEvent.getY() <= lockTouchY + 10 && motionEvent.getY() >= lockTouchY - 10) || motionEvent.getY() >= lockTouchY)
                            disarmAlarm();
                        break;
                }
                break;
            case R.id.alarmUnlockTouch:
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        unlockTouchY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Fires unless the finger moved more than 10 px down. For example, with a
                        // down at 100, a release at 105 or 60 arms, and a release at 115 does
                        // nothing.
                        if ((motionEvent.getY() <= unlockTouchY + 10 && motionEvent.getY() >= unlockTouchY - 10) || motionEvent.getY() <= unlockTouchY)
                            armAlarm();
                        break;
                }
                break;
        }
        // Returning true consumes every event; Android delivers ACTION_UP to a touch listener only
        // when it kept the ACTION_DOWN.
        return true;
    }

    /**
     * The white theme uses WhiteDialogTheme, and any other theme uses la() with a black window
     * background. The dialog has no title and can be cancelled by back or an outside touch, and
     * the fragment is set as its dismiss listener.
     */
    @Override
    public Dialog n(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(h(), this.whiteTheme ? R.style.WhiteDialogTheme : la());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!whiteTheme)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        dialog.setOnDismissListener(this);
        return dialog;
    }
}
