/*
 * Receiver tied to one ActivityAdvancedSettings instance; on any broadcast it ignores the context
 * and intent and calls ActivityAdvancedSettings.refresh on that stored activity.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityAdvancedSettings;

public class AdvancedSettingsReceiver extends BroadcastReceiver {
    public final ActivityAdvancedSettings activity;

    public AdvancedSettingsReceiver(ActivityAdvancedSettings advancedSettingsActivity) {
        this.activity = advancedSettingsActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ActivityAdvancedSettings.refresh(this.activity);
    }
}
