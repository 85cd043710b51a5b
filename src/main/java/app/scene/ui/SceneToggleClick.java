/*
 * Flips the scene flag that BrightnessSeekBarListener also clears, and restyles the
 * R.id.circusScene button and its label to match. Before switching the flag on, it resets both the
 * seconds and duty seek bars to 0 through the dialog.
 */
package app.scene.ui;

import android.util.Log;
import android.view.View;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class SceneToggleClick implements View.OnClickListener {
	public final DeviceDialog fragment;
	public final SceneSettingsFragment.ActionValue state;
	public final CircularSeekBar dutySeekBar;
	public final View view;
	public final CircularSeekBar secondsSeekBar;
	
	
	public SceneToggleClick(DeviceDialog fragment, SceneSettingsFragment.ActionValue state, CircularSeekBar secondsSeekBar, CircularSeekBar dutySeekBar,View view)
	{
		this.fragment = fragment;
		this.state = state;
		this.secondsSeekBar = secondsSeekBar;
		this.view = view;
		this.dutySeekBar = dutySeekBar;
	}

	@Override
	public void onClick(View v) {
		// The check comes before the flip, so the bars are reset only on the off-to-on transition.
		if(!(Boolean) state.value) {
			fragment.setSeekBarProgress(secondsSeekBar, 0);
			fragment.setSeekBarProgress(dutySeekBar, 0);
		}
		state.value = !(Boolean) state.value;
		Log.e("demo.value", ""+state.value);
		// When on, the button gets a filled drawable and white text. When off, it gets an outline
		// drawable and a text color that depends on white mode.
		DeviceDialog.setBackgroundByIdOf(fragment, view, R.id.circusScene, ((Boolean) state.value) ? (DeviceDialog.getWhiteEnabled(fragment)? R.drawable.purple_solid_button : R.drawable.blue_solid_button) : (DeviceDialog.getWhiteEnabled(fragment)? R.drawable.purple_button : R.drawable.blue_button) );
		DeviceDialog.setTextColorByIdOf(fragment, view,  R.id.circusSceneTxt, ((Boolean) state.value) ? fragment.getResources().getColor(android.R.color.white) : ( DeviceDialog.getWhiteEnabled(fragment) ? fragment.getResources().getColor(R.color.white_grey_to_white_click): fragment.getResources().getColor(android.R.color.white)));

		
	}

}
