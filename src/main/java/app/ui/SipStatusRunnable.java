/*
 * Sets the SIP preferences screen's status label. The label reads on, in an accent colour, when
 * the Linphone core exists and its default proxy config is registered. Otherwise it reads off in
 * grey. The white-theme preference swaps the accent colour for purple.
 */
package app.ui;

import android.graphics.Color;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivitySipPreferences;

import org.linphone.LinphoneManager;

import app.util.Preferences;

/*
This runnable updates the SIP registration status label.
*/
public class SipStatusRunnable implements Runnable {
    public final ActivitySipPreferences preferences;

    public SipStatusRunnable(ActivitySipPreferences activitySipPreferences) {
        preferences = activitySipPreferences;
    }

    @Override
    public void run() {
        try {
            // Both checks must pass to reach the on branch; its early return skips the off styling
            // below.
            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                if (LinphoneManager.getLc().getDefaultProxyConfig().isRegistered()) {
                    ActivitySipPreferences.getStatusView(preferences).setText(R.string.isOn);
                    ActivitySipPreferences.getStatusView(preferences).setTextColor(Color.parseColor("#00C0F3"));
                    // The preference key itself comes from a string resource, and purple overrides
                    // the colour set just above.
                    if (Preferences.INSTANCE.readBoolean(preferences.getString(R.string.enableWhite))) {
                        ActivitySipPreferences.getStatusView(preferences).setTextColor(preferences.getResources().getColor(R.color.purple));
                    }

                    return;
                }
            }

            // Reached when no core exists or the proxy config is not registered.
            ActivitySipPreferences.getStatusView(preferences).setText(R.string.isOff);
            ActivitySipPreferences.getStatusView(preferences).setTextColor(Color.parseColor("#6D6E71"));
        } catch (Exception e) {
            e.printStackTrace();
            ActivitySipPreferences.getStatusView(preferences).setText(R.string.isOff);
            ActivitySipPreferences.getStatusView(preferences).setTextColor(Color.parseColor("#6D6E71"));
        }
    }
}
