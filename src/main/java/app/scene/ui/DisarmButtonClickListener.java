/*
 * A click sets flag to false, gives buttonOne the solid button drawable with white text, and gives
 * buttonTwo the outline drawable, with purple or blue chosen by the host's theme switch.
 */
package app.scene.ui;

import cz.dratemex.ihc_mairf_cloud.R;

// Clears the flag and swaps the look of the two buttons.
public class DisarmButtonClickListener implements android.view.View.OnClickListener {

    public final DeviceDialog host;
    public final SceneSettingsFragment.ActionValue flag;
    public final android.widget.Button buttonOne;
    public final android.widget.Button buttonTwo;

    public DisarmButtonClickListener(DeviceDialog hostIn, SceneSettingsFragment.ActionValue flagIn, android.widget.Button buttonOneIn, android.widget.Button buttonTwoIn) {
        host = hostIn;
        flag = flagIn;
        buttonOne = buttonOneIn;
        buttonTwo = buttonTwoIn;
    }

    @Override
    public void onClick(android.view.View v) {
		// Written unconditionally, so repeated clicks leave the same state.
		flag.value = false;
		buttonOne.setBackgroundResource(DeviceDialog.getWhiteEnabled( host) ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
		buttonOne.setTextColor(host.getResources().getColor(android.R.color.white));
		buttonTwo.setBackgroundResource(DeviceDialog.getWhiteEnabled( host) ? R.drawable.purple_button : R.drawable.blue_button);
		// In the purple theme the text takes the white_grey_to_white_click color resource,
		// otherwise plain white.
		buttonTwo.setTextColor(DeviceDialog.getWhiteEnabled( host) ? host.getResources().getColor(R.color.white_grey_to_white_click) : host.getResources().getColor(android.R.color.white));
    }
}
