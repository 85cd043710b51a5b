/*
 * On an installation-end broadcast, stops the waiting session opened by the begin receiver. Only
 * when the application reports no running service does it relaunch the main activity and refresh
 * its update badge.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.common.Application;

import app.util.SessionManager;

public class InstallEndMainReceiver extends BroadcastReceiver {
    public final ActivityMain mainActivity;

    public InstallEndMainReceiver(ActivityMain activityMain) {
        mainActivity = activityMain;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(InstallEndMainReceiver.class.toString(), "Installation End");
        SessionManager.INSTANCE.stopSession();

        // While the service is still running, the screen and badge are left as they are.
        if (!Application.getInstance().isServiceRunning()) {
            // setFlags replaces any existing flags with FLAG_ACTIVITY_CLEAR_TOP, so activities
            // stacked above the existing main activity are closed.
            mainActivity.startActivity(new Intent(mainActivity, ActivityMain.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            mainActivity.updateUpdateBadge();
        }
    }
}
