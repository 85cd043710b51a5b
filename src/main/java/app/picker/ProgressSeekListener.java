/*
 * Mirrors each brightness seek bar change into the WhiteBrightnessDialog. The progress is pushed
 * back to the seek bar, stored as the brightness, and shown as text in the dialog's value label.
 */
package app.picker;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class ProgressSeekListener implements CircularSeekBar. CircularSeekBarListener{
    public final WhiteBrightnessDialog fragment;

    public ProgressSeekListener(final WhiteBrightnessDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {

        WhiteBrightnessDialog.getBrightnessSeekBar(fragment).setmProgress(progress);
        WhiteBrightnessDialog.setBrightness(fragment,progress);
        // The label shows the raw progress with no unit.
        WhiteBrightnessDialog.getBrightnessValue(fragment).setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {

    }
}
