/*
 * Click handler for a mode button in a device dialog. It recolours the mode view for mode 4,
 * records 4 as the chosen mode, moves the thermostat state to 4 unless it is already 3 or 4, and
 * resets the level value and the seek bar.
 */
package app.scene.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class ModeFourClickListener implements View.OnClickListener {

    public final DeviceDialog host;
    public final View view;
    public final Drawable icon;
    public final CircularSeekBar seekBar;
    public final SceneSettingsFragment.ActionValue modeValue;
    public final SceneSettingsFragment.ActionValue modeState;
    public final SceneSettingsFragment.ActionValue levelValue;

    public ModeFourClickListener(DeviceDialog dialog, View modeView, Drawable drawable, CircularSeekBar bar, SceneSettingsFragment.ActionValue value3, SceneSettingsFragment.ActionValue value4, SceneSettingsFragment.ActionValue value5) {
        host = dialog;
        view = modeView;
        icon = drawable;
        seekBar = bar;
        modeValue = value3;
        modeState = value4;
        levelValue = value5;
    }

    @Override
    public void onClick(View view) {
        DeviceDialog.setModeColorOf(host, this.view, 4, icon, seekBar);
        modeValue.value = 4;
        // States 3 and 4 are left as they are; any other state, for example 1 or 2, becomes 4 and
        // the seek bar gets control state (true, false).
        if (((Integer) modeState.value).intValue() != 4 && ((Integer) modeState.value).intValue() != 3) {
            modeState.value = 4;
            DeviceDialog.setThermostatModeOf(host, this.view, 4);
            seekBar.setControlState(true, false);
        }
        levelValue.value = 0.0D;
        // Level maps to progress as level*2+10, so the reset level 0.0 gives progress 10; the
        // value must be a boxed Double or the cast fails.
        seekBar.setProgress((int) ((Double) levelValue.value * 2.0) + 10);
    }
}
