package app.scene.ui;

import android.view.View;
import android.widget.Button;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.NumberPicker;

public class DualButtonToggleClickAlt implements View.OnClickListener{
	public final SceneActionFragment fragment;
	public final SceneAction.ActionValue value;
	public final NumberPicker picker;
	public final SceneAction.ActionValue forcedReverse;
	public final SceneAction.ActionValue reverseValue;
	public final Button leftBtn;
	public final Button rightBtn;
	
	public DualButtonToggleClickAlt(SceneActionFragment fragment, SceneAction.ActionValue value, SceneAction.ActionValue reverseValue, NumberPicker picker, Button leftBtn, SceneAction.ActionValue forcedReverse, Button rightBtn)
	{
		this.fragment = fragment;
		this.value = value;
		this.picker = picker;
		this.reverseValue = reverseValue;
		this.forcedReverse = forcedReverse;
		this.leftBtn = leftBtn;
		this.rightBtn = rightBtn;
	}

	@Override
	public void onClick(View v) {
		if((Boolean) value.value)
		{
			value.value = false;
			reverseValue.value = picker.getSeconds();
			this.leftBtn.setBackgroundResource(SceneActionFragment.isWhiteEnabled(fragment) ? R.drawable.purple_button : R.drawable.blue_button);
			leftBtn.setTextColor(SceneActionFragment.isWhiteEnabled(fragment) ? fragment.getResources().getColor(R.color.white_grey_to_white_click) : fragment.getResources().getColor(android.R.color.white));
		}else{
			value.value = true;
			forcedReverse.value = false;
			reverseValue.value = picker.getSeconds();
			leftBtn.setBackgroundResource(SceneActionFragment.isWhiteEnabled(fragment) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
			rightBtn.setBackgroundResource(SceneActionFragment.isWhiteEnabled(fragment) ? R.drawable.purple_button : R.drawable.blue_button);
			leftBtn.setTextColor(fragment.getResources().getColor(android.R.color.white));
			rightBtn.setTextColor(SceneActionFragment.isWhiteEnabled(fragment) ? fragment.getResources().getColor(R.color.white_grey_to_white_click) : fragment.getResources().getColor(android.R.color.white));
		}

	}
}
