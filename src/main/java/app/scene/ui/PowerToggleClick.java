/*
 * Toggles a timed-run mode stored on the dialog and mirrors it on one button. If the mode is
 * running, a click stops it and sets the action value to 0. Otherwise it starts the mode and
 * stores the picker's current seconds. The seconds are read only at click time, so later picker
 * changes are not stored by this listener.
 */
package app.scene.ui;

import android.view.View;
import android.widget.Button;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.NumberPicker;

public class PowerToggleClick implements View.OnClickListener{
	public final DeviceDialog fragment;
	public final SceneSettingsFragment.ActionValue value;
	public final NumberPicker picker;
	public final Button button;
	
	public PowerToggleClick(DeviceDialog fragment, SceneSettingsFragment.ActionValue value, Button button, NumberPicker picker)
	{
		this.fragment = fragment;
		this.value = value;
		this.picker = picker;
		this.button = button;
	}
	
	@Override
	public void onClick(View v) {
		// The running flag is read from and written to DeviceDialog rather than kept in this
		// listener, so any other code on the same dialog sees the change.
		if(DeviceDialog.getTimedRunning(fragment))
		{
			DeviceDialog.setTimedRunning(fragment, false);
			value.value = 0;
            button.setBackgroundResource(DeviceDialog.getWhiteEnabled(fragment) ? R.drawable.purple_button : R.drawable.blue_button);
            button.setTextColor(DeviceDialog.getWhiteEnabled(fragment) ? fragment.getResources().getColor(R.color.white_grey_to_white_click) : fragment.getResources().getColor(android.R.color.white));
		}else{
			DeviceDialog.setTimedRunning(fragment, true);
			this.value.value = picker.getSeconds();
	       button.setBackgroundResource(DeviceDialog.getWhiteEnabled(fragment) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
		    button.setTextColor(fragment.getResources().getColor(android.R.color.white));
		}
		
		
	}

}
