/*
 * Broadcast receiver that, for any intent, asks the settings activity to refresh its update state.
 * It reads neither the intent's action nor its extras.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivitySettings;

public class SettingsReceiver extends BroadcastReceiver {
    public final ActivitySettings settingsActivity;

    public SettingsReceiver(ActivitySettings settings) {
        settingsActivity = settings;
    }

    @Override
    public void onReceive(Context arg0, Intent arg1) {
        settingsActivity.refreshUpdateState();
    }
}
