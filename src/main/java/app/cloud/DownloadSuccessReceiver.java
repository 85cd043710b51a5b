/*
 * Handles the broadcast that marks a finished cloud data download. It ends the current session,
 * shows a success toast and clears the settings activity's loading flag.
 */
package app.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.util.SessionManager;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.cloud.ActivityCloudAccountsSettings;
import cz.dratemex.ihcmarf.common.Application;

public class DownloadSuccessReceiver extends BroadcastReceiver {
  public final ActivityCloudAccountsSettings settings;

  public DownloadSuccessReceiver(ActivityCloudAccountsSettings cloudAccountsSettings) {
    super();
    settings = cloudAccountsSettings;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Runs on every broadcast received, whatever the intent carries.
    SessionManager.INSTANCE.stopSession();
    Toast.makeText(Application.getInstance(), R.string.downloadingNewDataSuccesfullCloud, Toast.LENGTH_SHORT).show();
    // Written straight onto the activity's public field, after the toast has been shown.
    settings.loading = false;
  }
}
