/*
 * Reacts to drags on a ColorPickerDialog's brightness seek bar. It recolours the bar's thumb, then
 * copies the new progress into the dialog's brightness field and value label, reaching them
 * through the dialog's static accessors.
 */
package app.picker;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

/**
 * Brightness change listener.
 */
public class BrightnessChangeListener implements CircularSeekBar.CircularSeekBarListener {

    public final ColorPickerDialog owner;

    public BrightnessChangeListener(ColorPickerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean pb) {
        // The thumb is fetched again on each change and tinted white, or purple when the
        // enableWhite preference is set, before being put back on the bar.
        ColorPickerDialog.setBrightnessThumb(owner, ColorPickerDialog.getBrightnessSeekBar(owner).getmThumb());
        if(ColorPickerDialog.getBrightnessThumb(owner) instanceof GradientDrawable) {
            ((GradientDrawable)ColorPickerDialog.getBrightnessThumb(owner)).setColor(Color.WHITE);
            if (Preferences.INSTANCE.readBoolean(owner.a(R.string.enableWhite))) {
                ((GradientDrawable) ColorPickerDialog.getBrightnessThumb(owner)).setColor(owner.z().getColor(R.color.purple));
            }
        }

        ColorPickerDialog.getBrightnessSeekBar(owner).setmThumb(ColorPickerDialog.getBrightnessThumb(owner));
        // One progress value goes to the bar, the dialog field and the label, so a drag to 42
        // leaves brightness 42 and the text "42".
        ColorPickerDialog.getBrightnessSeekBar(owner).setmProgress(progress);
        ColorPickerDialog.setBrightness(owner, progress);
        ColorPickerDialog.getValueText(owner).setText(String.valueOf(progress));
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {

    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {

    }
}
