/*
 * On the installation-begin broadcast for the main tablet screen, logs the event and opens a
 * SessionManager session with the downloadingNewData message, the "wait" tag and the false flag,
 * matching the advanced settings begin receiver.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

public class TabletInstallBeginReceiver extends BroadcastReceiver {
    public final ActivityMainTablet tablet;

    public TabletInstallBeginReceiver(ActivityMainTablet tablet) {
        this.tablet = tablet;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TabletInstallBeginReceiver.class.toString(), "Installation Begin");
        SessionManager.INSTANCE.startSessionWithFlag(R.string.downloadingNewData, tablet.d(), "wait", false);
    }
}
