/*
 * Broadcast receiver for rejected cloud credentials: it shows the bad-credentials toast,
 * overwrites the stored CLOUD_PASSWORD with an empty string, stops the session and sets the
 * settings activity's loading flag to false.
 */
package app.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.util.Preferences;
import app.util.SessionManager;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.cloud.ActivityCloudAccountsSettings;
import cz.dratemex.ihcmarf.common.Application;

public class LoginBadCredentialsReceiver extends BroadcastReceiver {
  public final ActivityCloudAccountsSettings settings;

  public LoginBadCredentialsReceiver(ActivityCloudAccountsSettings cloudAccountsSettings) {
    super();
    settings = cloudAccountsSettings;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Toast.makeText(Application.getInstance(), R.string.cloudLoginBadCredentials, Toast.LENGTH_SHORT).show();
    // Only the password is blanked; CLOUD_AUTHKEY and any other stored values are not touched
    // here.
    Preferences.INSTANCE.writeString("CLOUD_PASSWORD", "");
    SessionManager.INSTANCE.stopSession();
    settings.loading = false;
  }
}
