package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityPromo;

import app.util.SessionManager;

public class PromoInstallBeginReceiver extends BroadcastReceiver {
    public final ActivityPromo promo;

    public PromoInstallBeginReceiver(ActivityPromo promo) {
        this.promo = promo;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(PromoInstallBeginReceiver.class.toString(), "Installation Begin");
        SessionManager.INSTANCE.startSessionWithFlag(R.string.downloadingNewData, promo.getSupportFragmentManager(), "wait", false);
    }
}
