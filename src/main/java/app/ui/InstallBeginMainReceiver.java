/*
 * On an installation-begin broadcast, logs the event and starts a waiting session on the main
 * screen. The session uses the downloading-new-data message, the "wait" tag and a false flag,
 * hosted by the main activity's fragment manager.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMain;

import app.util.SessionManager;

public class InstallBeginMainReceiver extends BroadcastReceiver {
    public final ActivityMain mainActivity;

    public InstallBeginMainReceiver(ActivityMain activityMain) {

        mainActivity = activityMain;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(InstallBeginMainReceiver.class.toString(), "Installation Begin");
        // InstallEndMainReceiver and InstallErrorMainReceiver close this session with stopSession.
        SessionManager.INSTANCE.startSessionWithFlag(R.string.downloadingNewData, mainActivity.getSupportFragmentManager(), "wait", false);
    }
}
