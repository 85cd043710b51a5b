/*
 * Handles a failed installation on the promo screen by logging it, closing any open SessionManager
 * session and showing a short downloadingNewDataError toast on the promo activity.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityPromo;

public class PromoInstallErrorReceiver extends BroadcastReceiver {
    public final ActivityPromo promo;

    public PromoInstallErrorReceiver(ActivityPromo promo) {
        this.promo = promo;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(PromoInstallErrorReceiver.class.toString(), "Installation Error");
        SessionManager.INSTANCE.stopSession();
        // The promo activity serves both as the toast's context and as the source of the resolved
        // message text.
        Toast.makeText(promo, promo.getString(R.string.downloadingNewDataError), Toast.LENGTH_SHORT).show();
    }
}
