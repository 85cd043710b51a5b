/*
 * Broadcast receiver for the settings activity that, on any intent, stops the current
 * SessionManager session, shows a short success toast, and sets the activity's dataDownloaded flag
 * to true.
 */
package app.energy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;

import app.util.SessionManager;

public class RfpmDataSuccessReceiver extends BroadcastReceiver {

    public final ActivityEnergySettings settings;

    public RfpmDataSuccessReceiver(ActivityEnergySettings settings) {

        this.settings = settings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        SessionManager.INSTANCE.stopSession();
        Toast.makeText(Application.getInstance(), settings.getString(R.string.downloadingNewDataSuccesfullRfpm), Toast.LENGTH_SHORT).show();
        // Set after the session has stopped and the toast has been queued.
        settings.dataDownloaded = true;
    }
}
