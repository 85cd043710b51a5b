/*
 * Handles taps on one button in a group of five options held in shared action values. A tap on an
 * unselected button clears the four other values and selects its own. It then swaps the four
 * position images to off or on drawables, shows or hides their marks to match, and restyles the
 * button itself. The dialog's white flag picks between the two drawable sets throughout.
 */
package app.scene.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;

public class ModeButtonClickListener implements View.OnClickListener {
    public final DeviceDialog controlSource;
    /**
     * Boolean action value for this button. The four other states are cleared to false when this
     * one is chosen.
     */
    public final SceneSettingsFragment.ActionValue selectedState;
    public final SceneSettingsFragment.ActionValue firstOtherState;
    public final SceneSettingsFragment.ActionValue secondOtherState;
    public final SceneSettingsFragment.ActionValue thirdOtherState;
    public final SceneSettingsFragment.ActionValue fourthOtherState;
    public final ImageView openImage;
    public final TextView openMark;
    public final ImageView closedImage;
    public final TextView closedMark;
    public final ImageView almostOpenImage;
    public final TextView almostOpenMark;
    public final ImageView almostClosedImage;
    public final TextView almostClosedMark;
    public final RelativeLayout buttonLayout;
    public final TextView buttonText;

    public ModeButtonClickListener(
            DeviceDialog controlSource,
            SceneSettingsFragment.ActionValue selectedState,
            SceneSettingsFragment.ActionValue firstOtherState,
            SceneSettingsFragment.ActionValue secondOtherState,
            SceneSettingsFragment.ActionValue thirdOtherState,
            SceneSettingsFragment.ActionValue fourthOtherState,
            ImageView openImage,
            TextView openMark,
            ImageView closedImage,
            TextView closedMark,
            ImageView almostOpenImage,
            TextView almostOpenMark,
            ImageView almostClosedImage,
            TextView almostClosedMark,
            RelativeLayout buttonLayout,
            TextView buttonText) {
        this.controlSource = controlSource;
        this.selectedState = selectedState;
        this.firstOtherState = firstOtherState;
        this.secondOtherState = secondOtherState;
        this.thirdOtherState = thirdOtherState;
        this.fourthOtherState = fourthOtherState;
        this.openImage = openImage;
        this.openMark = openMark;
        this.closedImage = closedImage;
        this.closedMark = closedMark;
        this.almostOpenImage = almostOpenImage;
        this.almostOpenMark = almostOpenMark;
        this.almostClosedImage = almostClosedImage;
        this.almostClosedMark = almostClosedMark;
        this.buttonLayout = buttonLayout;
        this.buttonText = buttonText;
    }

    @Override
    public void onClick(View view) {
        // A tap on an already selected button does nothing, including no redraw. The value must
        // hold a non-null Boolean or the unboxing cast fails.
        if ((Boolean) selectedState.value) {
            return;
        }

        // Clearing the other four before setting this one leaves it as the only true value among
        // the five this listener holds.
        firstOtherState.value = false;
        secondOtherState.value = false;
        thirdOtherState.value = false;
        fourthOtherState.value = false;
        selectedState.value = true;

        // Open, closed and almost-open images switch to their off drawables and their marks are
        // hidden, whichever of them was shown as selected before.
        openImage.setImageResource(DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_lomax_otevreno_off_velke : R.drawable.otevreno_off);
        openMark.setVisibility(View.INVISIBLE);

        closedImage.setImageResource(DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_lomax_zavreno_off_velke : R.drawable.zavreno_off);
        closedMark.setVisibility(View.INVISIBLE);

        almostOpenImage.setImageResource(DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_lomax_skoro_otevreno_off_velke : R.drawable.skoro_otevreno_off);
        almostOpenMark.setVisibility(View.INVISIBLE);

        // Only the almost-closed image gets an on drawable and a visible mark; this is fixed in
        // the listener rather than taken from the tapped view.
        almostClosedImage.setImageResource(DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.w_lomax_skoro_zavreno_on_velke : R.drawable.skoro_zavreno_on);
        almostClosedMark.setVisibility(View.VISIBLE);

        // The button gets purple_button with grey_white_text under the white flag, otherwise
        // blue_button with white_color text.
        buttonLayout.setBackgroundResource(DeviceDialog.getWhiteEnabled(controlSource) ? R.drawable.purple_button : R.drawable.blue_button);
        buttonText.setTextColor(DeviceDialog.getWhiteEnabled(controlSource)
                ? controlSource.getResources().getColor(R.color.grey_white_text)
                : controlSource.getResources().getColor(R.color.white_color));
    }
}
