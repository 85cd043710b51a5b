/*
 * On an installation-error broadcast for the main screen, stops the waiting session and shows a
 * short toast with the download-error text.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMain;

import app.util.SessionManager;

public class InstallErrorMainReceiver extends BroadcastReceiver {
    public final ActivityMain mainActivity;

    public InstallErrorMainReceiver(ActivityMain activityMain) {
        mainActivity = activityMain;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(InstallErrorMainReceiver.class.toString(), "Installation Error");
        // This is the same stopSession call the end receiver makes, so an error ends the waiting
        // session just as a normal finish does.
        SessionManager.INSTANCE.stopSession();
        Toast.makeText(mainActivity, mainActivity.getString(R.string.downloadingNewDataError),
                Toast.LENGTH_SHORT).show();
    }
}
