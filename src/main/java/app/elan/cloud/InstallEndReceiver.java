/*
 * Broadcast receiver bound to an ActivityElan; on any broadcast it receives, it logs "Installation
 * End", stops the SessionManager session and sets the activity's inProgress and dataDownloaded
 * flags to true.
 */
package app.elan.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihcmarf.elan.ActivityElan;

import app.util.SessionManager;

public class InstallEndReceiver extends BroadcastReceiver {
    public final ActivityElan activity;

    public InstallEndReceiver(ActivityElan activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(InstallEndReceiver.class.toString(), "Installation End");
        SessionManager.INSTANCE.stopSession();

        activity.inProgress = true;
        activity.dataDownloaded = true;
     }
}
