/*
 * Broadcast receiver that opens a SessionManager session tagged "mDownloadStart" with the
 * downloadingNewData text, passing settings.d() and false. DownloadErrorReceiver and
 * GetDevicesReceiver both call stopSession, which ends such a session.
 */
package app.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.SessionManager;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.cloud.ActivityCloudAccountsSettings;

public class DownloadStartReceiver extends BroadcastReceiver {
  public final ActivityCloudAccountsSettings settings;

  public DownloadStartReceiver(ActivityCloudAccountsSettings cloudAccountsSettings) {
    super();
    settings = cloudAccountsSettings;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    SessionManager.INSTANCE.startSessionWithFlag(R.string.downloadingNewData, settings.d(), "mDownloadStart", false);
  }
}
