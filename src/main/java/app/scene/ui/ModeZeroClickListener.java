/*
 * Click handler that selects mode 0. It rebinds the heating images, colours the mode view for mode
 * 0, zeroes the level, and sets the thermostat state to 1 with the seek bar in control state
 * (true, false).
 */
package app.scene.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class ModeZeroClickListener implements View.OnClickListener {
    public final DeviceDialog host;
    public final View view;
    public final Drawable icon;
    public final CircularSeekBar seekBar;
    public final SceneSettingsFragment.ActionValue modeValue;
    public final SceneSettingsFragment.ActionValue levelValue;
    public final SceneSettingsFragment.ActionValue modeState;

    public ModeZeroClickListener(DeviceDialog dialog, View modeView, Drawable drawable, CircularSeekBar bar, SceneSettingsFragment.ActionValue value3, SceneSettingsFragment.ActionValue value4, SceneSettingsFragment.ActionValue value5) {
        host = dialog;
        view = modeView;
        icon = drawable;
        seekBar = bar;
        modeValue = value3;
        levelValue = value4;
        modeState = value5;
    }

    @Override
    public void onClick(View view) {
        DeviceDialog.bindTopeniImagesOf(host, this.view);
        DeviceDialog.setModeColorOf(host, this.view, 0, icon, seekBar);
        modeValue.value = 0;
        levelValue.value = 0.0D;
        // Level 0.0 becomes progress 0*2+10 = 10, the same mapping the other mode listeners use.
        seekBar.setProgress((int) ((Double) levelValue.value * 2.0) + 10);
        // Mode value 0 is paired with thermostat state 1, so the two ActionValues hold different
        // numbers after this click.
        DeviceDialog.setThermostatModeOf(host, this.view, 1);
        modeState.value = 1;
        seekBar.setControlState(true, false);
    }
}
