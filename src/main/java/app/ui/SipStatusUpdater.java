/*
 * Refreshes the SIP status label on the preferences screen from the Linphone core. When a core
 * exists and its default proxy is registered, the label shows the on text in the highlight color,
 * or in the purple resource when the enableWhite preference is true. Otherwise, or on any
 * exception, it shows the off text in a fixed off color.
 */
package app.ui;

import android.graphics.Color;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivitySipPreferences;

import org.linphone.LinphoneManager;

import app.util.Preferences;

public class SipStatusUpdater implements Runnable {

    public final ActivitySipPreferences activity;

    public SipStatusUpdater(ActivitySipPreferences activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try{
            // The null check runs first, so getLc() is reached only while the manager still
            // exists. A null default proxy config throws a NullPointerException, which the catch
            // turns into the off state.
            if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null
                    && LinphoneManager.getLc().getDefaultProxyConfig().isRegistered()) {
                ActivitySipPreferences.getStatusView(activity).setText(R.string.isOn);
                ActivitySipPreferences.getStatusView(activity).setTextColor(Color.parseColor("#00C0F3"));
                if (Preferences.INSTANCE.readBoolean(activity.getString(R.string.enableWhite))) {
                    ActivitySipPreferences.getStatusView(activity).setTextColor(activity.getResources().getColor(R.color.purple));
                }
            } else {
                ActivitySipPreferences.getStatusView(activity).setText(R.string.isOff);
                ActivitySipPreferences.getStatusView(activity).setTextColor(Color.parseColor("#6D6E71"));
            }
        }catch (Exception e){
            // Any exception lands here and resets the label to the off text and color instead of
            // leaving whatever was shown before.
            e.printStackTrace();
            ActivitySipPreferences.getStatusView(activity).setText(R.string.isOff);
            ActivitySipPreferences.getStatusView(activity).setTextColor(Color.parseColor("#6D6E71"));
        }
    }
}
