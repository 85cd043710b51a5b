/*
 * Click handler that puts a dialog into mode 1: it marks the mode in the view, updates three
 * shared ActionValue holders and moves the circular seek bar to match.
 */
package app.scene.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import app.scene.ui.SceneSettingsFragment.ActionValue;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class ModeOneClickListener implements View.OnClickListener {
    public final DeviceDialog owner;
    public final View view;
    public final Drawable drawable;
    public final CircularSeekBar seekBar;
    /**
     * The three holders are shared with the dialog, so changes made here are seen by whatever
     * reads them later.
     */
    public final ActionValue modeValue;
    public final ActionValue stateValue;
    public final ActionValue sliderValue;

    public ModeOneClickListener(DeviceDialog deviceDialog, View view, Drawable drawable, CircularSeekBar circularSeekBar, ActionValue actionStateOne, ActionValue actionStateTwo, ActionValue actionStateThree) {
        owner = deviceDialog;
        this.view = view;
        this.drawable = drawable;
        seekBar = circularSeekBar;
        modeValue = actionStateOne;
        stateValue = actionStateTwo;
        sliderValue = actionStateThree;
    }

    @Override
    public void onClick(View view) {
        DeviceDialog.setModeColorOf(owner, this.view, 1, drawable, seekBar);
        modeValue.value = 1;
        // A state of 3 or 4 is kept; any other state becomes 4, is shown in the dialog and enables
        // the seek bar.
        if (((Integer) stateValue.value).intValue() != 4 && ((Integer) stateValue.value).intValue() != 3) {
            stateValue.value = 4;
            DeviceDialog.setThermostatModeOf(owner, this.view, 4);
            seekBar.setEnabledState(true, false);
        }
        sliderValue.value = 0.0d;
        // The slider is reset to 0, so progress is 10 + 0 × 2 = 10; a value of 2.5 would give 15.
        seekBar.setProgress(10 + ((int) (((Double) sliderValue.value).doubleValue() * 2.0d)));
    }
}
