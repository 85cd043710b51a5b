/*
 * Broadcast receiver that shows the logout-success toast only while the login form's signingOut
 * flag is set. It then clears the flag, so a repeated broadcast, or one that arrives without a
 * sign-out in progress, shows nothing.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;
import cz.dratemex.ihcmarf.common.Application;

public class LogoutSuccessReceiver extends BroadcastReceiver {
    public final ActivityAppLoginForm loginForm;

    public LogoutSuccessReceiver(ActivityAppLoginForm form) {
        loginForm = form;
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        if (loginForm.signingOut) {
            Toast.makeText(Application.getInstance(), R.string.cloudLogoutSuccess, Toast.LENGTH_SHORT).show();
            loginForm.signingOut = false;
        }
    }
}
