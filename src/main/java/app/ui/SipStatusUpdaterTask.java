/*
 * Updates the SIP status label on the preferences screen from the Linphone core. With a live core
 * and a registered default proxy, it shows the on text in the highlight color, or in the purple
 * resource when the enableWhite preference is true. With no core, or on any exception, it shows
 * the off text in a fixed off color.
 */
package app.ui;

import android.graphics.Color;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivitySipPreferences;

import org.linphone.LinphoneManager;

import app.util.Preferences;

public class SipStatusUpdaterTask implements Runnable {

    public final ActivitySipPreferences activity;

    public SipStatusUpdaterTask(ActivitySipPreferences activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) {
                // An unregistered account leaves the status text untouched
                if (LinphoneManager.getLc().getDefaultProxyConfig().isRegistered()) {
                    ActivitySipPreferences.getStatusView(this.activity).setText(R.string.isOn);
                    ActivitySipPreferences.getStatusView(this.activity).setTextColor(Color.parseColor("#00C0F3"));
                    // This check runs after the highlight color is set, so with enableWhite on,
                    // the text stays on but its color is replaced by the purple resource.
                    if (Preferences.INSTANCE.readBoolean(this.activity.getString(R.string.enableWhite))) {
                        ActivitySipPreferences.getStatusView(this.activity).setTextColor(this.activity.getResources().getColor(R.color.purple));
                    }
                }
            } else {
                ActivitySipPreferences.getStatusView(this.activity).setText(R.string.isOff);
                ActivitySipPreferences.getStatusView(this.activity).setTextColor(Color.parseColor("#6D6E71"));
            }
        } catch (Exception e) {
            // Exceptions, including a NullPointerException from a null default proxy config, reset
            // the label to the off text and color.
            e.printStackTrace();
            ActivitySipPreferences.getStatusView(activity).setText(R.string.isOff);
            ActivitySipPreferences.getStatusView(activity).setTextColor(Color.parseColor("#6D6E71"));
        }
    }
}
