/*
 * Handles clicks on the up button of an up/stop/down group made of three RelativeLayouts. Their
 * labels are looked up by id inside view. A click flips value. Turning it on clears forcedReverse
 * and forcedReverse2 and gives stop and down their outline look, so only up shows selected.
 * Turning it off restyles only up and leaves both other flags untouched. Backgrounds are set on
 * the layouts directly, while text colors go through DeviceDialog.setTextColorByIdOf with
 * R.id.txtUp, txtStop and txtDown.
 */
package app.scene.ui;

import android.view.View;
import android.widget.RelativeLayout;

import cz.dratemex.ihc_mairf_cloud.R;

public class UpStopDownToggleClick implements View.OnClickListener{
	public final DeviceDialog fragment;
	public final SceneSettingsFragment.ActionValue value;
	public final RelativeLayout stopBtn;
	public final RelativeLayout upBtn;
	public final RelativeLayout downBtn;
	public final SceneSettingsFragment.ActionValue forcedReverse;
	public final SceneSettingsFragment.ActionValue forcedReverse2;
	public final View view;
	
	public UpStopDownToggleClick(DeviceDialog fragment, SceneSettingsFragment.ActionValue value, RelativeLayout upBtn, View view, SceneSettingsFragment.ActionValue forcedReverse, SceneSettingsFragment.ActionValue forcedReverse2, RelativeLayout stopBtn, RelativeLayout downBtn)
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
		// value.value must hold a Boolean. Null fails on unboxing.
		if((Boolean) value.value)
		{
			value.value = false;
			this.upBtn.setBackgroundResource(DeviceDialog.getWhiteEnabled(fragment) ? R.drawable.purple_button : R.drawable.blue_button);
			
			DeviceDialog.setTextColorByIdOf(fragment, view, R.id.txtUp, DeviceDialog.getWhiteEnabled(fragment) ? fragment.getResources().getColor(R.color.white_grey_to_white_click) : fragment.getResources().getColor(android.R.color.white));
		}else{

			value.value = true;
			// Clearing both other flags leaves up as the only one set true after this click.
			forcedReverse.value = false;
			forcedReverse2.value = false;
			this.upBtn.setBackgroundResource(DeviceDialog.getWhiteEnabled(fragment) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
			DeviceDialog.setTextColorByIdOf(fragment, view, R.id.txtUp, fragment.getResources().getColor(android.R.color.white));
			
			// Stop and down are restyled together with their flags, so the buttons' look matches
			// the cleared flags.
			this.stopBtn.setBackgroundResource(DeviceDialog.getWhiteEnabled(fragment) ? R.drawable.purple_button : R.drawable.blue_button);
			DeviceDialog.setTextColorByIdOf(fragment, view, R.id.txtStop, DeviceDialog.getWhiteEnabled(fragment) ? fragment.getResources().getColor(R.color.white_grey_to_white_click) : fragment.getResources().getColor(android.R.color.white));
			this.downBtn.setBackgroundResource(DeviceDialog.getWhiteEnabled(fragment) ? R.drawable.purple_button : R.drawable.blue_button);
			DeviceDialog.setTextColorByIdOf(fragment, view, R.id.txtDown, DeviceDialog.getWhiteEnabled(fragment) ? fragment.getResources().getColor(R.color.white_grey_to_white_click) : fragment.getResources().getColor(android.R.color.white));

		}

	}

}
