/*
 * Keeps an action value equal to the picker's total seconds whenever the picker reports a change.
 */
package app.scene.ui;

import cz.dratemex.ihcmarf.view.NumberPicker;

public class SecondsSyncListenerAlt implements NumberPicker.SecondsChangeListener{
	public final DeviceDialog fragment;
	public final SceneSettingsFragment.ActionValue state;
	public final NumberPicker picker;
	
	public SecondsSyncListenerAlt(DeviceDialog fragment, SceneSettingsFragment.ActionValue state, NumberPicker p)
	{
		this.fragment = fragment;
		this.state = state;
		this.picker = p;
	}

	@Override
	public void onSecondsChanged(int hours, int minutes, int seconds) {
		
        // The hours, minutes and seconds arguments are ignored. The value is read back from
        // picker.getSeconds() instead.
        state.value = picker.getSeconds();
	}


    
}
