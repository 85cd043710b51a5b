/*
 * Broadcast receiver for a failed cloud login. It shows a short failure toast through the
 * application instance, has the login form update its layout, and then stops the current
 * SessionManager session. None of the intent's contents are read.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;
import cz.dratemex.ihcmarf.common.Application;
import app.util.SessionManager;

public class LoginFailedReceiver extends BroadcastReceiver {
    public final ActivityAppLoginForm loginForm;

    public LoginFailedReceiver(ActivityAppLoginForm form) {
        loginForm = form;
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        Toast.makeText(Application.getInstance(), R.string.cloudLoginFailed, Toast.LENGTH_SHORT).show();
        loginForm.updateLayout();
        SessionManager.INSTANCE.stopSession();
    }
}
