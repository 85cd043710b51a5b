/*
 * Broadcast receiver for a general cloud login failure: it shows the login-failed toast, stops the
 * SessionManager session and sets the settings activity's loading flag to false. Unlike
 * LoginBadCredentialsReceiver, it leaves the stored password in place.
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

public class LoginFailedReceiver extends BroadcastReceiver {
  public final ActivityCloudAccountsSettings settings;

  public LoginFailedReceiver(ActivityCloudAccountsSettings cloudAccountsSettings) {
    super();
    settings = cloudAccountsSettings;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Toast.makeText(Application.getInstance(), R.string.cloudLoginFailed, Toast.LENGTH_SHORT).show();
    SessionManager.INSTANCE.stopSession();
    settings.loading = false;
  }
}
