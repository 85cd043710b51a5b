/*
 * Turns a circular seek bar into a temperature offset around a program's base temperature for a
 * thermostat scene action. A user move outside modes 3 and 4 first switches the action to mode 4
 * with program 1. The base is read from the device's program_conf JSON state for cloud devices, or
 * from the local HeatingSchedule otherwise. The label shows base plus offset, and the offset is
 * stored in the shared action value, scaled by 100 for cloud devices.
 */
package app.scene.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import app.device.HeatingSchedule;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import org.json.JSONObject;

public class ProgramSeekListener implements CircularSeekBar.CircularSeekBarListener {
    public final DeviceDialog controlSource;
    public final SceneSettingsFragment.ActionValue thermostatModeState;
    public final View rootView;
    public final Drawable thumb;
    public final CircularSeekBar seekBar;
    public final SceneSettingsFragment.ActionValue programState;
    public final SceneSettingsFragment.ActionValue heatCoolState;
    public final HeatingSchedule schedule;
    public final TextView temperatureLabel;
    public final SceneSettingsFragment.ActionValue offsetState;

    public ProgramSeekListener(DeviceDialog controlSource, SceneSettingsFragment.ActionValue thermostatModeState, View view, Drawable drawable, CircularSeekBar circularSeekBar, SceneSettingsFragment.ActionValue programState, SceneSettingsFragment.ActionValue heatCoolState, HeatingSchedule heatingSchedule, TextView textView, SceneSettingsFragment.ActionValue offsetState) {
        this.controlSource = controlSource;
        this.thermostatModeState = thermostatModeState;
        this.rootView = view;
        this.thumb = drawable;
        this.seekBar = circularSeekBar;
        this.programState = programState;
        this.heatCoolState = heatCoolState;
        this.schedule = heatingSchedule;
        this.temperatureLabel = textView;
        this.offsetState = offsetState;
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, int state, boolean fromUser) {
        // The switch happens only for user moves, and only from modes other than 3 and 4. It runs
        // before the lookup below, so the base is then read for program 1. thermostatModeState
        // must hold an Integer.
        if (((Integer) thermostatModeState.value).intValue() != 4 && ((Integer) thermostatModeState.value).intValue() != 3 && fromUser) {
            thermostatModeState.value = 4;
            DeviceDialog.setThermostatModeOf(controlSource, rootView, 4);
            DeviceDialog.setModeColorOf(controlSource, rootView, 1, thumb, seekBar);
            programState.value = 1;
        }

        // Stays 0.0 when no source applies, so the label then shows the offset alone.
        double baseTemperature = 0.0;
        if (DeviceDialog.getDevice(controlSource).cloud) {
            if (DeviceDialog.getDevice(controlSource).findStateByName("program_conf") != null) {
                // Any parse or index failure, such as program 0 giving index -1, is swallowed and
                // leaves the base at its last assigned value.
                try {
                    // program_conf is parsed again on every progress change. Its main array holds
                    // one pair per program at index program - 1, and each number is divided by
                    // 100: [1800, 2150] gives 21.5 from index 1 or 18.0 from index 0.
                    JSONObject config = new JSONObject(
                            DeviceDialog.getDevice(controlSource).findStateByName("program_conf").value);

                    baseTemperature = (double) config.getJSONArray("main")
                            .getJSONArray(((Integer) programState.value).intValue() - 1).getInt(1) / 100.0;

                    // Index 1 is the default. Heat/cool 2, or heat/cool 0 while the dialog's mode
                    // is 2, switches to index 0.
                    if (((Integer) heatCoolState.value).intValue() == 0) {
                        if (DeviceDialog.getHeatCoolMode(controlSource) == 1) {
                            baseTemperature = (double) config.getJSONArray("main")
                                    .getJSONArray(((Integer) programState.value).intValue() - 1).getInt(1) / 100.0;
                        }
                        if (DeviceDialog.getHeatCoolMode(controlSource) == 2) {
                            baseTemperature = (double) config.getJSONArray("main")
                                    .getJSONArray(((Integer) programState.value).intValue() - 1).getInt(0) / 100.0;
                        }
                    }
                    if (((Integer) heatCoolState.value).intValue() == 1) {
                        baseTemperature = (double) config.getJSONArray("main")
                                .getJSONArray(((Integer) programState.value).intValue() - 1).getInt(1) / 100.0;
                    }
                    if (((Integer) heatCoolState.value).intValue() == 2) {
                        baseTemperature = (double) config.getJSONArray("main")
                                .getJSONArray(((Integer) programState.value).intValue() - 1).getInt(0) / 100.0;
                    }
                } catch (Exception ignored) {
                }
            }
        } else if (heatCoolState.value instanceof Integer) {
            // The local schedule is used only when heat/cool is an Integer and a program is
            // chosen. Program 0 or a Boolean heat/cool leaves the base at 0.0.
            if (((Integer) programState.value).intValue() > 0) {
                baseTemperature = schedule.temperatureSteps[((Integer) programState.value).intValue() - 1].minTemp;

                // Same choice as the cloud path: maxTemp for heat/cool 2 or for 0 with dialog mode
                // 2, minTemp otherwise.
                if (((Integer) heatCoolState.value).intValue() == 1) {
                    baseTemperature = schedule.temperatureSteps[((Integer) programState.value).intValue() - 1].minTemp;
                }
                if (((Integer) heatCoolState.value).intValue() == 2) {
                    baseTemperature = schedule.temperatureSteps[((Integer) programState.value).intValue() - 1].maxTemp;
                }
                if (((Integer) heatCoolState.value).intValue() == 0) {
                    if (DeviceDialog.getHeatCoolMode(controlSource) == 1) {
                        baseTemperature = schedule.temperatureSteps[((Integer) programState.value).intValue() - 1].minTemp;
                    }
                    if (DeviceDialog.getHeatCoolMode(controlSource) == 2) {
                        baseTemperature = schedule.temperatureSteps[((Integer) programState.value).intValue() - 1].maxTemp;
                    }
                }
            }
        }

        TextView textView = temperatureLabel;
        // Half-degree steps starting at -5.0
        double offset = (double) state * 0.5 - 5.0;
        // Example: state 14 gives 14 * 0.5 - 5.0 = 2.0, so a base of 21.5 shows 23.5. State 10 is
        // the zero point, which matches the progress OnOffClickListener sets when it resets the
        // offset.
        textView.setText(String.valueOf(baseTemperature + offset));
        offsetState.value = offset;
        // Cloud devices store the offset multiplied by 100, so 2.0 becomes 200.0, while the label
        // keeps the unscaled value.
        if (DeviceDialog.getDevice(controlSource).cloud) {
            offsetState.value = (double) offsetState.value * 100.0;
        }

        // Thumb recolouring matches BrightnessSeekListener: purple under the white flag, white
        // otherwise, only for GradientDrawable thumbs.
        if (thumb instanceof GradientDrawable) {
            ((GradientDrawable) thumb).setColor(
                    DeviceDialog.getWhiteEnabled(controlSource)
                            ? controlSource.getResources().getColor(R.color.purple)
                            : Color.WHITE);
        }
        seekBar.setmThumb(thumb);
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {
    }
}
