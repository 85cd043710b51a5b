/*
 * Broadcast receiver that, for any intent, logs "Installation End" under a tag built from the
 * class name and then stops the current SessionManager session. It reads neither the context nor
 * the intent.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihcmarf.activity.ActivitySettings;
import app.util.SessionManager;

public class InstallationEndReceiver2 extends BroadcastReceiver {
    public final ActivitySettings settingsActivity;

    public InstallationEndReceiver2(ActivitySettings settings) {
        settingsActivity = settings;
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        Log.i(InstallationEndReceiver2.class.toString(), "Installation End");
        SessionManager.INSTANCE.stopSession();
    }
}
