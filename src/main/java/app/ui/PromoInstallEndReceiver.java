/*
 * When installation finishes on the promo screen, this stops the wait session and marks the
 * activity's request as sent. It then restarts WebSocketService with the promo extra and promo
 * action.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihcmarf.activity.ActivityPromo;
import cz.dratemex.ihcmarf.network.WebSocketService;
import app.util.SessionManager;

public class PromoInstallEndReceiver extends BroadcastReceiver {
    public final ActivityPromo promo;

    public PromoInstallEndReceiver(ActivityPromo promo) {
        this.promo = promo;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(PromoInstallEndReceiver.class.toString(), "Installation End");
        SessionManager.INSTANCE.stopSession();

        promo.requestSent = true;
        promo.e().a(0, null, promo);
        // The order matters here: any running WebSocketService is stopped first, and only then is
        // it started again with promoExtra set to true and ActivityPromo.promoAction as the
        // action.
        promo.stopService(new Intent(promo, WebSocketService.class));
        promo.startService(new Intent(promo, WebSocketService.class).putExtra("promoExtra", true).setAction(ActivityPromo.promoAction));
    }
}
