/*
 * Dialog button handler that starts a password reset. It puts the login form into reset mode,
 * clears the password, checks that the username field holds an e-mail address, and then starts
 * CloudRPCProtocol with a resetPassword request carrying that address.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.CloudRPCProtocol;

public class ResetPasswordDialogListener implements DialogInterface.OnClickListener {
    public final ActivityAppLoginForm form;

    public ResetPasswordDialogListener(ActivityAppLoginForm form) {
        this.form = form;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reset mode and the cleared password stay set even when a check below fails and returns
        // early with a toast.
        form.passwordResetMode = true;
        ActivityAppLoginForm.getPasswordField(form).setText("");
        if (TextUtils.isEmpty(ActivityAppLoginForm.getUsernameField(form).getText())) {
            Toast.makeText(Application.getInstance(), form.getString(R.string.fillEmail), Toast.LENGTH_SHORT).show();
            return;
        }
        // matches() tests the whole text against Patterns.EMAIL_ADDRESS, so leading or trailing
        // spaces make an otherwise valid address fail.
        if (!Patterns.EMAIL_ADDRESS.matcher(ActivityAppLoginForm.getUsernameField(form).getText().toString()).matches()) {
            Toast.makeText(Application.getInstance(), form.getString(R.string.wrongEmail), Toast.LENGTH_SHORT).show();
            return;
        }
        form.startService(
                new Intent(Application.getInstance(), CloudRPCProtocol.class)
                        .putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudRequestType.resetPassword)
                        .putExtra("INTENT_CLOUD_REGISTRATION_MAIL", ActivityAppLoginForm.getUsernameField(form).getText().toString())
        );
        // On the early-return paths updateLayout is not called; the layout is refreshed only after
        // the request has started.
        form.updateLayout();
    }

}
