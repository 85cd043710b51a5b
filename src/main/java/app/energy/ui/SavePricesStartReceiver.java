/*
 * Registered by EnergySettingsFragment when prices are saved; on the start broadcast it opens a
 * SessionManager session tagged wait with the savingPricesRfpm message, passing the fragment's n()
 * and the flag true.
 */
package app.energy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;

public class SavePricesStartReceiver extends BroadcastReceiver {

    public final EnergySettingsFragment fragment;

    public SavePricesStartReceiver(EnergySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SessionManager.INSTANCE.startSessionWithFlag(R.string.savingPricesRfpm, fragment.n(), "wait", true);
    }
}
