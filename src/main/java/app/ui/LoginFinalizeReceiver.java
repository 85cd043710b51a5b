/*
 * Drives the login form's two-step email flow from broadcasts. Without the "finalize" extra, the
 * form reports the email as sent, switches to token mode and locks the username field. With the
 * extra, a signing-in session starts and the typed credentials are saved to preferences. A cloud
 * auth request is then started through CloudRPCProtocol, and the form returns to the normal login
 * layout. In both branches the form's layout is rebuilt last, after its mode flags change.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.CloudRPCProtocol;

import app.util.Preferences;
import app.util.SessionManager;

public class LoginFinalizeReceiver extends BroadcastReceiver{

    public final ActivityAppLoginForm loginForm;

	public LoginFinalizeReceiver(ActivityAppLoginForm loginForm){
	    this.loginForm = loginForm;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("finalize")) {
            SessionManager.INSTANCE.startSessionWithFlag(R.string.signingInDialog, loginForm.getSupportFragmentManager(), "login", false);
			
			// Credentials are saved as typed under CLOUD_USER and CLOUD_PASSWORD before the auth
			// service is started.
			Preferences.INSTANCE.writeString("CLOUD_USER", ActivityAppLoginForm.getUsernameField(loginForm).getText().toString());
			Preferences.INSTANCE.writeString("CLOUD_PASSWORD", ActivityAppLoginForm.getPasswordField(loginForm).getText().toString());

			loginForm.startService(new Intent(Application.getInstance(), CloudRPCProtocol.class)
                            .putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudRequestType.auth));

            ActivityAppLoginForm.setTokenMode(loginForm, false);
			loginForm.registerMode = false;
            loginForm.updateLayout();
		}else{
            Toast.makeText(Application.getInstance(), R.string.emailSend, Toast.LENGTH_SHORT).show();
            ActivityAppLoginForm.setTokenMode(loginForm, true);
            // TYPE_NULL gives the username field no input type, so no keyboard edits it while the
            // token is entered.
            ActivityAppLoginForm.getUsernameField(loginForm).setInputType(InputType.TYPE_NULL);
			loginForm.updateLayout();
		}
	}
}
