/*
 * Receiver for an ActivityElan that, on any broadcast, logs an unauthorized device, stops the
 * SessionManager session and shows a short cloudLoginBadCredentials toast, using the activity as
 * its context.
 */
package app.elan.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.elan.ActivityElan;

import app.util.SessionManager;

public class UnauthorizedReceiver extends BroadcastReceiver {
    public final ActivityElan activity;

    public UnauthorizedReceiver(ActivityElan activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(UnauthorizedReceiver.class.toString(), "Unauthorized device");
        SessionManager.INSTANCE.stopSession();

        Toast.makeText(activity, R.string.cloudLoginBadCredentials,
                Toast.LENGTH_SHORT).show();

    }
}
