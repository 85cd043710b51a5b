/*
 * Reacts to the white-level circular seek bar in a WhiteBrightnessDialog. Each progress change
 * stores a colour for that level and a shifted white value in the dialog, then recolours the seek
 * bar's thumb to match.
 */
package app.picker;

import android.graphics.drawable.GradientDrawable;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class ColorSeekListener implements CircularSeekBar. CircularSeekBarListener{
    public final WhiteBrightnessDialog fragment;

    public ColorSeekListener(final WhiteBrightnessDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {

        WhiteBrightnessDialog.setWhiteColor(fragment, fragment.colorForLevel(progress));
        // The stored white value is offset by 10 from the progress, so progress 0 stores 10 and
        // progress 50 stores 60.
        WhiteBrightnessDialog.setWhite(fragment, progress + 10);
        WhiteBrightnessDialog.setWhiteThumb(fragment, WhiteBrightnessDialog.getWhiteSeekBar(fragment).getmThumb());
        // tint the thumb with the colour of the chosen level
        if (WhiteBrightnessDialog.getWhiteThumb(fragment) instanceof GradientDrawable) {
            ((GradientDrawable) WhiteBrightnessDialog.getWhiteThumb(fragment)).setColor(WhiteBrightnessDialog.getWhiteColor(fragment));
        }
        // The thumb is written back to the seek bar after tinting, even when it is not a
        // GradientDrawable and so stays untinted.
        WhiteBrightnessDialog.getWhiteSeekBar(fragment).setmThumb(WhiteBrightnessDialog.getWhiteThumb(fragment));

    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {

    }
}
