/*
 * Broadcast receiver that closes the current SessionManager session, then starts the
 * CloudRPCProtocol service with getDevices under the INTENT_CLOUD_METHOD_REQUEST extra. The
 * settings activity it holds is not used.
 */
package app.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.SessionManager;

import cz.dratemex.ihcmarf.cloud.ActivityCloudAccountsSettings;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.CloudRPCProtocol;

public class GetDevicesReceiver extends BroadcastReceiver {
  public final ActivityCloudAccountsSettings settings;

  public GetDevicesReceiver(ActivityCloudAccountsSettings cloudAccountsSettings) {
    super();
    settings = cloudAccountsSettings;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    SessionManager.INSTANCE.stopSession();
    // The service is started through the application instance rather than the context handed to
    // onReceive.
    Application.getInstance().startService(new Intent(Application.getInstance(), CloudRPCProtocol.class).putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudRequestType.getDevices));
  }
}
