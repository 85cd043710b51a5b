/*
 * Runnable that clears a ColorPickerFragment's updating flag and then re-enables touch on its
 * brightness and RGB seek bars. Clearing the flag first makes !isUpdating true for both calls.
 */
package app.alarm.ui;

public class EnableControlsTask implements Runnable {
    public final ColorPickerFragment owner;

    public EnableControlsTask(ColorPickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ColorPickerFragment.setUpdating(owner, false);

        ColorPickerFragment.getBrightnessSeekBar(owner).setTouchEnabled(!ColorPickerFragment.isUpdating(owner), false);
        ColorPickerFragment.getRgbSeekBar(owner).setTouchEnabled(!ColorPickerFragment.isUpdating(owner), false);
    }
}
