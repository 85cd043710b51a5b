/*
 * Toggles a thermostat on/off switch in a scene action. The heat/cool value is either a Boolean or
 * an Integer, where 0 means off and a positive number is the active mode. The Integer path also
 * resets program, mode and offset when switching off, and restores a mode when switching on. Both
 * paths flip the onOffOn indicator and the on/off image, with images following the dialog's white
 * flag.
 */
package app.scene.ui;

import android.view.View;
import android.widget.ImageView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import app.device.HeatingSchedule;

public class OnOffClickListener implements View.OnClickListener {
    public final DeviceDialog controlSource;
    public final SceneSettingsFragment.ActionValue heatCoolState;
    public final View rootView;
    public final ImageView onOffImage;
    public final SceneSettingsFragment.ActionValue programState;
    public final SceneSettingsFragment.ActionValue thermostatModeState;
    public final SceneSettingsFragment.ActionValue offsetState;
    public final CircularSeekBar seekBar;
    public final HeatingSchedule schedule;

    public OnOffClickListener(DeviceDialog controlSource, SceneSettingsFragment.ActionValue heatCoolState, View view, ImageView imageView, SceneSettingsFragment.ActionValue programState, SceneSettingsFragment.ActionValue thermostatModeState, SceneSettingsFragment.ActionValue offsetState, CircularSeekBar circularSeekBar, HeatingSchedule heatingSchedule) {
        this.controlSource = controlSource;
        this.heatCoolState = heatCoolState;
        this.rootView = view;
        this.onOffImage = imageView;
        this.programState = programState;
        this.thermostatModeState = thermostatModeState;
        this.offsetState = offsetState;
        this.seekBar = circularSeekBar;
        this.schedule = heatingSchedule;
    }

    @Override
    public void onClick(View view) {
        // Any value that is not an Integer is cast to Boolean below, so null or another type fails
        // there.
        if (heatCoolState.value instanceof Integer) {
            if (((Integer) heatCoolState.value).intValue() > 0) {
                // The current positive mode is passed to setHeatCoolState before the value is
                // cleared to 0.
                controlSource.setHeatCoolState(rootView, ((Integer) heatCoolState.value).intValue());
                heatCoolState.value = 0;
                rootView.findViewById(R.id.onOffOn).setVisibility(View.INVISIBLE);
                onOffImage.setImageResource(DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_termostat_on_off_off : R.drawable.on_off_off_heat);
                DeviceDialog.bindTopeniImagesOf(controlSource, rootView);
                controlSource.bindModeImages(rootView);
                programState.value = 0;
                thermostatModeState.value = 0;
                offsetState.value = 0.0;
                // With offset 0.0 this sets progress (0.0 * 2) + 10 = 10. That is the inverse of
                // ProgramSeekListener's state * 0.5 - 5.0, so the bar lands on the zero offset.
                seekBar.setProgress((int) ((Double) offsetState.value * 2.0) + 10);
            } else {
                // Turning on reuses the dialog's heat/cool mode when it is positive, falls back to
                // 1 otherwise, and forces thermostat mode 4.
                heatCoolState.value = DeviceDialog.getHeatCoolMode(controlSource) > 0 ? DeviceDialog.getHeatCoolMode(controlSource) : 1;
                thermostatModeState.value = 4;
                DeviceDialog.setThermostatModeOf(controlSource, rootView, ((Integer) thermostatModeState.value).intValue());
                rootView.findViewById(R.id.onOffOn).setVisibility(View.VISIBLE);
                onOffImage.setImageResource(DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_termostat_on_off_on : R.drawable.on_off_on_heat);
                DeviceDialog.setHeatCoolModeOnOf(controlSource, rootView, ((Integer) heatCoolState.value).intValue());
            }
            // Labels are refreshed in both directions with the new heat/cool value, the schedule
            // and the timed flag.
            DeviceDialog.setTemperatureLabelsOf(controlSource, rootView, ((Integer) heatCoolState.value).intValue(), schedule, DeviceDialog.getTimedRunning(controlSource));
        } else {
            // The Boolean form keeps no extra state: it only flips the value and shows the
            // matching indicator and image.
            heatCoolState.value = !(Boolean) heatCoolState.value;
            if ((Boolean) heatCoolState.value) {
                rootView.findViewById(R.id.onOffOn).setVisibility(View.VISIBLE);
                onOffImage.setImageResource(DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_termostat_on_off_on : R.drawable.on_off_on_heat);
            } else {
                rootView.findViewById(R.id.onOffOn).setVisibility(View.INVISIBLE);
                onOffImage.setImageResource(DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_termostat_on_off_off : R.drawable.on_off_off_heat);
            }
        }
    }
}
