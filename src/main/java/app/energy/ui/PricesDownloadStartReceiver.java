/*
 * Broadcast receiver for the settings activity that, on any intent, opens a SessionManager session
 * tagged "wait", with the prices-download message, shown through the activity's fragment manager.
 */
package app.energy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;

import app.util.SessionManager;

public class PricesDownloadStartReceiver extends BroadcastReceiver {

    public final ActivityEnergySettings settings;

    public PricesDownloadStartReceiver(ActivityEnergySettings settings) {

        this.settings = settings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        SessionManager.INSTANCE.startSessionWithFlag(R.string.downloadingPricesRfpm, settings.getSupportFragmentManager(), "wait", true);
    }
}
