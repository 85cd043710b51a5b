/*
 * Receiver for an ActivityElan that, on any broadcast it receives, logs an installation error,
 * stops the SessionManager session and shows the downloadingNewDataError message through the
 * activity's dialog.
 */
package app.elan.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.elan.ActivityElan;

import app.util.SessionManager;

public class InstallErrorReceiver extends BroadcastReceiver {
    public final ActivityElan activity;

    public InstallErrorReceiver(ActivityElan activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        Log.i(InstallErrorReceiver.class.toString(), "Installation Error");
        SessionManager.INSTANCE.stopSession();
        // Both loading and inProgress end up true here; among the receivers shown, only
        // InstallStartReceiver sets inProgress back to false.
        activity.loading = true;
        String string = activity.getString(R.string.downloadingNewDataError);
        activity.showMessageDialog(string);
        activity.inProgress = true;
    }
}
