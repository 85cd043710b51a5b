/*
 * Handles a rejected cloud login. It shows a toast, blanks the saved password under the
 * "CLOUD_PASSWORD" key, refreshes the login form, empties its password field and stops the
 * session.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.util.Preferences;
import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;
import cz.dratemex.ihcmarf.common.Application;

public class CloudLoginBadCredentialsReceiver extends BroadcastReceiver {

    public final ActivityAppLoginForm form;

    public CloudLoginBadCredentialsReceiver(ActivityAppLoginForm form) {
        this.form = form;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(Application.getInstance(), R.string.cloudLoginBadCredentials, Toast.LENGTH_SHORT).show();
        Preferences.INSTANCE.writeString("CLOUD_PASSWORD", "");
        form.updateLayout();
        ActivityAppLoginForm.getPasswordField(form).setText("");
        // The session is stopped here just as on the success path in CloudLoginSuccessReceiver, so
        // both login outcomes end it.
        SessionManager.INSTANCE.stopSession();
    }

}
