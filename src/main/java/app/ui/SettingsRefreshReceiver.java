/*
 * Broadcast receiver that stops the current SessionManager session and then has the settings
 * activity refresh its update state. The session is always stopped before the refresh runs.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivitySettings;
import app.util.SessionManager;

public class SettingsRefreshReceiver extends BroadcastReceiver {
    public final ActivitySettings settingsActivity;

    public SettingsRefreshReceiver(ActivitySettings settings) {
        settingsActivity = settings;
    }

    @Override
    public void onReceive(Context arg0, Intent arg1) {
        SessionManager.INSTANCE.stopSession();
        settingsActivity.refreshUpdateState();
    }
}
