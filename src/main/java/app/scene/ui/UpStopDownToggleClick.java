package app.scene.ui;

import android.view.View;
import android.widget.RelativeLayout;

import cz.dratemex.ihc_mairf_cloud.R;

public class UpStopDownToggleClick implements View.OnClickListener{
	public final SceneActionFragment fragment;
	public final SceneAction.ActionValue value;
	public final RelativeLayout stopBtn;
	public final RelativeLayout upBtn;
	public final RelativeLayout downBtn;
	public final SceneAction.ActionValue forcedReverse;
	public final SceneAction.ActionValue forcedReverse2;
	public final View view;
	
	public UpStopDownToggleClick(SceneActionFragment fragment, SceneAction.ActionValue value, RelativeLayout upBtn, View view, SceneAction.ActionValue forcedReverse, SceneAction.ActionValue forcedReverse2, RelativeLayout stopBtn, RelativeLayout downBtn)
	{
		this.fragment = fragment;
		this.value = value;
		this.stopBtn = stopBtn;
		this.forcedReverse = forcedReverse;
		this.forcedReverse2 = forcedReverse2;
		this.upBtn = upBtn;
		this.downBtn = downBtn;
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		if((Boolean) value.value)
		{
			value.value = false;
			this.upBtn.setBackgroundResource(SceneActionFragment.isWhiteEnabled(fragment) ? R.drawable.purple_button : R.drawable.blue_button);
			
			SceneActionFragment.setTextColorById(fragment, view, R.id.txtUp, SceneActionFragment.isWhiteEnabled(fragment) ? fragment.getResources().getColor(R.color.white_grey_to_white_click) : fragment.getResources().getColor(android.R.color.white));
		}else{

			value.value = true;
			forcedReverse.value = false;
			forcedReverse2.value = false;
			this.upBtn.setBackgroundResource(SceneActionFragment.isWhiteEnabled(fragment) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
			SceneActionFragment.setTextColorById(fragment, view, R.id.txtUp, fragment.getResources().getColor(android.R.color.white));
			
			this.stopBtn.setBackgroundResource(SceneActionFragment.isWhiteEnabled(fragment) ? R.drawable.purple_button : R.drawable.blue_button);
			SceneActionFragment.setTextColorById(fragment, view, R.id.txtStop, SceneActionFragment.isWhiteEnabled(fragment) ? fragment.getResources().getColor(R.color.white_grey_to_white_click) : fragment.getResources().getColor(android.R.color.white));
			this.downBtn.setBackgroundResource(SceneActionFragment.isWhiteEnabled(fragment) ? R.drawable.purple_button : R.drawable.blue_button);
			SceneActionFragment.setTextColorById(fragment, view, R.id.txtDown, SceneActionFragment.isWhiteEnabled(fragment) ? fragment.getResources().getColor(R.color.white_grey_to_white_click) : fragment.getResources().getColor(android.R.color.white));

		}

	}

}
