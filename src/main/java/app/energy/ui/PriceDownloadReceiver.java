/*
 * Handles the broadcast sent when a price download fails. It ends the running session, then either
 * shows the activity's download error dialog or shows a short toast, depending on whether data had
 * already been downloaded.
 */
package app.energy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;

public class PriceDownloadReceiver extends BroadcastReceiver {
    
    public final ActivityEnergySettings settings;

    public PriceDownloadReceiver(ActivityEnergySettings settings) {
        this.settings = settings;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // The session is stopped first, so the wait state is closed before any dialog or toast
        // appears.
        SessionManager.INSTANCE.stopSession();
        if (settings.dataDownloaded) {
            settings.showDownloadErrorDialog();
        } else {
            Toast.makeText(
                    Application.getInstance(),
                    settings.getString(R.string.downloadingPriceFailed),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
