package app.scene.ui;

import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;

// Selects the "closed" state and shows only its label.
public class ClosedStateClickListener implements android.view.View.OnClickListener {

    public final SourceForProtocol host;
    public final iProtocol.ActionState flagOpen;
    public final iProtocol.ActionState flagClosed;
    public final iProtocol.ActionState flagAlmostClosed;
    public final iProtocol.ActionState flagAlmostOpen;
    public final iProtocol.ActionState flagFour;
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

    public ClosedStateClickListener(SourceForProtocol hostIn, iProtocol.ActionState flagOpenIn, iProtocol.ActionState flagClosedIn,
                    iProtocol.ActionState flagAlmostClosedIn, iProtocol.ActionState flagAlmostOpenIn, iProtocol.ActionState flagFourIn,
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
		if (!(Boolean) flagOpen.value) {
			flagClosed.value = false;
			flagOpen.value = true;
			flagAlmostClosed.value = false;
			flagAlmostOpen.value = false;
			flagFour.value = false;
			openIcon.setImageResource(SourceForProtocol.getWhiteEnabled(host) ? R.drawable.w_lomax_otevreno_off_velke
                                : R.drawable.otevreno_off);
			openLabel.setVisibility(TextView.INVISIBLE);
			closedIcon.setImageResource(SourceForProtocol.getWhiteEnabled(host) ? R.drawable.w_lomax_zavreno_on_velke
                                : R.drawable.zavreno_on);
			closedLabel.setVisibility(TextView.VISIBLE);
			almostOpenIcon.setImageResource(SourceForProtocol.getWhiteEnabled(host) ? R.drawable.w_lomax_skoro_otevreno_off_velke
                                : R.drawable.skoro_otevreno_off);
			almostOpenLabel.setVisibility(TextView.INVISIBLE);
			almostClosedIcon.setImageResource(SourceForProtocol.getWhiteEnabled(host) ? R.drawable.w_lomax_skoro_zavreno_off_velke
                                : R.drawable.skoro_zavreno_off);
			almostClosedLabel.setVisibility(TextView.INVISIBLE);
			layout.setBackgroundResource(SourceForProtocol.getWhiteEnabled(host) ? R.drawable.purple_button
                                : R.drawable.blue_button);
			statusText.setTextColor(SourceForProtocol.getWhiteEnabled(host) ? host.getResources().getColor(
                                R.color.grey_white_text) : host.getResources().getColor(R.color.white_color));
		}
    }
}
