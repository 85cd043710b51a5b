/*
 * When the open flag is false, a click sets that flag to true and the other four flags to false.
 * It then restyles the four state icons so that only the closed icon takes its on drawable and
 * only the closed label is visible, and repaints the container and the status text. Every drawable
 * and color choice depends on DeviceDialog.getWhiteEnabled(host), which picks the purple/white set
 * when true and the blue set otherwise. A click while the open flag is already true changes
 * nothing.
 */
package app.scene.ui;

import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;

// Selects the "closed" state and shows only its label.
public class ClosedStateClickListener implements android.view.View.OnClickListener {

    /**
     * Dialog that supplies the theme switch read by getWhiteEnabled and the Resources used for the
     * status text color.
     */
    public final DeviceDialog host;
    /**
     * Acts as the guard of onClick and is the only flag that onClick sets to true; the other four
     * are always set to false.
     */
    public final SceneSettingsFragment.ActionValue flagOpen;
    public final SceneSettingsFragment.ActionValue flagClosed;
    public final SceneSettingsFragment.ActionValue flagAlmostClosed;
    public final SceneSettingsFragment.ActionValue flagAlmostOpen;
    public final SceneSettingsFragment.ActionValue flagFour;
    public final android.widget.ImageView openIcon;
    public final TextView openLabel;
    public final android.widget.ImageView closedIcon;
    public final TextView closedLabel;
    public final android.widget.ImageView almostOpenIcon;
    public final TextView almostOpenLabel;
    public final android.widget.ImageView almostClosedIcon;
    public final TextView almostClosedLabel;
    public final android.widget.RelativeLayout layout;
    public final TextView statusText;

    public ClosedStateClickListener(DeviceDialog hostIn, SceneSettingsFragment.ActionValue flagOpenIn, SceneSettingsFragment.ActionValue flagClosedIn,
                    SceneSettingsFragment.ActionValue flagAlmostClosedIn, SceneSettingsFragment.ActionValue flagAlmostOpenIn, SceneSettingsFragment.ActionValue flagFourIn,
                    android.widget.ImageView openIconIn, TextView openLabelIn, android.widget.ImageView closedIconIn, TextView closedLabelIn,
                    android.widget.ImageView almostOpenIconIn, TextView almostOpenLabelIn, android.widget.ImageView almostClosedIconIn, TextView almostClosedLabelIn,
                    android.widget.RelativeLayout layoutIn, TextView statusTextIn) {
        host = hostIn;
        flagOpen = flagOpenIn;
        flagClosed = flagClosedIn;
        flagAlmostClosed = flagAlmostClosedIn;
        flagAlmostOpen = flagAlmostOpenIn;
        flagFour = flagFourIn;
        openIcon = openIconIn;
        openLabel = openLabelIn;
        closedIcon = closedIconIn;
        closedLabel = closedLabelIn;
        almostOpenIcon = almostOpenIconIn;
        almostOpenLabel = almostOpenLabelIn;
        almostClosedIcon = almostClosedIconIn;
        almostClosedLabel = almostClosedLabelIn;
        layout = layoutIn;
        statusText = statusTextIn;
    }

    @Override
    public void onClick(android.view.View v) {
		// The cast unboxes the value, so it must hold a non-null Boolean; once it is true, later
		// clicks skip the whole block, so repeat clicks change nothing.
		if (!(Boolean) flagOpen.value) {
			flagClosed.value = false;
			flagOpen.value = true;
			flagAlmostClosed.value = false;
			flagAlmostOpen.value = false;
			flagFour.value = false;
			openIcon.setImageResource(DeviceDialog.getWhiteEnabled(host) ? R.drawable.w_lomax_otevreno_off_velke
                                : R.drawable.otevreno_off);
			openLabel.setVisibility(TextView.INVISIBLE);
			closedIcon.setImageResource(DeviceDialog.getWhiteEnabled(host) ? R.drawable.w_lomax_zavreno_on_velke
                                : R.drawable.zavreno_on);
			// The only label left visible; the other three use INVISIBLE, which keeps their layout
			// space so the icons do not shift.
			closedLabel.setVisibility(TextView.VISIBLE);
			almostOpenIcon.setImageResource(DeviceDialog.getWhiteEnabled(host) ? R.drawable.w_lomax_skoro_otevreno_off_velke
                                : R.drawable.skoro_otevreno_off);
			almostOpenLabel.setVisibility(TextView.INVISIBLE);
			almostClosedIcon.setImageResource(DeviceDialog.getWhiteEnabled(host) ? R.drawable.w_lomax_skoro_zavreno_off_velke
                                : R.drawable.skoro_zavreno_off);
			almostClosedLabel.setVisibility(TextView.INVISIBLE);
			layout.setBackgroundResource(DeviceDialog.getWhiteEnabled(host) ? R.drawable.purple_button
                                : R.drawable.blue_button);
			statusText.setTextColor(DeviceDialog.getWhiteEnabled(host) ? host.getResources().getColor(
                                R.color.grey_white_text) : host.getResources().getColor(R.color.white_color));
		}
    }
}
