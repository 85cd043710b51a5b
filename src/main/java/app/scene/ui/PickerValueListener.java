/*
 * Keeps a scene action's value equal to the number picker's total seconds: on each change the
 * picker is asked for getSeconds(), and the hour, minute and second arguments go unused.
 */
package app.scene.ui;

import cz.dratemex.ihcmarf.view.NumberPicker;

public class PickerValueListener implements NumberPicker.SecondsChangeListener {

    public final DeviceDialog fragment;
    public final SceneSettingsFragment.ActionValue state;
    public final NumberPicker picker;

    public PickerValueListener(final DeviceDialog fragment, final SceneSettingsFragment.ActionValue state, final NumberPicker picker) {
        this.fragment = fragment;
        this.state = state;
        this.picker = picker;
    }

    @Override
    public void onSecondsChanged(int h, int m, int s) {
        state.value = picker.getSeconds();
    }

}
