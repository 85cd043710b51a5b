/*
 * Turns each color-arc position into a color with the dialog's toRgb, stores it as the dialog's
 * chosen color and fills the rgb thumb with it.
 */
package app.picker;

import android.graphics.drawable.GradientDrawable;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class ColorChangeListener implements CircularSeekBar.CircularSeekBarListener {


    public final ColorPickerDialog owner;

    public ColorChangeListener(ColorPickerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean pb) {

        // For example, progress 510 gives blue (0, 0, 255) and 1530 gives red (255, 0, 0).
        ColorPickerDialog.setColor2(owner, owner.toRgb(progress));
        ColorPickerDialog.setRgbThumb(owner, ColorPickerDialog.getRgbSeekBar(owner).getmThumb());
        ((GradientDrawable)ColorPickerDialog.getRgbThumb(owner)).setColor(ColorPickerDialog.getColor2(owner));
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {

    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {

    }
}
