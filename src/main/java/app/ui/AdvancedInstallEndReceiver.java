/*
 * Reacts to the installation-end broadcast by logging it and stopping the shared SessionManager
 * session, closing the wait session that the installation-begin receiver opens.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.util.SessionManager;
import cz.dratemex.ihcmarf.activity.ActivityAdvancedSettings;

public class AdvancedInstallEndReceiver extends BroadcastReceiver {
    public final ActivityAdvancedSettings settings;

    public AdvancedInstallEndReceiver(ActivityAdvancedSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(AdvancedInstallEndReceiver.class.toString(), "Installation End");
        SessionManager.INSTANCE.stopSession();
    }
}
