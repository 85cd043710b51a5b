/*
 * Turns an email-step broadcast into feedback on the login form. An intent with the "finalize"
 * extra shows a generic error toast. Any other intent shows an "email not sent" toast and takes
 * the form out of token mode.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;
import cz.dratemex.ihcmarf.common.Application;

public class EmailResultReceiver extends BroadcastReceiver{

    public final ActivityAppLoginForm loginForm;

    public EmailResultReceiver(ActivityAppLoginForm loginForm){
        this.loginForm = loginForm;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the presence of the "finalize" extra is checked; its value is never read.
		if (intent.hasExtra("finalize"))
		{
			Toast.makeText(Application.getInstance(), R.string.error, Toast.LENGTH_SHORT).show();
		}else{
            Toast.makeText(Application.getInstance(), R.string.emailNotSend, Toast.LENGTH_SHORT).show();
			ActivityAppLoginForm.setTokenMode(loginForm, false);
		}
	}
}
