/*
 * On every broadcast it receives, it logs an installation error and stops the shared session
 * through SessionManager.INSTANCE. It then shows a short toast with the downloadingNewDataError
 * text; the intent's contents are never read.
 */
package app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

public class InstallErrorReceiver2 extends BroadcastReceiver {
    public final ActivityMainTablet activity;

    public InstallErrorReceiver2(ActivityMainTablet activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(InstallErrorReceiver2.class.toString(), "Installation Error");
        SessionManager.INSTANCE.stopSession();
        // Both the toast and its text use the ActivityMainTablet given at construction as the
        // Context, not the context passed to onReceive.
        Activity activity = this.activity;
        Toast.makeText(activity, activity.getString(R.string.downloadingNewDataError), Toast.LENGTH_SHORT).show();
    }
}
