/*
 * On an installation-end broadcast for the update screen, stops the waiting session. It then sets
 * refreshing back on and marks the screen unreachable, in that order.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihcmarf.activity.ActivityAppUpdate;

import app.util.SessionManager;

public class InstallEndReceiver extends BroadcastReceiver {
        public final ActivityAppUpdate updateActivity;

        public InstallEndReceiver(ActivityAppUpdate activityAppUpdate) {
            updateActivity = activityAppUpdate;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(InstallEndReceiver.class.toString(), "Installation End");
            // Ends the session that InstallBeginReceiver started before the screen state is
            // changed.
            SessionManager.INSTANCE.stopSession();
            ActivityAppUpdate.setRefreshing(updateActivity, true);
            ActivityAppUpdate.setUnreachable(updateActivity, true);
        }
    }
