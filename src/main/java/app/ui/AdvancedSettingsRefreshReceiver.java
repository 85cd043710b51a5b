/*
 * Handles the refresh broadcast for the advanced settings screen by closing any open
 * SessionManager session and then reloading the screen through ActivityAdvancedSettings.refresh.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.SessionManager;
import cz.dratemex.ihcmarf.activity.ActivityAdvancedSettings;

public class AdvancedSettingsRefreshReceiver extends BroadcastReceiver {
    public final ActivityAdvancedSettings settings;

    public AdvancedSettingsRefreshReceiver(ActivityAdvancedSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The session is stopped before the reload, so the wait message is gone when the screen
        // redraws.
        SessionManager.INSTANCE.stopSession();
        ActivityAdvancedSettings.refresh(settings);
    }
}
