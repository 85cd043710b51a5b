/*
 * Dialog button handler for keeping cloud features. It stores dontUseCloudFeatures as false, marks
 * the cloud dialog as shown and then continues with the form's autoLogin.
 */
package app.ui;

import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;

public class LoginCloudDeclineListener implements android.content.DialogInterface.OnClickListener {

    public final ActivityAppLoginForm form;

    public LoginCloudDeclineListener(ActivityAppLoginForm a) {
        form = a;
    }

    @Override
    public void onClick(android.content.DialogInterface dialogInterface, int i) {
        Preferences.INSTANCE.writeBoolean(form.getString(R.string.dontUseCloudFeatures), false);
        Preferences.INSTANCE.writeBoolean(form.getString(R.string.wasCloudFeatureDialogShowed), true);
        // Login runs only after both preferences have been written.
        form.autoLogin();
    }
}
