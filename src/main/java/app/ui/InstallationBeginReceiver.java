/*
 * When its broadcast arrives, it logs "Installation Begin" and calls
 * SessionManager.startSessionWithFlag with the R.string.downloadingNewData message, settings.d(),
 * the "wait" tag and false.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivitySettings;

public class InstallationBeginReceiver extends BroadcastReceiver {
    public final ActivitySettings settings;

    public InstallationBeginReceiver(ActivitySettings settings) {
        this.settings = settings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(InstallationBeginReceiver.class.toString(), "Installation Begin");
        SessionManager.INSTANCE.startSessionWithFlag(R.string.downloadingNewData, settings.d(), "wait", false);
    }
}
