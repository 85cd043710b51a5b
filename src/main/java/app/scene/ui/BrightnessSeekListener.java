/*
 * Turns movement of a circular seek bar into a brightness value for a scene action. On every
 * progress change it recolours the thumb and reads the device's brightness channel for its range
 * and step. It snaps the percentage onto that step, writes the result into the shared action value
 * and moves the bar to the snapped position.
 */
package app.scene.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import app.device.DeviceChannel;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class BrightnessSeekListener implements CircularSeekBar.CircularSeekBarListener {
    public final DeviceDialog controlSource;
    public final Drawable thumb;
    public final CircularSeekBar seekBar;
    public final SceneSettingsFragment.ActionValue brightnessState;
    public final TextView valueLabel;

    public BrightnessSeekListener(DeviceDialog controlSource, Drawable drawable, CircularSeekBar circularSeekBar, SceneSettingsFragment.ActionValue actionState, TextView textView) {
        this.controlSource = controlSource;
        this.thumb = drawable;
        this.seekBar = circularSeekBar;
        this.brightnessState = actionState;
        this.valueLabel = textView;
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
        // Only a GradientDrawable thumb is recoloured: purple when the dialog's white flag is on,
        // white otherwise; any thumb is then handed back to the bar.
        if (thumb instanceof GradientDrawable) {
            ((GradientDrawable) thumb).setColor(
                    DeviceDialog.getWhiteEnabled(controlSource)
                            ? controlSource.getResources().getColor(R.color.purple)
                            : Color.WHITE);
        }

        seekBar.setmThumb(thumb);

        DeviceChannel action = DeviceDialog.getDevice(controlSource).findActionByKey(
                DeviceChannel.ChannelAction.brightness);

        // Example: minInt 0, maxInt 255, stepInt 5 and progress 50 give 255 * 0.5 = 127.5, rounded
        // to 128, minus 128 % 5 = 3, so value is 125. The result spans 0..(maxInt - minInt) and
        // minInt is not added back; a stepInt of 0 makes the remainder NaN, which the int cast
        // turns into 0.
        double channelStep = (double) (action.maxInt - action.minInt);
        double progressFraction = (double) progress / 100.0;
        // Snap the scaled value down to the channel's step size
        double rawValue = Math.round(channelStep * progressFraction);
        int value = (int) (rawValue - rawValue % action.stepInt);

        brightnessState.value = value;

        // The bar moves to the percentage of the snapped value, 125 / 255 * 100 = 49 in the
        // example. When maxInt equals minInt the division gives NaN and the cast yields 0.
        int mappedProgress = (int) (((double) value / (action.maxInt - action.minInt)) * 100.0);
        seekBar.setmProgress(mappedProgress);
        // The label shows the progress passed in, 50 in the example, not the snapped value.
        valueLabel.setText(String.valueOf(progress));
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {
    }
}
