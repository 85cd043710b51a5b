/*
 * Ends the running session and always shows the activity's download error dialog. Unlike
 * PriceDownloadReceiver, it never checks dataDownloaded.
 */
package app.energy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.SessionManager;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;

public class SettingsRefreshReceiver extends BroadcastReceiver {
    
    public final ActivityEnergySettings settings;

    public SettingsRefreshReceiver(ActivityEnergySettings settings) {
        this.settings = settings;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        SessionManager.INSTANCE.stopSession();
        settings.showDownloadErrorDialog();
    }
}
