/*
 * Broadcast receiver for a rejected device on the tablet screen. It logs the event, stops the
 * current SessionManager session and shows a short bad-credentials toast.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

public class TabletUnauthorizedReceiver extends BroadcastReceiver {
    public final ActivityMainTablet tablet;

    public TabletUnauthorizedReceiver(ActivityMainTablet mt) {
        tablet = mt;
    }

    @Override
    public void onReceive(final Context contxt, Intent intnt) {
        Log.i(TabletUnauthorizedReceiver.class.toString(), "Unauthorized device");

        SessionManager.INSTANCE.stopSession();

        // The tablet activity is the toast context, not the receiver's context argument.
        Toast.makeText(tablet, R.string.cloudLoginBadCredentials, Toast.LENGTH_SHORT).show();

    }
}
