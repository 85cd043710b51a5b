/*
 * Handles clicks on the left button of a four-button group, where the left and right buttons share
 * state with two forced buttons. A click flips value. Turning it on clears forcedReverse, sets
 * forcedReverse2 to null, and gives the right button and both forced buttons their outline look.
 * After either branch, if neither value nor forcedReverse is true, forcedReverse2 becomes false
 * and forcedBtn1 is shown filled. Both branches copy the picker's seconds into reverseValue.
 */
package app.scene.ui;

import android.view.View;
import android.widget.Button;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.NumberPicker;

public class FourButtonToggleClickAlt implements View.OnClickListener{
	public final DeviceDialog fragment;
	public final SceneSettingsFragment.ActionValue value;
	public final NumberPicker picker;
	public final SceneSettingsFragment.ActionValue forcedReverse;
	public final SceneSettingsFragment.ActionValue reverseValue;
	/**
	 * Set here to null or false. False goes with forcedBtn1 being shown filled.
	 */
	public final SceneSettingsFragment.ActionValue forcedReverse2;
	public final Button leftBtn;
	public final Button rightBtn;
    public final Button forcedBtn1;
    public final Button forcedBtn2;
	
	public FourButtonToggleClickAlt(DeviceDialog fragment, SceneSettingsFragment.ActionValue value, SceneSettingsFragment.ActionValue reverseValue, NumberPicker picker, Button leftBtn, SceneSettingsFragment.ActionValue forcedReverse, Button rightBtn, SceneSettingsFragment.ActionValue forcedReverse2, Button btn1, Button btn2)
	{
		this.fragment = fragment;
		this.value = value;
		this.picker = picker;
		this.reverseValue = reverseValue;
		this.forcedReverse = forcedReverse;
		this.forcedReverse2 = forcedReverse2;
		this.leftBtn = leftBtn;
		this.rightBtn = rightBtn;
        this.forcedBtn1 = btn1;
        this.forcedBtn2 = btn2;
	}

	@Override
	public void onClick(View v) {
		if((Boolean) value.value)
		{
			value.value = false;
			reverseValue.value = picker.getSeconds();
			this.leftBtn.setBackgroundResource(DeviceDialog.getWhiteEnabled(fragment) ? R.drawable.purple_button : R.drawable.blue_button);
			leftBtn.setTextColor(DeviceDialog.getWhiteEnabled(fragment) ? fragment.getResources().getColor(R.color.white_grey_to_white_click) : fragment.getResources().getColor(android.R.color.white));
		}else{
			value.value = true;
			reverseValue.value = picker.getSeconds();
			leftBtn.setBackgroundResource(DeviceDialog.getWhiteEnabled(fragment) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
			leftBtn.setTextColor(fragment.getResources().getColor(android.R.color.white));
            forcedReverse.value = false;
			rightBtn.setBackgroundResource(DeviceDialog.getWhiteEnabled(fragment) ? R.drawable.purple_button : R.drawable.blue_button);
			rightBtn.setTextColor(DeviceDialog.getWhiteEnabled(fragment) ? fragment.getResources().getColor(R.color.white_grey_to_white_click) : fragment.getResources().getColor(android.R.color.white));
            // Null leaves both forced buttons unselected. The check below instead sets false and
            // fills forcedBtn1.
            forcedReverse2.value = null;
            forcedBtn1.setBackgroundResource(DeviceDialog.getWhiteEnabled(fragment) ? R.drawable.purple_button : R.drawable.blue_button);
            forcedBtn1.setTextColor(DeviceDialog.getWhiteEnabled(fragment) ? fragment.getResources().getColor(R.color.white_grey_to_white_click) : fragment.getResources().getColor(android.R.color.white));

            forcedBtn2.setBackgroundResource(DeviceDialog.getWhiteEnabled(fragment) ? R.drawable.purple_button : R.drawable.blue_button);
            forcedBtn2.setTextColor(DeviceDialog.getWhiteEnabled(fragment) ? fragment.getResources().getColor(R.color.white_grey_to_white_click) : fragment.getResources().getColor(android.R.color.white));

		}
        // This runs only after a turn-off, because the on branch has just set value to true.
        // forcedReverse.value must be a Boolean, or the cast fails. Example: left on and right
        // off, then a click turns left off. Both flags are now false, so forcedReverse2 becomes
        // false and forcedBtn1 is filled.
        if(!(Boolean) value.value && !(Boolean) forcedReverse.value){

            forcedReverse2.value = false;
            forcedBtn1.setBackgroundResource(DeviceDialog.getWhiteEnabled(fragment) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            forcedBtn1.setTextColor(fragment.getResources().getColor(android.R.color.white));
        }
	}

}
