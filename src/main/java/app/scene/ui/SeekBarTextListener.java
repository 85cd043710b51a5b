/*
 * Shows a circular seek bar's progress scaled by ten and stores the same number in an action
 * value.
 */
package app.scene.ui;

import android.widget.TextView;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class SeekBarTextListener implements CircularSeekBar.CircularSeekBarListener{
	public final DeviceDialog fragment;
	public final TextView text;
	public final SceneSettingsFragment.ActionValue state;
	
	public SeekBarTextListener(DeviceDialog fragment, TextView text, SceneSettingsFragment.ActionValue state)
	{
		this.fragment = fragment;
		this.text = text;
		this.state = state;
	}

	@Override
	public void onProgressChanged(CircularSeekBar seekBar, int progress,
			boolean fromUser) {
		// Example: progress 7 shows "70" and stores 70. The same factor feeds both, so the label
		// and the stored value always agree, whatever fromUser is.
		text.setText(""+(progress*10));
		state.value = progress*10;
		
	}

	@Override
	public void onStopTrackingTouch(CircularSeekBar seekBar) {
		
	}

	@Override
	public void onStartTrackingTouch(CircularSeekBar seekBar) {
		
	}
    
}
