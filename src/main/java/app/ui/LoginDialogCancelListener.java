/*
 * Dialog button handler that cancels its dialog; unlike dismiss, cancel also fires any cancel
 * listener set on that dialog.
 */
package app.ui;

import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;

public class LoginDialogCancelListener implements android.content.DialogInterface.OnClickListener {

    public final ActivityAppLoginForm form;

    public LoginDialogCancelListener(ActivityAppLoginForm a) {
        form = a;
    }

    @Override
    public void onClick(android.content.DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
