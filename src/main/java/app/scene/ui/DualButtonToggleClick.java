/*
 * Toggles the left button of a mutually exclusive pair on each click. The shared value flag flips.
 * Turning it on clears forcedReverse and gives the right button its outline look. Both branches
 * copy the picker's current seconds into reverseValue. A filled drawable marks the selected button
 * and an outline one the unselected, in purple or blue depending on the dialog's white mode.
 */
package app.scene.ui;

import android.view.View;
import android.widget.Button;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.NumberPicker;

public class DualButtonToggleClick implements View.OnClickListener{
	public final DeviceDialog fragment;
	public final SceneSettingsFragment.ActionValue value;
	public final NumberPicker picker;
	public final SceneSettingsFragment.ActionValue forcedReverse;
	public final SceneSettingsFragment.ActionValue reverseValue;
	public final Button leftBtn;
	public final Button rightBtn;
	
	public DualButtonToggleClick(DeviceDialog fragment, SceneSettingsFragment.ActionValue value, SceneSettingsFragment.ActionValue reverseValue, NumberPicker picker, Button leftBtn, SceneSettingsFragment.ActionValue forcedReverse, Button rightBtn)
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
		// Turning off restyles only the left button. The right button and forcedReverse keep their
		// state, so both buttons can end up off.
		if((Boolean) value.value)
		{
			value.value = false;
			reverseValue.value = picker.getSeconds();
			this.leftBtn.setBackgroundResource(DeviceDialog.getWhiteEnabled(fragment) ? R.drawable.purple_button : R.drawable.blue_button);
			leftBtn.setTextColor(DeviceDialog.getWhiteEnabled(fragment) ? fragment.getResources().getColor(R.color.white_grey_to_white_click) : fragment.getResources().getColor(android.R.color.white));
		}else{

			value.value = true;
			// Clearing forcedReverse while value becomes true keeps the two flags from both being
			// true.
			forcedReverse.value = false;
			reverseValue.value = picker.getSeconds();
			leftBtn.setBackgroundResource(DeviceDialog.getWhiteEnabled(fragment) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
			rightBtn.setBackgroundResource(DeviceDialog.getWhiteEnabled(fragment) ? R.drawable.purple_button : R.drawable.blue_button);
			leftBtn.setTextColor(fragment.getResources().getColor(android.R.color.white));
			rightBtn.setTextColor(DeviceDialog.getWhiteEnabled(fragment) ? fragment.getResources().getColor(R.color.white_grey_to_white_click) : fragment.getResources().getColor(android.R.color.white));

		}

	}

}
