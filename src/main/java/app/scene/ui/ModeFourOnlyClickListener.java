/*
 * Click handler that only puts the thermostat into state 4 and sets the seek bar to control state
 * (true, false). Unlike ModeFourClickListener, it leaves the mode colour, mode value and level
 * unchanged.
 */
package app.scene.ui;

import android.view.View;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class ModeFourOnlyClickListener implements View.OnClickListener {
    public final DeviceDialog host;
    public final View view;
    public final SceneSettingsFragment.ActionValue modeState;
    public final CircularSeekBar seekBar;

    public ModeFourOnlyClickListener(DeviceDialog dialog, View modeView, SceneSettingsFragment.ActionValue value4, CircularSeekBar bar) {
        host = dialog;
        view = modeView;
        modeState = value4;
        seekBar = bar;
    }

    @Override
    public void onClick(View view) {
        DeviceDialog.setThermostatModeOf(host, this.view, 4);
        modeState.value = 4;
        seekBar.setControlState(true, false);
    }
}
