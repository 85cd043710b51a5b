/*
 * Shows and controls one gate, either as a local Device or as a cloud DeviceChannel2. Whether
 * mCloudDevice is null decides the path in U, onClick, onCreateLoader and the result handler. Each
 * refresh runs the same way: it unpacks the device state into mPosition, mDirection or raw cloud
 * fields, mSensor and mBattery, then redraws the icons, the state text, the sensor suffix and the
 * battery indicator. Clicks send gate commands, either as named actions through
 * CloudRequestManager or as numbered state writes through DeviceChannel2.sendValues.
 */
package app.alarm.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;

import app.database.CloudDeviceLoader;
import app.database.DeviceLoader;
import app.device.BitWord;
import app.device.Device;
import app.device.DeviceChannel;
import app.device.DeviceChannel2;
import app.device.DeviceParameter;
import app.device.DeviceState;
import app.device.FunctionValue;
import app.network.CloudRequestManager;
import app.util.Preferences;

import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;

import org.json.JSONObject;

public class GateFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {

    public View mView;
    /**
     * Position code: 1 opened, 2 interposition opened, 3 interposition closed, 4 closed. Any other
     * value, including the initial 0, lights no icon.
     */
    public int mPosition;
    /**
     * Only the local path sets this. "up" and "down" get their own text, and anything else, null
     * included, shows the no-direction text.
     */
    public String mDirection;
    /**
     * Only "closed" and "opened" add a suffix to the state text. Other values and null add
     * nothing.
     */
    public String mSensor;
    public TextView mStateText;
    public Device mDevice;
    /**
     * False shows the battery indicator and true hides it. Both paths set it.
     */
    public boolean mBattery = false;
    /**
     * Lets the first local loader result redraw the layout even when its states match mDevice.
     * After that, only results with changed states redraw.
     */
    public boolean mUpdated = false;
    /**
     * Picks the white drawable and layout set. It is read from Preferences when the view is
     * inflated and must be set before any icon is drawn.
     */
    public boolean white = false;
    /**
     * Non-null selects the cloud path everywhere, and null means mDevice is used. c() sets only
     * one of the two.
     */
    public DeviceChannel2 mCloudDevice;

    /**
     * Stores only the local device under "device". c() reads it back when the arguments have no
     * "cloudRoomDevice" key.
     */
    public static GateFragment newInstance(Device device) {
        GateFragment fragment = new GateFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        fragment.m(args);
        return fragment;
    }

    /**
     * Calls a(0) and a(1) on u(), using the same two ids that onCreateLoader maps to DeviceLoader
     * and CloudDeviceLoader.
     */
    @Override
    public void T() {
        super.T();
        u().a(0);
        u().a(1);
    }

    /**
     * Draws the state already held, then passes id 0 for the local path or id 1 for the cloud
     * path, with this fragment as the callback. The id must match the path, because onCreateLoader
     * reads only that path's object.
     */
    @Override
    public void U() {
        super.U();
        if (mCloudDevice == null) {
            updateDeviceLayout();
            u().a(0, null, this);
        } else {
            updateCloudDeviceLayout();
            u().a(1, null, this);
        }
    }

    /**
     * If both keys are present, the cloud argument wins and mDevice stays null.
     */
    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        if (m().containsKey("cloudRoomDevice")) {
            mCloudDevice = (DeviceChannel2) m().getSerializable("cloudRoomDevice");
        } else {
            mDevice = (Device) m().getSerializable("device");
        }
    }

    /**
     * The indicator is visible when mBattery is false and invisible when it is true.
     */
    public final void updateBatteryState() {
        if (!mBattery) mView.findViewById(R.id.batteryState).setVisibility(View.VISIBLE);
        else mView.findViewById(R.id.batteryState).setVisibility(View.INVISIBLE);
    }

    /**
     * Null is mapped to "" because a string switch on null throws. This replaces the whole state
     * text, so it must run before updateSensor appends to it.
     */
    public final void updateDirection() {
        switch (mDirection == null ? "" : mDirection) {
            case "up":
                mStateText.setText(a(R.string.gateDirectionUp));
                break;
            case "down":
                mStateText.setText(a(R.string.gateDirectionDown));
                break;
            default:
                mStateText.setText(a(R.string.gateDirectionNull));
                break;
        }
    }

    /**
     * Turns everything off first so that only the current position stays lit. Each case sets the
     * on image for the theme and shows the matching label.
     */
    public final void updateIcons() {
        resetIcons();
        switch (mPosition) {
            case 1: // gate opened
                ((ImageView) mView.findViewById(R.id.open)).setImageResource(white ? R.drawable.w_lomax_otevreno_on_velke : R.drawable.otevreno_on);
                mView.findViewById(R.id.openTxt).setVisibility(View.VISIBLE);
                break;
            case 2: // gate interposition opened
                ((ImageView) mView.findViewById(R.id.interpositionOpen)).setImageResource(white ? R.drawable.w_lomax_skoro_otevreno_on_velke : R.drawable.skoro_otevreno_on);
                mView.findViewById(R.id.indeterminate_openTxt).setVisibility(View.VISIBLE);
                break;
            case 3: // gate interposition closed
                ((ImageView) mView.findViewById(R.id.interpositionClose)).setImageResource(white ? R.drawable.w_lomax_skoro_zavreno_on_velke : R.drawable.skoro_zavreno_on);
                mView.findViewById(R.id.indeterminate_closeTxt).setVisibility(View.VISIBLE);
                break;
            case 4: // gate closed
                ((ImageView) mView.findViewById(R.id.close)).setImageResource(white ? R.drawable.w_zavreno_on : R.drawable.zavreno_on);
                mView.findViewById(R.id.closeTxt).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Appends to the text left by updateDirection. If "opened" arrives while mPosition is 4, the
     * gate reads closed but the sensor reads open, so the close icon becomes the error image. That
     * override is why updateIcons must run first.
     */
    public final void updateSensor() {
        if (mSensor != null) {
            switch (mSensor) {
                case "closed":
                    mStateText.setText(mStateText.getText() + " - " + a(R.string.gateSensorClosed));
                    break;
                case "opened":
                    mStateText.setText(mStateText.getText() + " - " + a(R.string.gateSensorOpened));
                    if (mPosition == 4)
                        ((ImageView) mView.findViewById(R.id.close)).setImageResource(white ? R.drawable.w_lomax_zavreno_on_chyba : R.drawable.zavreno_chyba);
                    break;
            }
        }
    }

    /**
     * Puts each of the four position icons in its off image for the current theme and hides all
     * four labels.
     */
    public final void resetIcons() {
        ((ImageView) mView.findViewById(R.id.open)).setImageResource(white ? R.drawable.w_lomax_otevreno_off_velke : R.drawable.otevreno_off);
        ((ImageView) mView.findViewById(R.id.interpositionOpen)).setImageResource(white ? R.drawable.w_lomax_skoro_otevreno_off_velke : R.drawable.skoro_otevreno_off);
        ((ImageView) mView.findViewById(R.id.interpositionClose)).setImageResource(white ? R.drawable.w_lomax_skoro_zavreno_off_velke : R.drawable.skoro_zavreno_off);
        ((ImageView) mView.findViewById(R.id.close)).setImageResource(white ? R.drawable.w_zavreno_off : R.drawable.zavreno_off);
        mView.findViewById(R.id.openTxt).setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.indeterminate_openTxt).setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.indeterminate_closeTxt).setVisibility(View.INVISIBLE);
        mView.findViewById(R.id.closeTxt).setVisibility(View.INVISIBLE);
    }

    /**
     * Returns before redrawing anything, even the name, when stateArray is null. Unlisted
     * parameter types are skipped, and a missing type leaves its field at the previous value.
     */
    public final void updateDeviceLayout() {
        if (mDevice.stateArray == null) return;
        for (DeviceParameter state : mDevice.stateArray) {
            switch (state.type) {
                case direction:
                    mDirection = state.value;
                    break;
                case doors:
                    mPosition = state.intValue;
                    break;
                case sensor:
                    mSensor = state.value;
                    break;
                case battery:
                    mBattery = state.flag;
                    break;
            }
        }
        // Icons come before the sensor because of the error-icon override, and the direction comes
        // before the sensor because the sensor appends to its text.
        updateIcons();
        updateDirection();
        updateSensor();
        updateBatteryState();
        ((TextView) mView.findViewById(R.id.deviceName)).setText(mDevice.label);
    }

    @Override
    public void onClick(View view) {
        // The back control calls hideSideContent on the ActivityMainTablet from h() on tablets,
        // and finish() on h() otherwise.
        switch (view.getId()) {
            case R.id.controlBoxLeft:
                if (Application.isTablet())
                    ((ActivityMainTablet) h()).hideSideContent();
                else
                    h().finish();
                break;
            // The icon and the button do the same thing. Locally, a device without a gateOpen
            // action ignores the click, otherwise that action is sent silently with a JSON null
            // body. In the cloud, value 1 is written, the same code that updateIcons shows as
            // opened.
            case R.id.open:
            case R.id.openBtn:
                if (mCloudDevice == null){
                    DeviceChannel openAction = mDevice.findActionByKey(DeviceChannel.ChannelAction.gateOpen);

                    if (openAction == null) return;
                    CloudRequestManager.INSTANCE.sendDeviceActionSilent(mDevice.deviceNumber, new DeviceChannel[]{openAction}, JSONObject.NULL);
                } else {
                    // A channel without a writable state point ignores the click. The level comes
                    // from the state value field, and the value passed to buildFromValue is
                    // converted by BitWord.toLong.
                    DeviceState st = mCloudDevice.getWriteDataPoint(DeviceState.DeviceAttribute.state);
                    if (st == null) return;
                    // otevrit branku
                    DeviceChannel2.sendValues(mCloudDevice, null, mCloudDevice.getValueField(FunctionValue.FunctionType.state).level, BitWord.toLong(st.buildFromValue(1L)));
                }
                break;
            // Same pattern as open, with value 2, the interposition-opened position code.
            case R.id.interpositionOpen:
                if (mCloudDevice == null){
                    DeviceChannel interpositionOpenAction = mDevice.findActionByKey(DeviceChannel.ChannelAction.gateInterpositionOpen);
                    if (interpositionOpenAction == null) return;
                    CloudRequestManager.INSTANCE.sendDeviceActionSilent(mDevice.deviceNumber, new DeviceChannel[]{interpositionOpenAction}, JSONObject.NULL);
                } else {
                    DeviceState st = mCloudDevice.getWriteDataPoint(DeviceState.DeviceAttribute.state);
                    if (st == null) return;
                    // otevrit do mezipolohy
                    DeviceChannel2.sendValues(mCloudDevice,null, mCloudDevice.getValueField(FunctionValue.FunctionType.state).level, BitWord.toLong(st.buildFromValue(2L)));
                }
                break;
            // Same pattern, with value 3, the interposition-closed position code.
            case R.id.interpositionClose:
                if (mCloudDevice == null){
                    DeviceChannel interpositionCloseAction = mDevice.findActionByKey(DeviceChannel.ChannelAction.gateInterpositionClose);
                    if (interpositionCloseAction == null) return;
                    CloudRequestManager.INSTANCE.sendDeviceActionSilent(mDevice.deviceNumber, new DeviceChannel[]{interpositionCloseAction}, JSONObject.NULL);
                } else {
                    DeviceState st = mCloudDevice.getWriteDataPoint(DeviceState.DeviceAttribute.state);
                    if (st == null) return;
                    // zavrit do mezipolohy
                    DeviceChannel2.sendValues(mCloudDevice, null, mCloudDevice.getValueField(FunctionValue.FunctionType.state).level, BitWord.toLong(st.buildFromValue(3L)));
                }
                break;
            // Same pattern, with value 4, the closed position code.
            case R.id.close:
            case R.id.closeBtn:
                if (mCloudDevice == null){
                    DeviceChannel closeAction = mDevice.findActionByKey(DeviceChannel.ChannelAction.gateClose);
                    if (closeAction == null) return;
                    CloudRequestManager.INSTANCE.sendDeviceActionSilent(mDevice.deviceNumber, new DeviceChannel[]{closeAction}, JSONObject.NULL);
                } else {
                    DeviceState st = mCloudDevice.getWriteDataPoint(DeviceState.DeviceAttribute.state);
                    if (st == null) return;
                    // zavrit branku
                    DeviceChannel2.sendValues(mCloudDevice, null, mCloudDevice.getValueField(FunctionValue.FunctionType.state).level, BitWord.toLong(st.buildFromValue(4L)));
                }
                break;
            // Only the local path has a stop branch, so a click with a cloud device sends nothing.
            case R.id.stop:
                if (mCloudDevice == null){
                    DeviceChannel stopAction = mDevice.findActionByKey(DeviceChannel.ChannelAction.stop);
                    if (stopAction == null) return;
                    CloudRequestManager.INSTANCE.sendDeviceActionSilent(mDevice.deviceNumber, new DeviceChannel[]{stopAction}, JSONObject.NULL);
                }
                break;
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int i, Bundle bundle) {
        return i == 0 ? new DeviceLoader(h(), mDevice.deviceNumber) : new CloudDeviceLoader(h(), mCloudDevice.label, mCloudDevice.deviceId);
    }

    @Override
    public void a(Loader<Object> loader, Object o) {
        if (o == null) return;
        if (loader.g() == 0) {
            if (Device.hasDifferentStates(mDevice, (Device) o)) {
                mDevice = (Device) o;
                updateDeviceLayout();
            } else if (!mUpdated) {
                mDevice = (Device) o;
                updateDeviceLayout();
                mUpdated = true;
            }
        } else {
            mCloudDevice = (DeviceChannel2) o;
            updateCloudDeviceLayout();
        }
    }

    @Override
    public void a(Loader<Object> loader) {
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The white preference is read first because the layout and every icon depend on it.
        // Screens taller than 508 dp get the normal layout and others the compact one, and both
        // variants need every id bound below.
        this.white = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
        if(h().getResources().getConfiguration().screenHeightDp > 508)
            // normální
            mView = inflater.inflate((white ? R.layout.white_fragment_gate_lomax : R.layout.fragment_gate_lomax), container, false);
        else
            // komprimovaný režim
            mView = inflater.inflate((white ? R.layout.white_fragment_gate_lomax_800dp : R.layout.fragment_gate_lomax_800dp), container, false);
        // updateDirection and showDirection set this text, and updateSensor and showSensorState
        // append to it.
        mStateText = (TextView) mView.findViewById(R.id.stateDirection);

        mView.findViewById(R.id.stop).setOnClickListener(this);
        mView.findViewById(R.id.open).setOnClickListener(this);
        mView.findViewById(R.id.openBtn).setOnClickListener(this);
        mView.findViewById(R.id.close).setOnClickListener(this);
        mView.findViewById(R.id.closeBtn).setOnClickListener(this);
        mView.findViewById(R.id.interpositionOpen).setOnClickListener(this);
        mView.findViewById(R.id.interpositionClose).setOnClickListener(this);
        bindControlBox(mView, R.string.back);
        return mView;
    }

    /**
     * Sets the left control's text and theme-dependent back icon, and routes its clicks to the
     * controlBoxLeft case in onClick.
     */
    public final void bindControlBox(View rootView, int leftTextId) {
        TextView text = (TextView) rootView.findViewById(R.id.controlBoxLeftText);
        text.setText(a(leftTextId));
        ((ImageView) rootView.findViewById(R.id.controlBoxLeftImage)).setImageResource(white ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
        rootView.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    public final void updateCloudDeviceLayout() {
        // Only the state write point is read, and readField unpacks its position, motor,
        // direction, sensor, sensorOpenClose and battery fields. With no state point the locals
        // stay 0, so the text shows no direction and no sensor, while mPosition keeps its old
        // value.
        if (mCloudDevice.writeDataPoints == null) return;
        int direction = 0, state = 0, sensorBin = 0, sensor = 0;
        for (DeviceState st : mCloudDevice.writeDataPoints) {
            switch (st.type) {
                case state: {
                    mPosition = st.readField(DeviceState.DeviceAttribute.state);
                    // The local named direction receives the motor field and the local named state
                    // receives the direction field. showDirection takes them as spinning and
                    // direction.
                    direction = st.readField(DeviceState.DeviceAttribute.motor);
                    state = st.readField(DeviceState.DeviceAttribute.direction);
                    sensor = st.readField(DeviceState.DeviceAttribute.sensor);
                    sensorBin = st.readField(DeviceState.DeviceAttribute.sensorOpenClose);
                    // Any battery field above 0 sets mBattery, which hides the indicator.
                    mBattery = st.readField(DeviceState.DeviceAttribute.battery) > 0;
                }
                break;
                default:
                    break;
            }
        }
        // Same order rule as the local path: icons before the sensor's error override, and
        // direction text before the sensor's suffix.
        updateIcons();
        showDirection(direction, state);
        showSensorState(sensor, sensorBin);
        updateBatteryState();
        ((TextView) mView.findViewById(R.id.deviceName)).setText(mCloudDevice.label);
    }

    /**
     * Sensor 0 adds nothing. Otherwise sensorBin 0 appends the closed text and any other value
     * appends the opened text. For example, sensor 1 and sensorBin 1 with mPosition 4 also swap in
     * the close error icon.
     */
    public final void showSensorState(int sensor, int sensorBin) {
        if (sensor == 0) return;
        if (sensorBin == 0) {
            // closed
            mStateText.setText(mStateText.getText() + " - " + a(R.string.gateSensorClosed));
        } else {
            // open
            mStateText.setText(mStateText.getText() + " - " + a(R.string.gateSensorOpened));
            //if closed
            if (mPosition == 4)
                ((ImageView) mView.findViewById(R.id.close)).setImageResource(white ? R.drawable.w_lomax_zavreno_on_chyba : R.drawable.zavreno_chyba);
        }
    }

    /**
     * While the motor is still (spinning 0 or less), the no-direction text shows whatever
     * direction holds. For example, spinning 1 with direction 0 shows down, and any other
     * direction shows up.
     */
    public final void showDirection(int spinning, int direction) {
        if (spinning > 0) {
            if (direction == 0)
                mStateText.setText(a(R.string.gateDirectionDown)); // 0 == DOLŮ - DOWN
            else
                mStateText.setText(a(R.string.gateDirectionUp)); // 1 == NAHORU - UP
        } else {
            mStateText.setText(a(R.string.gateDirectionNull));
        }
    }
}
