/*
 * Reacts to a successful cloud login by showing a toast, disabling detectors unless the form was
 * opened from the guide, and starting CloudRPCProtocol as a service with a getDevices request. The
 * session is then stopped.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.CloudRPCProtocol;

public class CloudLoginSuccessReceiver extends BroadcastReceiver {

    public final ActivityAppLoginForm form;

    public CloudLoginSuccessReceiver(ActivityAppLoginForm form) {
        this.form = form;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Toast.makeText(Application.getInstance(), R.string.cloudLoginSuccess, Toast.LENGTH_SHORT).show();
        // When the login comes from the guide flow, the detectors are left as they are.
        if (!ActivityAppLoginForm.isFromGuide(form)) {
            Application.getInstance().disableDetectors();
        }

        // The request type goes in the "INTENT_CLOUD_METHOD_REQUEST" extra, the same key
        // ResetPasswordDialogListener uses for its resetPassword request.
        Application.getInstance().startService(
            new Intent(Application.getInstance(), CloudRPCProtocol.class)
                .putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudRequestType.getDevices)
        );
        SessionManager.INSTANCE.stopSession();
    }

}
