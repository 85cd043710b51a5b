/*
 * Update-screen counterpart of the main begin receiver. On an installation-begin broadcast it
 * starts the same "wait" session with the downloading-new-data message, passes true as the flag,
 * and turns the update screen's refreshing state off.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppUpdate;

import app.util.SessionManager;

public class InstallBeginReceiver extends BroadcastReceiver {
        public final ActivityAppUpdate updateActivity;

        public InstallBeginReceiver(ActivityAppUpdate activityAppUpdate) {
            updateActivity = activityAppUpdate;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(InstallBeginReceiver.class.toString(), "Installation Begin");
            SessionManager.INSTANCE.startSessionWithFlag(R.string.downloadingNewData, updateActivity.getSupportFragmentManager(), "wait", true);
            // Refreshing is turned back on when InstallEndReceiver or InstallErrorReceiver handles
            // the end or error of the install.
            ActivityAppUpdate.setRefreshing(updateActivity, false);
        }
    }
