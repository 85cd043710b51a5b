/*
 * Turns circular seek bar movement into a thermostat temperature correction. While the user drags,
 * onProgressChanged finds a base temperature for the device's current mode, adds the correction
 * for the bar position and shows the sum in the tempValue label. When the drag ends,
 * onStopTrackingTouch sends only the correction. Cloud devices get it through
 * Device.sendCloudCommand and other devices through CloudRequestManager. Both callbacks read the
 * device, mode flags, schedules and seek bar through static accessors on HeatModeFragment.
 */
package app.alarm.ui;

import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import app.device.Device;
import app.device.DeviceChannel;
import app.device.DeviceParameter;
import app.network.CloudRequestManager;

import org.json.JSONObject;

/**
 * Each progress step is worth 0.5 degrees, and progress 10 means zero correction. So progress 0
 * gives -5 and progress 14 gives +2.
 */
public class TemperatureSeekListener implements CircularSeekBar.CircularSeekBarListener {

    /**
     * Host fragment. Every callback reads its state and views through it.
     */
    public final HeatModeFragment fragment;

    public TemperatureSeekListener(HeatModeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
        try {
            double startValue = 0d;
            // Cloud devices keep their schedule as JSON in the program_conf state. Other devices
            // use the fragment's heat and holiday schedule objects.
            if (HeatModeFragment.getDevice(fragment).cloud) {
                if (HeatModeFragment.getDevice(fragment).findStateByName("program_conf") != null) {
                    try {
                        JSONObject json = new JSONObject(HeatModeFragment.getDevice(fragment).findStateByName("program_conf").value);
                        // The main array is indexed by mode minus one. Within that row, index 1 is
                        // used in heat mode and index 0 otherwise, and the value is divided by
                        // 100. For example, mode 2, heat mode and a stored 2150 give 21.5.
                        startValue = json.getJSONArray("main")
                            .getJSONArray(HeatModeFragment.getDevice(fragment).findStateByKey(DeviceParameter.ParamType.mode).intValue - 1)
                            .getInt((HeatModeFragment.isHeatMode(fragment) ?
                                1 :
                                0)) / 100.0;
                        // In holiday mode, the holiday array replaces the main value, but only if
                        // the JSON has one.
                        if (HeatModeFragment.isHolidayMode(fragment) && json.has("holiday")) {
                            startValue = json.getJSONArray("holiday")
                                .getJSONArray(HeatModeFragment.getDevice(fragment).findStateByKey(DeviceParameter.ParamType.mode).intValue - 1)
                                .getInt((HeatModeFragment.isHeatMode(fragment) ?
                                    1 :
                                    0)) / 100.0;
                        }
                    } catch (Exception ignored) {
                    }
                }
            } else {
                // Modes 1 to 4 map to temperatureSteps[0] to [3]. Heat mode takes minTemp and the
                // other mode takes maxTemp. Any other mode leaves the base at 0.
                switch (HeatModeFragment.getDevice(fragment).findStateByKey(DeviceParameter.ParamType.mode).intValue) {
                    case 1:
                        startValue = (HeatModeFragment.isHeatMode(fragment) ?
                            HeatModeFragment.getHeatSchedule(fragment).temperatureSteps[0].minTemp :
                            HeatModeFragment.getHeatSchedule(fragment).temperatureSteps[0].maxTemp);
                        // The holiday schedule overrides the heat schedule only when holiday mode
                        // is on and a holiday schedule exists.
                        if (HeatModeFragment.isHolidayMode(fragment) && HeatModeFragment.getHolidaySchedule(fragment) != null) {
                            startValue = (HeatModeFragment.isHeatMode(fragment) ?
                                HeatModeFragment.getHolidaySchedule(fragment).temperatureSteps[0].minTemp :
                                HeatModeFragment.getHolidaySchedule(fragment).temperatureSteps[0].maxTemp);
                        }
                        break;
                    case 2:
                        startValue = (HeatModeFragment.isHeatMode(fragment) ?
                            HeatModeFragment.getHeatSchedule(fragment).temperatureSteps[1].minTemp :
                            HeatModeFragment.getHeatSchedule(fragment).temperatureSteps[1].maxTemp);
                        if (HeatModeFragment.isHolidayMode(fragment) && HeatModeFragment.getHolidaySchedule(fragment) != null) {
                            startValue = (HeatModeFragment.isHeatMode(fragment) ?
                                HeatModeFragment.getHolidaySchedule(fragment).temperatureSteps[1].minTemp :
                                HeatModeFragment.getHolidaySchedule(fragment).temperatureSteps[1].maxTemp);
                        }
                        break;
                    case 3:
                        startValue = (HeatModeFragment.isHeatMode(fragment) ?
                            HeatModeFragment.getHeatSchedule(fragment).temperatureSteps[2].minTemp :
                            HeatModeFragment.getHeatSchedule(fragment).temperatureSteps[2].maxTemp);
                        if (HeatModeFragment.isHolidayMode(fragment) && HeatModeFragment.getHolidaySchedule(fragment) != null) {
                            startValue = (HeatModeFragment.isHeatMode(fragment) ?
                                HeatModeFragment.getHolidaySchedule(fragment).temperatureSteps[2].minTemp :
                                HeatModeFragment.getHolidaySchedule(fragment).temperatureSteps[2].maxTemp);
                        }
                        break;
                    case 4:
                        startValue = (HeatModeFragment.isHeatMode(fragment) ?
                            HeatModeFragment.getHeatSchedule(fragment).temperatureSteps[3].minTemp :
                            HeatModeFragment.getHeatSchedule(fragment).temperatureSteps[3].maxTemp);
                        if (HeatModeFragment.isHolidayMode(fragment) && HeatModeFragment.getHolidaySchedule(fragment) != null) {
                            startValue = (HeatModeFragment.isHeatMode(fragment) ?
                                HeatModeFragment.getHolidaySchedule(fragment).temperatureSteps[3].minTemp :
                                HeatModeFragment.getHolidaySchedule(fragment).temperatureSteps[3].maxTemp);
                        }
                        break;
                }
            }
            HeatModeFragment.getSeekBar(fragment).setmProgress(progress);
            // Base plus correction. For example, progress 12 with a base of 21.0 gives
            // 12*0.5-5+21.0 = 22.0.
            double result = progress * .5d - 5d + startValue;
            // The value is rounded to hundredths and then shown with a comma as the decimal
            // separator, so 22.0 is displayed as "22,0".
            long value = Math.round(result * 100d);
            ((TextView) fragment.E().findViewById(R.id.tempValue)).setText(String.valueOf(value / 100d).replace(".", ","));
        } catch (Exception e) {
            // Failures such as a missing schedule or view are only logged, so the label keeps its
            // last text.
            e.printStackTrace();
        }
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
        DeviceChannel thermostatCorrectionAction = HeatModeFragment.getDevice(fragment).findActionByKey(DeviceChannel.ChannelAction.correction);
        // The value sent is the correction alone, without the base temperature. For example,
        // progress 13 sends +1.5.
        double value = HeatModeFragment.getSeekBar(fragment).getmProgress() * .5d - 5d;

        // The fragment is marked busy before the request goes out.
        HeatModeFragment.setBusy(fragment, true);

        // In holiday mode the lock state of the bar is left unchanged.
        if (!HeatModeFragment.isHolidayMode(fragment)) {
            HeatModeFragment.getSeekBar(fragment).setSeekBarLocked(!HeatModeFragment.isBusy(fragment), false);
        }

        if (HeatModeFragment.getDevice(fragment).cloud) {
            // Cloud commands take the correction as an integer in hundredths, so +1.5 is sent as
            // 150.
            Device.sendCloudCommand(HeatModeFragment.getDevice(fragment), new DeviceChannel[]{thermostatCorrectionAction}, new Object[]{(int) (value * 100d)}, new SetpointSuccessListener(this), new SetpointErrorListener(this));
        } else {
            // Non-cloud devices receive the raw double correction, addressed by deviceNumber.
            // These calls use the Correction listeners, while cloud calls use the Setpoint
            // listeners.
            CloudRequestManager.INSTANCE.sendDeviceAction(HeatModeFragment.getDevice(fragment).deviceNumber, new DeviceChannel[]{thermostatCorrectionAction}, new CorrectionSuccessListener(this), new CorrectionErrorListener(this), new Object[]{value});
        }
    }

    /**
     * The drag start needs no work, because both the display and the send depend only on the
     * current progress.
     */
    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {
        // nothing needed
    }
}
