package app.scene.ui;

import android.util.Log;
import android.view.View;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class SceneToggleClick implements View.OnClickListener {
	public final SceneActionFragment fragment;
	public final SceneAction.ActionValue state;
	public final CircularSeekBar dutySeekBar;
	public final View view;
	public final CircularSeekBar secondsSeekBar;
	
	
	public SceneToggleClick(SceneActionFragment fragment, SceneAction.ActionValue state, CircularSeekBar secondsSeekBar, CircularSeekBar dutySeekBar,View view)
	{
		this.fragment = fragment;
		this.state = state;
		this.secondsSeekBar = secondsSeekBar;
		this.view = view;
		this.dutySeekBar = dutySeekBar;
	}

	@Override
	public void onClick(View v) {
		if(!(Boolean) state.value) {
			SceneActionFragment.setBarProgress(fragment, secondsSeekBar, 0);
			SceneActionFragment.setBarProgress(fragment, dutySeekBar, 0);
		}
		state.value = !(Boolean) state.value;
		Log.e("demo.value", ""+state.value);
		SceneActionFragment.setBackgroundById(fragment, view, R.id.circusScene, ((Boolean) state.value) ? (SceneActionFragment.isWhiteEnabled(fragment)? R.drawable.purple_solid_button : R.drawable.blue_solid_button) : (SceneActionFragment.isWhiteEnabled(fragment)? R.drawable.purple_button : R.drawable.blue_button) );
		SceneActionFragment.setTextColorById(fragment, view,  R.id.circusSceneTxt, ((Boolean) state.value) ? fragment.getResources().getColor(android.R.color.white) : ( SceneActionFragment.isWhiteEnabled(fragment) ? fragment.getResources().getColor(R.color.white_grey_to_white_click): fragment.getResources().getColor(android.R.color.white)));

		
	}

}
