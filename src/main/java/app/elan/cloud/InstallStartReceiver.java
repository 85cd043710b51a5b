/*
 * Receiver that, when a broadcast arrives, starts a SessionManager session labelled with the
 * downloadingNewData string and the flag "wait", and clears the activity's inProgress flag. The
 * end, error and success receivers set that flag back to true.
 */
package app.elan.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.elan.ActivityElan;

import app.util.SessionManager;

public class InstallStartReceiver extends BroadcastReceiver {
    public final ActivityElan activity;

    public InstallStartReceiver(ActivityElan activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(InstallStartReceiver.class.toString(), "Installation Begin");
        SessionManager.INSTANCE.startSessionWithFlag(R.string.downloadingNewData, activity.d(), "wait", false);
        activity.inProgress = false;
    }
}
