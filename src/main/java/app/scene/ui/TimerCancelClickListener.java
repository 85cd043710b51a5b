/*
 * A click sets flagOne to false, restyles buttonOne with the solid drawable and white text and
 * buttonTwo with the outline drawable, then calls middleClick. middleClick checks two picker
 * groups. For each group whose flag is true, it clears the flag, copies the picker's getSeconds()
 * into the matching seconds value and returns the group's button to the outline look. A group
 * whose flag is false keeps its stored seconds.
 */
package app.scene.ui;

import android.view.View;

import cz.dratemex.ihc_mairf_cloud.R;

// Deselects the first button, selects the second and closes any open time picker, storing its seconds.
public class TimerCancelClickListener implements android.view.View.OnClickListener {

    public final DeviceDialog host;
    public final SceneSettingsFragment.ActionValue flagOne;
    public final android.widget.Button buttonOne;
    public final android.widget.Button buttonTwo;
    public final SceneSettingsFragment.ActionValue flagTwo;
    public final SceneSettingsFragment.ActionValue secondsOne;
    public final cz.dratemex.ihcmarf.view.NumberPicker pickerOne;
    public final android.widget.Button buttonThree;
    public final SceneSettingsFragment.ActionValue flagThree;
    public final SceneSettingsFragment.ActionValue secondsTwo;
    public final cz.dratemex.ihcmarf.view.NumberPicker pickerTwo;
    public final android.widget.Button buttonFour;

    public TimerCancelClickListener(DeviceDialog hostIn, SceneSettingsFragment.ActionValue flagOneIn, android.widget.Button buttonOneIn,
                    android.widget.Button buttonTwoIn, SceneSettingsFragment.ActionValue flagTwoIn, SceneSettingsFragment.ActionValue secondsOneIn,
                    cz.dratemex.ihcmarf.view.NumberPicker pickerOneIn, android.widget.Button buttonThreeIn, SceneSettingsFragment.ActionValue flagThreeIn,
                    SceneSettingsFragment.ActionValue secondsTwoIn, cz.dratemex.ihcmarf.view.NumberPicker pickerTwoIn, android.widget.Button buttonFourIn) {
        host = hostIn;
        flagOne = flagOneIn;
        buttonOne = buttonOneIn;
        buttonTwo = buttonTwoIn;
        flagTwo = flagTwoIn;
        secondsOne = secondsOneIn;
        pickerOne = pickerOneIn;
        buttonThree = buttonThreeIn;
        flagThree = flagThreeIn;
        secondsTwo = secondsTwoIn;
        pickerTwo = pickerTwoIn;
        buttonFour = buttonFourIn;
    }

    @Override
    public void onClick(android.view.View v) {
		// Cleared before the picker groups are checked, whatever their flags hold.
		flagOne.value = false;
		buttonOne.setBackgroundResource(DeviceDialog.getWhiteEnabled( host) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
		buttonOne.setTextColor(host.getResources().getColor(android.R.color.white));
		buttonTwo.setBackgroundResource(DeviceDialog.getWhiteEnabled( host) ? R.drawable.purple_button : R.drawable.blue_button);
		buttonTwo.setTextColor(DeviceDialog.getWhiteEnabled( host) ? host.getResources().getColor(R.color.white_grey_to_white_click) : host.getResources().getColor(android.R.color.white));
		middleClick(v);
    }

    /**
     * Each if unboxes its flag, so both flags must hold non-null Booleans even when only one group
     * is active.
     */
    private void middleClick(View v) {
		if ((Boolean) flagTwo.value) {
			flagTwo.value = false;
			// secondsOne pairs with pickerOne and buttonThree; secondsTwo below pairs with
			// pickerTwo and buttonFour.
			secondsOne.value = pickerOne.getSeconds();
			buttonThree.setBackgroundResource(DeviceDialog.getWhiteEnabled( host) ? R.drawable.purple_button : R.drawable.blue_button);
			buttonThree.setTextColor(DeviceDialog.getWhiteEnabled( host) ? host.getResources().getColor(R.color.white_grey_to_white_click) : host.getResources().getColor(android.R.color.white));
		}
		// Not an else branch, so when both flags are true one click reads both pickers and
		// restyles both buttons.
		if ((Boolean) flagThree.value) {
			flagThree.value = false;
			secondsTwo.value = pickerTwo.getSeconds();
			buttonFour.setBackgroundResource(DeviceDialog.getWhiteEnabled( host ) ? R.drawable.purple_button : R.drawable.blue_button);
			buttonFour.setTextColor(DeviceDialog.getWhiteEnabled( host) ? host.getResources().getColor(R.color.white_grey_to_white_click) : host.getResources().getColor(android.R.color.white));
		}
    }
}
