/*
 * Shows and controls one heating/cooling thermostat device. It draws the device's power, mode,
 * control and temperature state, and turns taps into commands: cloud devices go through
 * Device.sendCloudCommand, all others through CloudRequestManager. U() starts two loaders, one for
 * window/valve data and one for the device itself. The finish callback restarts each after every
 * non-null result, and T() drops them, so the screen refreshes through repeated reloads. Each
 * device result replaces the device field and runs updateDisplay, which resets icons and then
 * derives heatMode, coolMode and holidayMode for later taps. A busy flag, set in onResponse
 * through setBusyWithTimeout and cleared by clearBusy or onErrorResponse, blocks mode and control
 * commands.
 */
package app.alarm.ui;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import app.database.DeviceLoader;
import app.database.DeviceTable;
import app.database.TempScheduleTable;
import app.database.loader.WindowOpenLoader;
import app.device.Device;
import app.device.DeviceChannel;
import app.device.DeviceParameter;
import app.device.HeatingSchedule;
import app.network.CloudRequestManager;
import app.util.Preferences;
import app.util.CommonUtils;

import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the loader callbacks for both reload loops and the click handler for every control
 * wired in initViews. It also implements the Volley listener pair, which only the local path of
 * sendModeCommand passes to CloudRequestManager.
 */
public class HeatModeFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener, Response.ErrorListener, Response.Listener<JSONObject> {

    /**
     * onCreateLoader maps LOADER_WINDOW to a WindowOpenLoader and any other id, LOADER_DEVICE
     * included, to a DeviceLoader.
     */
    private static final int LOADER_WINDOW = 0;
    private static final int LOADER_DEVICE = 1;
    /**
     * True only while the control parameter equals 2. It is recomputed in every updateDisplay,
     * blocks sendModeCommand and makes the holiday temperatures replace the main ones.
     */
    public boolean holidayMode = false;
    /**
     * First read from the arguments in c(), then replaced by newer DeviceLoader results in the
     * finish callback.
     */
    public Device device;
    public HeatingSchedule valveProgram;
    /**
     * Taken from the last WindowOpenLoader result. The local branches of changeSensitivity and
     * changeOpenTime send one JSON entry per element.
     */
    public List<Device> valveDevices;
    /**
     * The valve whose window settings are shown: the last entry of valveDevices or, for cloud
     * devices with a temp_uid state, the device with that server id.
     */
    public Device valveDevice;
    /**
     * Looked up again on every redraw from device.schedule and device.secondarySchedule. A null
     * result skips the matching block of step labels.
     */
    public HeatingSchedule heatSchedule;
    public HeatingSchedule holidaySchedule;
    /**
     * Runs 0..20 after initViews. Its progress shows the correction value, not the target
     * temperature.
     */
    public CircularSeekBar seekBar;
    public Paint arcPaint;
    public Paint progressPaint;
    public Drawable thumb;
    /**
     * Filled in updateDisplay from the temperature sensor name. It keeps its previous value when
     * the device has no temperatureSensor.
     */
    public Device linkedDevice;

    public boolean busy = false;
    public ViewFlipper flipper;

    /**
     * Derived in updateDisplay from the power value, a second power lookup, the cloud
     * heating/cooling flags or the local device lists; both can be false. heatMode picks minTemp,
     * or index 1 of a program_conf pair, when step temperatures are shown.
     */
    public boolean heatMode = false;
    public boolean coolMode = false;
    /**
     * Lets one DeviceLoader result with unchanged states still redraw. It is set after that redraw
     * and cleared only when the device loader delivers something that is not a Device.
     */
    public boolean deviceUpdatePending = false;
    /**
     * Read in the view-creation override before initViews runs. It picks the layout, the paint
     * colours and every drawable variant.
     */
    public boolean whiteTheme = false;

    /**
     * Static accessors give objects that hold only a fragment reference, such as the seek listener
     * and the delayed task built with this, access to its state and busy helpers.
     */
    public static Device getDevice(HeatModeFragment fragment) {
        return fragment.device;
    }

    public static CircularSeekBar getSeekBar(HeatModeFragment fragment) {
        return fragment.seekBar;
    }

    public static boolean isBusy(HeatModeFragment fragment) {
        return fragment.busy;
    }

    public static void setBusy(HeatModeFragment fragment, boolean busy) {
        fragment.busy = busy;
    }

    public static boolean isHolidayMode(HeatModeFragment fragment) {
        return fragment.holidayMode;
    }

    public static boolean isHeatMode(HeatModeFragment fragment) {
        return fragment.heatMode;
    }

    public static HeatingSchedule getHeatSchedule(HeatModeFragment fragment) {
        return fragment.heatSchedule;
    }

    public static HeatingSchedule getHolidaySchedule(HeatModeFragment fragment) {
        return fragment.holidaySchedule;
    }

    /**
     * Delegates to setBusyWithTimeout, so each call posts another delayed task.
     */
    public static void triggerBusyTimeout(HeatModeFragment fragment) {
        fragment.setBusyWithTimeout();
    }

    public static void triggerClearBusy(HeatModeFragment fragment) {
        fragment.clearBusy();
    }


    /**
     * Stores the device in the arguments under the key "device", the same key c() reads back.
     * putSerializable requires Device to be Serializable.
     */
    public static HeatModeFragment newInstance(final Device device) {
        final HeatModeFragment fragment = new HeatModeFragment();

        final Bundle args = new Bundle();
        args.putSerializable("device", device);
        fragment.m(args);

        return fragment;
    }


    /**
     * Reads the device that newInstance stored under "device". Later DeviceLoader results replace
     * it.
     */
    @Override
    public void c(final Bundle savedInstanceState) {
        super.c(savedInstanceState);

        device = (Device) m().getSerializable("device");
    }


    /**
     * Reads the theme preference first because initViews and every later redraw choose colours and
     * drawables from whiteTheme.
     */
    @Override
    public View a(final LayoutInflater inflater, final ViewGroup container,
                  final Bundle savedInstanceState) {
        whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
        final View view = inflater.inflate(whiteTheme ? R.layout.white_fragment_heat_mode : R.layout.fragment_heat_mode, container, false);

        initViews(view);

        return view;
    }


    /**
     * Wires every tappable control to onClick and styles the dial. The seek bar spans 0..20 and
     * draws a 260 degree arc starting at 50 degrees, rotated by 90. The thumb starts in the colour
     * that updateDisplay uses for mode 3, and TemperatureSeekListener receives this fragment.
     */
    public final void initViews(final View view) {
        setLeftControlText(view, R.string.back);

        ((TextView) view.findViewById(R.id.action)).setText(
                ((TextView) view.findViewById(R.id.action)).getText().toString().toLowerCase());

        view.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
        view.findViewById(R.id.controlBoxRight).setOnClickListener(this);

        // onClick switches between child 0 and child 1. Child 1 is reached only when a valve
        // device or valve program is set.
        flipper = view.findViewById(R.id.heatControll);

        view.findViewById(R.id.sensPlus).setOnClickListener(this);
        view.findViewById(R.id.timePlus).setOnClickListener(this);
        view.findViewById(R.id.sensMinus).setOnClickListener(this);
        view.findViewById(R.id.timeMinus).setOnClickListener(this);

        view.findViewById(R.id.title_minimum).setOnClickListener(this);
        view.findViewById(R.id.title_attentuation).setOnClickListener(this);
        view.findViewById(R.id.title_normal).setOnClickListener(this);
        view.findViewById(R.id.title_comfort).setOnClickListener(this);
        view.findViewById(R.id.onOffPress).setOnClickListener(this);

        view.findViewById(R.id.mode1Press).setOnClickListener(this);
        view.findViewById(R.id.mode2Press).setOnClickListener(this);
        view.findViewById(R.id.mode3Press).setOnClickListener(this);
        view.findViewById(R.id.mode4Press).setOnClickListener(this);
        view.findViewById(R.id.heatCoolMode).setOnClickListener(this);

        arcPaint = new Paint();
        arcPaint.setColor(whiteTheme ? z().getColor(R.color.w_grey) : z().getColor(android.R.color.white));
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3);
        // The arc is dashed 3 px on and 25 or 30 px off depending on theme. The progress paint
        // below has no dash, so the filled part is drawn solid.
        arcPaint.setPathEffect(new DashPathEffect(new float[]{3, whiteTheme ? 25 : 30}, 0));
        progressPaint = new Paint();
        progressPaint.setColor(whiteTheme ? z().getColor(R.color.w_grey) : z().getColor(android.R.color.white));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3);
        // Max 20 matches the progress formula at the end of updateDisplay, correction*2+10, so
        // half-degree steps from -5 to +5 fill the range.
        seekBar = view.findViewById(R.id.temp);
        seekBar.setmMax(20);
        seekBar.setSmallThumb(false);
        seekBar.setStartAngle(50);
        seekBar.setSweepAngle(260);
        seekBar.setArcRotation(90);
        seekBar.setTouchInSide(false);
        seekBar.setmArcPaint(arcPaint);
        seekBar.setmProgressPaint(progressPaint);
        TemperatureSeekListener listener = new TemperatureSeekListener(HeatModeFragment.this);
        seekBar.setOnSeekArcChangeListener(listener);
        thumb = seekBar.getmThumb();
        // Only a GradientDrawable thumb is recoloured; any other drawable type keeps its own
        // colour.
        if (thumb instanceof GradientDrawable) {
            ((GradientDrawable) thumb).setColor(whiteTheme ? Color.rgb(255, 197, 65) : Color.rgb(245, 134, 60));
        }
        seekBar.setmThumb(thumb);
    }


    /**
     * For each loader id, an entry found by u().b is first passed to u().a, then u().b is called
     * with this fragment as callbacks. Each start therefore builds a fresh loader from the current
     * device.
     */
    @Override
    public void U() {
        super.U();

        if (u().b(LOADER_WINDOW) != null) {
            u().a(LOADER_WINDOW);
        }
        u().b(LOADER_WINDOW, null, this);
        if (u().b(LOADER_DEVICE) != null) {
            u().a(LOADER_DEVICE);
        }
        u().b(LOADER_DEVICE, null, this);
    }


    /**
     * Drops both loader ids that U() and the finish callback start.
     */
    @Override
    public void T() {
        super.T();

        u().a(LOADER_WINDOW);
        u().a(LOADER_DEVICE);
    }


    /**
     * Null data is ignored and that loader is not started again, so a null result ends its reload
     * loop until U() starts it anew.
     */
    @Override
    public void a(final Loader<Object> loader, final Object data) {
        if (data != null) {
            if (loader.g() == LOADER_WINDOW) {
                // The cast inside updateValveState relies on this branch only ever passing the
                // LOADER_WINDOW loader.
                updateValveState(loader);

                // start the loader again so the window state keeps being watched
                if (u().b(LOADER_WINDOW) != null) {
                    u().a(LOADER_WINDOW);
                }
                u().b(LOADER_WINDOW, null, this);
            } else if (loader.g() == LOADER_DEVICE) {
                // Changed states always redraw. With unchanged states only the first such result
                // redraws, and later identical ones are skipped until a non-Device result clears
                // deviceUpdatePending.
                if (data instanceof Device) {
                    Device data_curr = (Device) data;
                    if (Device.hasDifferentStates(this.device, data_curr)) {
                        this.device = data_curr;
                        updateDisplay();
                    } else if (!deviceUpdatePending) {
                        this.device = data_curr;
                        updateDisplay();
                        deviceUpdatePending = true;
                    }
                } else {
                    deviceUpdatePending = false;
                }

                // Starts a new DeviceLoader for the same device number, so the device keeps being
                // reloaded after each result.
                if (u().b(LOADER_DEVICE) != null) {
                    u().a(LOADER_DEVICE);
                }
                u().b(LOADER_DEVICE, null, this);
            }
        }
    }


    /**
     * Reads the finished WindowOpenLoader's flags and device list, updates the window label and
     * decides whether the right-hand Next control appears. The loader passed in must be a
     * WindowOpenLoader.
     */
    public final void updateValveState(final Loader<Object> loader) {
        final WindowOpenLoader windowLoader = (WindowOpenLoader) loader;

        final boolean hasOpenWindow = windowLoader.hasOpenWindow;
        final boolean windowOpen = windowLoader.windowOpen;
        // The list is stored before the E() check, so it stays current even when E() returns null.
        valveDevices = windowLoader.windowDevices;

        if (E() == null) {
            return;
        }

        // Takes the last valve in the list. An empty or null list leaves the previous valveDevice
        // in place.
        if (valveDevices != null && valveDevices.size() > 0) {
            valveDevice = valveDevices.get(valveDevices.size() - 1);
        }

        ((TextView) E().findViewById(R.id.windowOpen)).setText(
                a(windowOpen ? R.string.heat_valve_dialog_window_open : R.string.heat_valve_dialog_window_closed));

        // For cloud devices the temp_uid server id wins over the list. A found device without an
        // openValve state is dropped, the Next control is hidden and the method stops before
        // filling values.
        if (device.cloud && device.findStateByName("temp_uid") != null) {
            valveDevice = DeviceTable.getByServerId(device.findStateByName("temp_uid").value);
            if (valveDevice != null && valveDevice.findStateByKey(DeviceParameter.ParamType.openValve) == null) {
                valveDevice = null;
                E().findViewById(R.id.controlBoxRight).setVisibility(View.GONE);
                return;
            }
        }

        // With no valve, the right control's visibility is left as it was.
        if (valveDevice != null) {
            E().findViewById(R.id.controlBoxRight).setVisibility(View.VISIBLE);
            setRightControlText(E(), R.string.next);

            DeviceParameter devParam = valveDevice.findStateByKey(DeviceParameter.ParamType.openWindowSensitivity);
            TextView wsensVal = E().findViewById(R.id.sensValue);

            // A negative value or a missing parameter shows the unknown text: -1 gives that
            // string, 2 gives "2". changeSensitivity parses this label back, so the unknown text
            // makes it return early.
            if (devParam != null) {
                wsensVal.setText(devParam.intValue >= 0 ? devParam.intValue + "" :
                        a(R.string.heat_valve_dialog_unknown));
            } else {
                wsensVal.setText(a(R.string.heat_valve_dialog_unknown));
            }

            // changeOpenTime reads this label back in the same way, so unknown here blocks its
            // plus and minus buttons.
            devParam = valveDevice.findStateByKey(DeviceParameter.ParamType.openWindowOffTime);
            TextView wtimeVal = E().findViewById(R.id.sensTime);

            if (devParam != null) {
                wtimeVal.setText(devParam.intValue >= 0 ? devParam.intValue + "" :
                        a(R.string.heat_valve_dialog_unknown));
            } else {
                wtimeVal.setText(a(R.string.heat_valve_dialog_unknown));
            }
        }
    }


    /**
     * Redraws the whole control page from device, and the order of steps matters. Icons are reset
     * first. Power then fixes heatMode/coolMode, which later choose the schedule column.
     * holidayMode is reset and set from the control value before the holiday and cloud blocks read
     * it. For cloud devices with program_conf, the cloud block overwrites the step labels written
     * by the schedule blocks.
     */
    public final void updateDisplay() {
        if (E() == null) {
            return;
        }

        DeviceParameter paramOn = device.findStateByKey(DeviceParameter.ParamType.on);
        DeviceParameter paramPwr = device.findStateByKey(DeviceParameter.ParamType.power);
        DeviceParameter paramMode = device.findStateByKey(DeviceParameter.ParamType.mode);
        DeviceParameter paramControll = device.findStateByKey(DeviceParameter.ParamType.controll);

        // Both schedules are re-read on each redraw. A null result simply skips its label block.
        heatSchedule = TempScheduleTable.findByServerId(device.schedule);
        holidaySchedule = TempScheduleTable.findByServerId(device.secondarySchedule);

        final TextView tempValue = E().findViewById(R.id.tempValue);

        ((TextView) E().findViewById(R.id.deviceName)).setText(device.label);
        // Local devices report degrees, cloud devices hundredths: a cloud temperature of 2150
        // shows as "21,5°C". Every label swaps the decimal point for a comma. The cloud set-point
        // label is filled later from program_conf.
        if (!device.cloud) {
            tempValue.setText(Application.createDecimalFormat().format(device.findStateByKey(DeviceParameter.ParamType.requestTemperature).doubleValue).replace(".", ","));
            ((TextView) E().findViewById(R.id.actualTempValue)).setText(String.valueOf(device.findStateByKey(DeviceParameter.ParamType.temperature).doubleValue).replace(".", ",") + "\u00b0C");
        } else {
            ((TextView) E().findViewById(R.id.actualTempValue)).setText(String.valueOf(device.findStateByKey(DeviceParameter.ParamType.temperature).doubleValue / 100.0).replace(".", ",") + "\u00b0C");
        }

        // Must run before the switches below, which only turn the selected icons on.
        updateModeIcons();

        if (device.temperatureSensor != null) {
            linkedDevice = DeviceTable.getByServerId(device.temperatureSensor.sensorName);
        }

        E().findViewById(R.id.baterry).setVisibility(View.INVISIBLE);

        // Power 0 or below means off: the heat/cool markers are hidden and the off icon follows
        // whichever mode was active. Power 1 means heating, and any other positive value means
        // cooling.
        if (paramPwr != null) {
            if (paramPwr.intValue < 1) {
                E().findViewById(R.id.heatCoolModeOn).setVisibility(View.INVISIBLE);
                E().findViewById(R.id.onOffOn).setVisibility(View.INVISIBLE);
                ((ImageView) E().findViewById(R.id.onOff)).setImageResource(whiteTheme ? R.drawable.w_termostat_on_off_off : R.drawable.on_off_off_heat);
                if (heatMode) {
                    ((ImageView) E().findViewById(R.id.heatCoolModeIcon)).setImageResource(whiteTheme ? R.drawable.w_topeni_stav_topi_off : R.drawable.stav_topeni_topi_off);
                    heatMode = false;
                }
                if (coolMode) {
                    ((ImageView) E().findViewById(R.id.heatCoolModeIcon)).setImageResource(whiteTheme ? R.drawable.w_topeni_stav_chladi_off : R.drawable.stav_topeni_chladi_off);
                    coolMode = false;
                }
            } else {
                E().findViewById(R.id.onOffOn).setVisibility(View.VISIBLE);
                ((ImageView) E().findViewById(R.id.onOff)).setImageResource(whiteTheme ? R.drawable.w_termostat_on_off_on : R.drawable.on_off_on_heat);
                if (paramPwr.intValue == 1) {
                    E().findViewById(R.id.heatCoolModeOn).setVisibility(View.VISIBLE);
                    ((ImageView) E().findViewById(R.id.heatCoolModeOn)).setImageResource(whiteTheme ? R.drawable.w_topeni_stav_vyber_cervena : R.drawable.cerveny_vyber);
                    ((ImageView) E().findViewById(R.id.heatCoolModeIcon)).setImageResource(
                            whiteTheme ? R.drawable.w_topeni_stav_topi_on : R.drawable.stav_topeni_topi_on);
                    heatMode = true;
                    coolMode = false;
                } else {
                    E().findViewById(R.id.heatCoolModeOn).setVisibility(View.VISIBLE);
                    ((ImageView) E().findViewById(R.id.heatCoolModeOn)).setImageResource(whiteTheme ? R.drawable.w_topeni_stav_vyber_modra : R.drawable.zvyrazneni_obdelnik_on);
                    ((ImageView) E().findViewById(R.id.heatCoolModeIcon)).setImageResource(
                            whiteTheme ? R.drawable.w_topeni_stav_chladi_on : R.drawable.stav_topeni_chladi_on);
                    heatMode = false;
                    coolMode = true;
                }
            }
        }

        // When an on flag exists, it overrides the on/off icon set by the power block above.
        if (paramOn != null) {
            if (paramOn.flag) {
                E().findViewById(R.id.onOffOn).setVisibility(View.VISIBLE);
                ((ImageView) E().findViewById(R.id.onOff)).setImageResource(whiteTheme ? R.drawable.w_termostat_on_off_on : R.drawable.on_off_on_heat);
            } else {
                E().findViewById(R.id.onOffOn).setVisibility(View.INVISIBLE);
                ((ImageView) E().findViewById(R.id.onOff)).setImageResource(whiteTheme ? R.drawable.w_termostat_on_off_off : R.drawable.on_off_off_heat);
            }
        }

        // While power reads 0, a second lookup through findStateByParam sets heating for value 1
        // and cooling for value 2, so the step labels still pick a column.
        DeviceParameter tmpPwr = device.findStateByParam(DeviceParameter.ParamType.power);
        if (tmpPwr != null && paramPwr != null && paramPwr.intValue == 0) {
            if (tmpPwr.intValue == 1) {
                heatMode = true;
                coolMode = false;
            }
            if (tmpPwr.intValue == 2) {
                heatMode = false;
                coolMode = true;
            }
        }
        // Without that value, cloud devices decide from the heating and cooling flags. Local
        // devices decide from whether heatingDevices or coolingDevices is the literal "[]". Only
        // one side set picks that mode; both or neither keep the earlier values.
        if (tmpPwr == null && device.cloud) {
            if (device.findStateByName("heating") != null && device.findStateByName("cooling") != null) {
                if (device.findStateByName("heating").flag && !device.findStateByName("cooling").flag) {
                    heatMode = true;
                    coolMode = false;
                }
                if (device.findStateByName("cooling").flag && !device.findStateByName("heating").flag) {
                    heatMode = false;
                    coolMode = true;
                }
            }
        } else if (tmpPwr == null) {
            if (!device.heatingDevices.equals("[]") && device.coolingDevices.equals("[]")) {
                heatMode = true;
                coolMode = false;
            }
            if (!device.coolingDevices.equals("[]") && device.heatingDevices.equals("[]")) {
                heatMode = false;
                coolMode = true;
            }
        }

        // Steps 0..3 fill the minimum, attenuation, normal and comfort labels, so the array needs
        // at least four entries. Heating shows each step's minTemp, otherwise maxTemp; a null step
        // shows "0". For example, step 2 with minTemp 21.0 in heat mode shows "21,0".
        if (heatSchedule != null) {
            if (heatSchedule.temperatureSteps != null) {
                ((TextView) E().findViewById(R.id.minimumTemp)).setText(heatSchedule.temperatureSteps[0] != null ? String.valueOf(heatMode ? heatSchedule.temperatureSteps[0].minTemp : heatSchedule.temperatureSteps[0].maxTemp).replace(".", ",") : "0");
                ((TextView) E().findViewById(R.id.attentuationTemp)).setText(String.valueOf(heatSchedule.temperatureSteps[1] != null ? String.valueOf(heatMode ? heatSchedule.temperatureSteps[1].minTemp : heatSchedule.temperatureSteps[1].maxTemp).replace(".", ",") : "0"));
                ((TextView) E().findViewById(R.id.normalTemp)).setText(String.valueOf(heatSchedule.temperatureSteps[2] != null ? String.valueOf(heatMode ? heatSchedule.temperatureSteps[2].minTemp : heatSchedule.temperatureSteps[2].maxTemp).replace(".", ",") : "0"));
                ((TextView) E().findViewById(R.id.comfortTemp)).setText(String.valueOf(heatSchedule.temperatureSteps[3] != null ? String.valueOf(heatMode ? heatSchedule.temperatureSteps[3].minTemp : heatSchedule.temperatureSteps[3].maxTemp).replace(".", ",") : "0"));
            } else {
                ((TextView) E().findViewById(R.id.minimumTemp)).setText("0");
                ((TextView) E().findViewById(R.id.attentuationTemp)).setText("0");
                ((TextView) E().findViewById(R.id.normalTemp)).setText("0");
                ((TextView) E().findViewById(R.id.comfortTemp)).setText("0");
            }
        }

        // Reset on each redraw; only control value 2 sets it again.
        holidayMode = false;
        if (paramControll != null) {
            // Values 1..4 highlight mode1..mode4. Any other value leaves all four off, as
            // updateModeIcons reset them.
            switch (paramControll.intValue) {
                case 1:
                    ((ImageView) E().findViewById(R.id.mode1)).setImageResource(whiteTheme ? R.drawable.w_termostat_cas_on : R.drawable.cas_on);
                    E().findViewById(R.id.mode1On).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    ((ImageView) E().findViewById(R.id.mode2)).setImageResource(whiteTheme ? R.drawable.w_termostat_odchod_on : R.drawable.oschod_on);
                    E().findViewById(R.id.mode2On).setVisibility(View.VISIBLE);
                    holidayMode = true;
                    break;
                case 3:
                    ((ImageView) E().findViewById(R.id.mode3)).setImageResource(whiteTheme ? R.drawable.w_termostat_manual_on : R.drawable.manual_on);
                    E().findViewById(R.id.mode3On).setVisibility(View.VISIBLE);
                    break;
                case 4:
                    ((ImageView) E().findViewById(R.id.mode4)).setImageResource(whiteTheme ? R.drawable.w_termostat_zpozdeni_on : R.drawable.zpozdeni_on);
                    E().findViewById(R.id.mode4On).setVisibility(View.VISIBLE);
                    break;
            }
        }

        int color = 0;
        // Mode 1..4 picks the thumb colour and highlights one step icon. A missing mode or any
        // other value leaves color 0, which is fully transparent as an Android ARGB int.
        switch (paramMode != null ? paramMode.intValue : 0) {
            case 1:
                color = whiteTheme ? Color.rgb(28, 187, 212) : Color.rgb(0, 192, 243);
                ((ImageView) E().findViewById(R.id.mode_min)).setImageResource(whiteTheme ? R.drawable.w_topeni_minimum_off2 : R.drawable.topeni_minimum_on);
                break;
            case 2:
                color = whiteTheme ? Color.rgb(123, 186, 136) : Color.rgb(147, 162, 108);
                ((ImageView) E().findViewById(R.id.mode_att)).setImageResource(whiteTheme ? R.drawable.w_topeni_utlum_off2 : R.drawable.topeni_utlum_on);
                break;
            case 3:
                color = whiteTheme ? Color.rgb(255, 197, 65) : Color.rgb(245, 134, 60);
                ((ImageView) E().findViewById(R.id.mode_normal)).setImageResource(whiteTheme ? R.drawable.w_topeni_normal_off2 : R.drawable.topeni_normal_on);
                break;
            case 4:
                color = whiteTheme ? Color.rgb(255, 89, 69) : Color.rgb(238, 45, 38);
                ((ImageView) E().findViewById(R.id.mode_comfort)).setImageResource(whiteTheme ? R.drawable.w_topeni_komfort_off2 : R.drawable.topeni_komfort_on);
                break;

        }

        thumb = seekBar.getmThumb();
        if (thumb instanceof GradientDrawable) {
            ((GradientDrawable) thumb).setColor(color);
        }
        seekBar.setmThumb(thumb);

        // Holiday mode calls setEnabledState(false, true). Otherwise it calls (true, true) and
        // then (!busy, false), so a pending command keeps the dial disabled.
        seekBar.setEnabledState(holidayMode ? false : true, true);
        if (!holidayMode)
            seekBar.setEnabledState(busy ? false : true, false);

        // Holiday temperatures replace the main labels only when holiday mode is on and a holiday
        // schedule was found.
        if (holidayMode && holidaySchedule != null) {
            if (holidaySchedule.temperatureSteps != null) {
                ((TextView) E().findViewById(R.id.minimumTemp)).setText(holidaySchedule.temperatureSteps[0] != null ? String.valueOf(heatMode ? holidaySchedule.temperatureSteps[0].minTemp : holidaySchedule.temperatureSteps[0].maxTemp).replace(".", ",") : "0");
                ((TextView) E().findViewById(R.id.attentuationTemp)).setText(String.valueOf(holidaySchedule.temperatureSteps[1] != null ? String.valueOf(heatMode ? holidaySchedule.temperatureSteps[1].minTemp : holidaySchedule.temperatureSteps[1].maxTemp).replace(".", ",") : "0"));
                ((TextView) E().findViewById(R.id.normalTemp)).setText(String.valueOf(holidaySchedule.temperatureSteps[2] != null ? String.valueOf(heatMode ? holidaySchedule.temperatureSteps[2].minTemp : holidaySchedule.temperatureSteps[2].maxTemp).replace(".", ",") : "0"));
                ((TextView) E().findViewById(R.id.comfortTemp)).setText(String.valueOf(holidaySchedule.temperatureSteps[3] != null ? String.valueOf(heatMode ? holidaySchedule.temperatureSteps[3].minTemp : holidaySchedule.temperatureSteps[3].maxTemp).replace(".", ",") : "0"));
            } else {
                ((TextView) E().findViewById(R.id.minimumTemp)).setText("0");
                ((TextView) E().findViewById(R.id.attentuationTemp)).setText("0");
                ((TextView) E().findViewById(R.id.normalTemp)).setText("0");
                ((TextView) E().findViewById(R.id.comfortTemp)).setText("0");
            }
        }

        double temperatureComputation;
        // For cloud devices the shown set-point is the correction plus the current step's
        // temperature from program_conf. Without program_conf the labels show "0" and the
        // set-point is 0.
        if (device.cloud) {
            temperatureComputation = 0.0;
            if (device.findStateByName("program_conf") != null) {
                DeviceParameter valCorr = device.findStateByKey(DeviceParameter.ParamType.correction);
                if (valCorr != null) {
                    // The cloud correction is in hundredths: if toSignedShort returns -150, the
                    // correction is -1.5.
                    temperatureComputation = CommonUtils.toSignedShort((int) valCorr.doubleValue) / 100d;
                } else {
                    temperatureComputation = 0.0;
                }

                // program_conf holds "main" and "holiday" arrays of four pairs in hundredths, read
                // at index 1 when heating and index 0 otherwise. For example, main[2] = [2000,
                // 2200] in heat mode shows "22,0" for the normal step. An exception stops the
                // block where it happens, and labels already written stay.
                try {
                    JSONObject cloudTeplomery = new JSONObject(device.findStateByName("program_conf").value);
                    ((TextView) E().findViewById(R.id.minimumTemp)).setText(String.valueOf((double) cloudTeplomery.getJSONArray("main").getJSONArray(0).getInt(heatMode ? 1 : 0) / 100d).replace(".", ","));
                    ((TextView) E().findViewById(R.id.attentuationTemp)).setText(String.valueOf((double) cloudTeplomery.getJSONArray("main").getJSONArray(1).getInt(heatMode ? 1 : 0) / 100d).replace(".", ","));
                    ((TextView) E().findViewById(R.id.normalTemp)).setText(String.valueOf((double) cloudTeplomery.getJSONArray("main").getJSONArray(2).getInt(heatMode ? 1 : 0) / 100d).replace(".", ","));
                    ((TextView) E().findViewById(R.id.comfortTemp)).setText(String.valueOf((double) cloudTeplomery.getJSONArray("main").getJSONArray(3).getInt(heatMode ? 1 : 0) / 100d).replace(".", ","));
                    boolean wasHoliday = false;
                    if (holidayMode) {
                        wasHoliday = true;
                        ((TextView) E().findViewById(R.id.minimumTemp)).setText(String.valueOf((double) cloudTeplomery.getJSONArray("holiday").getJSONArray(0).getInt(heatMode ? 1 : 0) / 100d).replace(".", ","));
                        ((TextView) E().findViewById(R.id.attentuationTemp)).setText(String.valueOf((double) cloudTeplomery.getJSONArray("holiday").getJSONArray(1).getInt(heatMode ? 1 : 0) / 100d).replace(".", ","));
                        ((TextView) E().findViewById(R.id.normalTemp)).setText(String.valueOf((double) cloudTeplomery.getJSONArray("holiday").getJSONArray(2).getInt(heatMode ? 1 : 0) / 100d).replace(".", ","));
                        ((TextView) E().findViewById(R.id.comfortTemp)).setText(String.valueOf((double) cloudTeplomery.getJSONArray("holiday").getJSONArray(3).getInt(heatMode ? 1 : 0) / 100d).replace(".", ","));
                    }

                    // paramMode picks the step, so mode 3 reads index 2. Correction 0.5 plus 22.0
                    // gives 22.5 before formatting.
                    temperatureComputation += (double) cloudTeplomery.getJSONArray(wasHoliday ? "holiday" : "main").getJSONArray(paramMode.intValue - 1).getInt(heatMode ? 1 : 0) / 100d;
                    tempValue.setText(Application.createDecimalFormat().format(temperatureComputation).replace(".", ","));
                } catch (Exception e) {
                }
            } else {
                ((TextView) E().findViewById(R.id.minimumTemp)).setText("0");
                ((TextView) E().findViewById(R.id.attentuationTemp)).setText("0");
                ((TextView) E().findViewById(R.id.normalTemp)).setText("0");
                ((TextView) E().findViewById(R.id.comfortTemp)).setText("0");
            }

            // Written again after the try, so the set-point appears even when parsing stopped
            // early; in that case it holds the correction alone.
            tempValue.setText(Application.createDecimalFormat().format(temperatureComputation).replace(".", ","));
        }

        // The dial shows only the correction. Local values are used as degrees, and cloud values
        // are first converted from hundredths as above.
        DeviceParameter paramCorr = device.findStateByKey(DeviceParameter.ParamType.correction);
        double correction = paramCorr != null ? paramCorr.doubleValue : 0.0;
        if (device.cloud) {
            correction = CommonUtils.toSignedShort((int) correction) / 100d;
        }
        // map the correction to the seek bar range 0..20 in half-degree steps
        int progress = ((int) (correction * 2 + 10));

        // Correction 1.5 gives 13, -5 gives 0 and +5 gives 20. The int cast truncates toward zero,
        // so 0.3 gives 10 (from 10.6) and -0.3 gives 9 (from 9.4).
        seekBar.setProgress(progress);
    }


    /**
     * Puts every step and mode icon into its off drawable and hides the four mode markers, so
     * updateDisplay only has to switch the current ones on.
     */
    public final void updateModeIcons() {
        if (E() == null) {
            return;
        }

        ((ImageView) E().findViewById(R.id.mode_min)).setImageResource(whiteTheme ? R.drawable.w_topeni_minimum_off : R.drawable.topeni_minimum_off);
        ((ImageView) E().findViewById(R.id.mode_att)).setImageResource(whiteTheme ? R.drawable.w_topeni_utlum_off : R.drawable.topeni_utlum_off);
        ((ImageView) E().findViewById(R.id.mode_normal)).setImageResource(whiteTheme ? R.drawable.w_topeni_normal_off : R.drawable.topeni_normal_off);
        ((ImageView) E().findViewById(R.id.mode_comfort)).setImageResource(whiteTheme ? R.drawable.w_topeni_komfort_off : R.drawable.topeni_komfort_off);

        ((ImageView) E().findViewById(R.id.mode1)).setImageResource(whiteTheme ? R.drawable.w_termostat_cas_off : R.drawable.cas_off);
        ((ImageView) E().findViewById(R.id.mode2)).setImageResource(whiteTheme ? R.drawable.w_termostat_odchod_off : R.drawable.oschod_off);
        ((ImageView) E().findViewById(R.id.mode3)).setImageResource(whiteTheme ? R.drawable.w_termostat_manual_off : R.drawable.manual_off);
        ((ImageView) E().findViewById(R.id.mode4)).setImageResource(whiteTheme ? R.drawable.w_termostat_zpozdeni_off : R.drawable.zpozdeni_off);

        E().findViewById(R.id.mode1On).setVisibility(View.INVISIBLE);
        E().findViewById(R.id.mode2On).setVisibility(View.INVISIBLE);
        E().findViewById(R.id.mode3On).setVisibility(View.INVISIBLE);
        E().findViewById(R.id.mode4On).setVisibility(View.INVISIBLE);
    }


    /**
     * Also re-registers the click listener on the right control. updateValveState calls it each
     * time a valve is present.
     */
    public final void setRightControlText(final View view, final int stringId) {
        ((TextView) view.findViewById(R.id.controlBoxRightText)).setText(a(stringId));
        ((ImageView) view.findViewById(R.id.controlBoxRightImage)).setImageResource(
                whiteTheme ? R.drawable.w_nastaveni_sipka_doprava : R.drawable.next_btn);
        view.findViewById(R.id.controlBoxRight).setOnClickListener(this);
    }


    /**
     * Uses whiteTheme, so it must run after the preference is read in the view-creation override.
     */
    public final void setLeftControlText(final View view, final int stringId) {
        ((TextView) view.findViewById(R.id.controlBoxLeftText)).setText(a(stringId));
        ((ImageView) view.findViewById(R.id.controlBoxLeftImage)).setImageResource(
                whiteTheme ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
        view.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }


    /**
     * Step titles send mode 1..4, mode buttons send control 1..4, and the plus/minus buttons
     * change the valve's window settings.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            // Back returns from child 1 to child 0 and shows Next again. From child 0 it leaves
            // the screen: on tablets it calls hideSideContent, which requires h() to be an
            // ActivityMainTablet; otherwise it finishes h().
            case R.id.controlBoxLeft:
                if (flipper.getDisplayedChild() == 1) {
                    flipper.setDisplayedChild(0);
                    E().findViewById(R.id.controlBoxRight).setVisibility(View.VISIBLE);
                } else {
                    if (Application.isTablet()) {
                        ((ActivityMainTablet) h()).hideSideContent();
                    } else {
                        h().finish();
                    }
                }
                break;

            case R.id.controlBoxRight:
                // Opens child 1 only from child 0 and only when a valve device or valve program is
                // known, then hides the Next control.
                if (flipper.getDisplayedChild() == 0 && (valveDevice != null || valveProgram != null)) {
                    flipper.setDisplayedChild(1);
                    E().findViewById(R.id.controlBoxRight).setVisibility(View.GONE);
                }
                break;

            case R.id.sensPlus:
                changeSensitivity("plus");
                break;

            case R.id.timePlus:
                changeOpenTime("plus");
                break;

            case R.id.sensMinus:
                changeSensitivity("minus");
                break;

            case R.id.timeMinus:
                changeOpenTime("minus");
                break;

            case R.id.title_minimum:
                sendModeCommand(1);
                break;

            case R.id.title_attentuation:
                sendModeCommand(2);
                break;

            case R.id.title_normal:
                sendModeCommand(3);
                break;

            case R.id.title_comfort:
                sendModeCommand(4);
                break;

            case R.id.mode1Press:
                sendControlCommand(1);
                break;

            case R.id.mode2Press:
                // A missing or "0" holiday schedule only shows a hint; control command 2 is still
                // sent afterwards.
                if (device.secondarySchedule == null || device.secondarySchedule.equals("0")) {
                    Toast.makeText(h(), a(R.string.heat_cool_area_no_holiday_schedule), Toast.LENGTH_SHORT).show();
                }
                sendControlCommand(2);
                break;

            case R.id.mode3Press:
                sendControlCommand(3);
                break;

            case R.id.mode4Press:
                sendControlCommand(4);
                break;

            case R.id.onOffPress:
                // Devices with a power parameter are switched through the power channel: any
                // positive value sends 0, and 0 sends the heat/cool value worked out below.
                // Devices with an on flag then also get the inverted flag.
                DeviceParameter paramOn = device.findStateByKey(DeviceParameter.ParamType.on);
                DeviceParameter paramPwr = device.findStateByKey(DeviceParameter.ParamType.power);

                DeviceChannel act1 = device.findActionByKey(DeviceChannel.ChannelAction.on);
                DeviceChannel act2 = device.findActionByKey(DeviceChannel.ChannelAction.power);

                if (paramPwr != null) {
                    if (act2 == null) {
                        break;
                    }

                    // Turning off also records the current power parameter through
                    // DeviceTable.updateOldState.
                    if (paramPwr.intValue > 0) {
                        if (device.cloud) {
                            Device.sendCloudCommand(device, new DeviceChannel[]{act2}, new Object[]{0}, null, null);
                        } else {
                            CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{act2}, 0);
                        }
                        DeviceTable.updateOldState(new DeviceParameter[]{paramPwr}, device.deviceNumber);
                    } else {
                        // Starts at 1 and is replaced by a non-zero findStateByParam power value.
                        // The cloud heating/cooling flags or the local device lists then override
                        // it when only one side is set. For example, a stored value 2 with only
                        // the heating flag set sends 1.
                        DeviceParameter tmpPwr = device.findStateByParam(DeviceParameter.ParamType.power);
                        int tmpVal = 1;
                        if (tmpPwr != null) {
                            if (tmpPwr.intValue != 0) tmpVal = tmpPwr.intValue;
                            if (device.cloud) {
                                if (device.findStateByName("heating") != null && device.findStateByName("cooling") != null) {
                                    if (device.findStateByName("heating").flag && !device.findStateByName("cooling").flag) {
                                        tmpVal = 1;
                                    }
                                    if (device.findStateByName("cooling").flag && !device.findStateByName("heating").flag) {
                                        tmpVal = 2;
                                    }
                                }
                            } else {
                                if (!device.heatingDevices.equals("[]") && device.coolingDevices.equals("[]")) {
                                    tmpVal = 1;
                                }
                                if (!device.coolingDevices.equals("[]") && device.heatingDevices.equals("[]")) {
                                    tmpVal = 2;
                                }
                            }
                        } else if (device.cloud) {
                            if (device.findStateByName("heating") != null && device.findStateByName("cooling") != null) {
                                if (device.findStateByName("heating").flag && !device.findStateByName("cooling").flag) {
                                    tmpVal = 1;
                                }
                                if (device.findStateByName("cooling").flag && !device.findStateByName("heating").flag) {
                                    tmpVal = 2;
                                }
                            }
                        } else {
                            if (!device.heatingDevices.equals("[]") && device.coolingDevices.equals("[]")) {
                                tmpVal = 1;
                            }
                            if (!device.coolingDevices.equals("[]") && device.heatingDevices.equals("[]")) {
                                tmpVal = 2;
                            }
                        }
                        if (device.cloud) {
                            Device.sendCloudCommand(device, new DeviceChannel[]{act2}, new Object[]{tmpVal}, null, null);
                        } else {
                            CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{act2}, tmpVal);
                        }
                    }
                }

                // The on-flag toggle runs after the power branch, so a device with both parameters
                // gets two commands.
                if (paramOn == null) {
                    break;
                }

                if (act1 == null) {
                    break;
                }

                // Sends the opposite of the current on flag, so repeated taps alternate between
                // true and false.
                if (device.cloud) {
                    Device.sendCloudCommand(device, new DeviceChannel[]{act1}, new Object[]{!paramOn.flag}, null, null);
                } else {
                    CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{act1}, !paramOn.flag);
                }
                break;

            case R.id.heatCoolMode:
                toggleHeatCoolMode();
                break;
        }
    }


    /**
     * Swaps power 1 and 2. While power is positive, both sides must be available: local devices
     * need non-"[]" lists, and cloud devices need both flags when both states exist. Otherwise a
     * toast names the missing side and nothing is sent. Power 0 sends nothing but still records
     * the old state.
     */
    public final void toggleHeatCoolMode() {
        DeviceParameter paramPwr = device.findStateByKey(DeviceParameter.ParamType.power);
        DeviceChannel chanPwr = device.findActionByKey(DeviceChannel.ChannelAction.power);
        if (paramPwr != null) {

            if (paramPwr.intValue > 0) {
                if (!device.cloud) {
                    if (device.heatingDevices.equals("[]")) {
                        Toast.makeText(h(), a(R.string.noHeatingDevices), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (device.coolingDevices.equals("[]")) {
                        Toast.makeText(h(), a(R.string.noCoolingDevices), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if (device.findStateByName("heating") != null && device.findStateByName("cooling") != null) {
                        if (!device.findStateByName("heating").flag) {
                            Toast.makeText(h(), a(R.string.noHeatingDevices), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!device.findStateByName("cooling").flag) {
                            Toast.makeText(h(), a(R.string.noCoolingDevices), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

            }
            if (paramPwr.intValue == 1) {
                if (device.cloud) {
                    Device.sendCloudCommand(device, new DeviceChannel[]{chanPwr}, new Object[]{2}, null, null);
                } else {
                    CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{chanPwr}, 2);
                }
            }
            if (paramPwr.intValue == 2) {
                if (device.cloud) {
                    Device.sendCloudCommand(device, new DeviceChannel[]{chanPwr}, new Object[]{1}, null, null);
                } else {
                    CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{chanPwr}, 1);
                }
            }
            DeviceTable.updateOldState(new DeviceParameter[]{paramPwr}, device.deviceNumber);
        }
    }


    /**
     * Reads the current value back from the sensValue label, so the unknown text stops here.
     * Values stay within 0..3: 3 plus or 0 minus returns without sending.
     */
    public final void changeSensitivity(final String direction) {
        int currentValue;
        try {
            currentValue = Integer.parseInt(((TextView) E().findViewById(R.id.sensValue)).getText().toString());
        } catch (final NumberFormatException e) {
            return;
        }
        if ((currentValue == 3 && direction.equalsIgnoreCase("plus")) || (currentValue == 0 && direction.equalsIgnoreCase("minus"))) {
            return;
        }

        int newValue;
        if (direction.equalsIgnoreCase("plus")) {
            newValue = currentValue + 1;
        } else {
            newValue = currentValue - 1;
        }

        // Local devices send through the thermostat's deviceAction channel as an array with one
        // object per valve, shaped [{deviceNumber: {actionName: value}}]. Cloud devices send
        // straight to valveDevice. The label is not changed here; updateValveState refreshes it
        // from later window results.
        DeviceChannel action = valveDevice.findActionByKey(DeviceChannel.ChannelAction.openWindowSensitivity);
        DeviceChannel openAction = device.findActionByKey(DeviceChannel.ChannelAction.deviceAction);

        if (!device.cloud) {
            if (openAction == null) {
                return;
            }

            try {
                final JSONArray array = new JSONArray();

                for (final Device tmpDevice : valveDevices) {
                    final JSONObject jObj = new JSONObject();
                    jObj.put(action.name, newValue);

                    final JSONObject item = new JSONObject();
                    item.put(tmpDevice.deviceNumber, jObj);

                    array.put(item);
                }

                CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber,
                        new DeviceChannel[]{openAction}, array);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        } else {
            Device.sendCloudCommand(valveDevice, new DeviceChannel[]{action}, new Object[]{newValue}, null, null);
        }
    }


    /**
     * Follows the same flow as changeSensitivity, using the sensTime label, steps of 10 and limits
     * 0 and 60. For example, 50 plus sends 60, and 60 plus returns without sending.
     */
    public final void changeOpenTime(final String direction) {
        int currentValue;
        try {
            currentValue = Integer.parseInt(((TextView) E().findViewById(R.id.sensTime)).getText().toString());
        } catch (final NumberFormatException e) {
            return;
        }
        if ((currentValue == 60 && direction.equalsIgnoreCase("plus")) || (currentValue == 0 && direction.equalsIgnoreCase("minus"))) {
            return;
        }

        int newValueTime;
        if (direction.equalsIgnoreCase("plus")) {
            newValueTime = currentValue + 10;
        } else {
            newValueTime = currentValue - 10;
        }

        DeviceChannel action = valveDevice.findActionByKey(DeviceChannel.ChannelAction.openWindowOffTime);
        DeviceChannel openAction = device.findActionByKey(DeviceChannel.ChannelAction.deviceAction);

        if (!device.cloud) {
            if (openAction == null) {
                return;
            }

            try {
                final JSONArray array = new JSONArray();

                for (final Device tmpDevice : valveDevices) {
                    final JSONObject jObj = new JSONObject();
                    jObj.put(action.name, newValueTime);

                    final JSONObject item = new JSONObject();
                    item.put(tmpDevice.deviceNumber, jObj);

                    array.put(item);
                }

                CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber,
                        new DeviceChannel[]{openAction}, array);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        } else {
            Device.sendCloudCommand(valveDevice, new DeviceChannel[]{action}, new Object[]{newValueTime}, null, null);
        }
    }


    /**
     * Window data is watched under the temp_uid state's value when present, otherwise under the
     * thermostat's own device number. Both loaders read device, so it must be set before they are
     * created.
     */
    @Override
    public Loader<Object> onCreateLoader(final int id, final Bundle args) {
        switch (id) {
            case LOADER_WINDOW:
                if (device.findStateByName("temp_uid") != null) {
                    return new WindowOpenLoader(h(), device.findStateByName("temp_uid").value);
                } else {
                    return new WindowOpenLoader(h(), device.deviceNumber);
                }

            case LOADER_DEVICE:
            default:
                return new DeviceLoader(h(), device.deviceNumber);
        }
    }


    /**
     * No cleanup when a loader is reset; fields filled from earlier results keep their last
     * values.
     */
    @Override
    public void a(final Loader<Object> loader) {
    }


    /**
     * Clears busy after a failed local mode command. The seek bar's enabled state is left for the
     * next redraw.
     */
    @Override
    public void onErrorResponse(final VolleyError error) {
        busy = false;
        Toast.makeText(Application.getInstance(), R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();
    }


    /**
     * A successful local mode command keeps the fragment busy for another 2500 ms window.
     */
    @Override
    public void onResponse(final JSONObject data) {
        setBusyWithTimeout();
    }

    /**
     * Mode changes are refused in holiday mode and while busy. Only the local path passes this
     * fragment as listeners, so only that path reaches onResponse or onErrorResponse.
     */
    public void sendModeCommand(int value) {
        final DeviceChannel action = device.findActionByKey(DeviceChannel.ChannelAction.mode);

        if (action == null) {
            return;
        }

        if (holidayMode) {
            Toast.makeText(h(), a(R.string.heat_cool_area_holiday_is_used), Toast.LENGTH_SHORT).show();
            return;
        }

        if (busy) {
            Toast.makeText(h(), a(R.string.makingAction), Toast.LENGTH_SHORT).show();
            return;
        }

        if (device.cloud) {
            Device.sendCloudCommand(device, new DeviceChannel[]{action}, new Object[]{value}, null, null);
        } else {
            CloudRequestManager.INSTANCE.sendDeviceAction(device.deviceNumber,
                    new DeviceChannel[]{action}, this, this, new Object[]{value});
        }
    }

    /**
     * Unlike sendModeCommand, this is allowed in holiday mode, so control 2 can be left again. The
     * local send passes no listeners.
     */
    public void sendControlCommand(int value) {
        final DeviceChannel action = device.findActionByKey(DeviceChannel.ChannelAction.controll);

        if (action == null) {
            return;
        }

        if (busy) {
            Toast.makeText(h(), a(R.string.makingAction), Toast.LENGTH_SHORT).show();
            return;
        }

        if (device.cloud) {
            Device.sendCloudCommand(device, new DeviceChannel[]{action}, new Object[]{value}, null, null);
        } else {
            CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber,
                    new DeviceChannel[]{action}, value);
        }
    }

    /**
     * Each call posts its own TemperatureUpdateTask after 2500 ms on a Handler bound to the
     * calling thread's looper. Earlier posts are not cancelled.
     */
    public final void setBusyWithTimeout() {
        busy = true;

        new Handler().postDelayed(new TemperatureUpdateTask(this), 2500);
    }


    /**
     * Re-enables the dial with the same false second argument that updateDisplay uses for the busy
     * state. It needs seekBar, which initViews sets.
     */
    public final void clearBusy() {
        busy = false;

        seekBar.setEnabledState(busy ? false : true, false);
    }
}
