/*
 * Reacts to the installation-begin broadcast by logging it and opening a SessionManager session
 * with the downloadingNewData message, which stays open until a stopSession call such as the one
 * in the end or refresh receiver.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAdvancedSettings;

public class AdvancedInstallStartReceiver extends BroadcastReceiver {
    public final ActivityAdvancedSettings settings;

    public AdvancedInstallStartReceiver(ActivityAdvancedSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(AdvancedInstallStartReceiver.class.toString(), "Installation Begin");
        // The message is passed as a string resource id together with the "wait" tag and the false
        // flag, exactly as the tablet begin receiver does.
        SessionManager.INSTANCE.startSessionWithFlag(R.string.downloadingNewData, settings.d(), "wait", false);
    }
}
