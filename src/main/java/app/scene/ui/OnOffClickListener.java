package app.scene.ui;

import android.view.View;
import android.widget.ImageView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import app.device.HeatingSchedule;

public class OnOffClickListener implements View.OnClickListener {
    public final ControlSource controlSource;
    public final DeviceProtocol.ActionState heatCoolState;
    public final View rootView;
    public final ImageView onOffImage;
    public final DeviceProtocol.ActionState programState;
    public final DeviceProtocol.ActionState thermostatModeState;
    public final DeviceProtocol.ActionState offsetState;
    public final CircularSeekBar seekBar;
    public final HeatingSchedule schedule;

    public OnOffClickListener(ControlSource controlSource, DeviceProtocol.ActionState heatCoolState, View view, ImageView imageView, DeviceProtocol.ActionState programState, DeviceProtocol.ActionState thermostatModeState, DeviceProtocol.ActionState offsetState, CircularSeekBar circularSeekBar, HeatingSchedule heatingSchedule) {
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
        if (heatCoolState.value instanceof Integer) {
            if (((Integer) heatCoolState.value).intValue() > 0) {
                ControlSource.setHeatCoolStateOf(controlSource, rootView, ((Integer) heatCoolState.value).intValue());
                heatCoolState.value = 0;
                rootView.findViewById(R.id.onOffOn).setVisibility(View.INVISIBLE);
                onOffImage.setImageResource(ControlSource.getWhiteEnabled(controlSource) ? R.drawable.w_termostat_on_off_off : R.drawable.on_off_off_heat);
                ControlSource.bindTopeniImagesOf(controlSource, rootView);
                ControlSource.bindModeImagesOf(controlSource, rootView);
                programState.value = 0;
                thermostatModeState.value = 0;
                offsetState.value = 0.0;
                seekBar.setProgress((int) ((Double) offsetState.value * 2.0) + 10);
            } else {
                heatCoolState.value = ControlSource.getHeatCoolMode(controlSource) > 0 ? ControlSource.getHeatCoolMode(controlSource) : 1;
                thermostatModeState.value = 4;
                ControlSource.setThermostatModeOf(controlSource, rootView, ((Integer) thermostatModeState.value).intValue());
                rootView.findViewById(R.id.onOffOn).setVisibility(View.VISIBLE);
                onOffImage.setImageResource(ControlSource.getWhiteEnabled(controlSource) ? R.drawable.w_termostat_on_off_on : R.drawable.on_off_on_heat);
                ControlSource.setHeatCoolModeOnOf(controlSource, rootView, ((Integer) heatCoolState.value).intValue());
            }
            ControlSource.setTemperatureLabelsOf(controlSource, rootView, ((Integer) heatCoolState.value).intValue(), schedule, ControlSource.getTimedRunning(controlSource));
        } else {
            heatCoolState.value = !(Boolean) heatCoolState.value;
            if ((Boolean) heatCoolState.value) {
                rootView.findViewById(R.id.onOffOn).setVisibility(View.VISIBLE);
                onOffImage.setImageResource(ControlSource.getWhiteEnabled(controlSource) ? R.drawable.w_termostat_on_off_on : R.drawable.on_off_on_heat);
            } else {
                rootView.findViewById(R.id.onOffOn).setVisibility(View.INVISIBLE);
                onOffImage.setImageResource(ControlSource.getWhiteEnabled(controlSource) ? R.drawable.w_termostat_on_off_off : R.drawable.on_off_off_heat);
            }
        }
    }
}
