/*
 * Clears the fragment's seek bar lock and then re-enables touch, in that order, because
 * setTouchEnabled reads the flag.
 */
package app.alarm.ui;

public class ResetRunnable implements Runnable {
    public final LightPickerFragment dialog;

    public ResetRunnable(LightPickerFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        LightPickerFragment.setSeekBarLocked(dialog, false);
        LightPickerFragment.getBrightnessSeekBar(dialog).setTouchEnabled(!LightPickerFragment.isSeekBarLocked(dialog), false);
    }
}
