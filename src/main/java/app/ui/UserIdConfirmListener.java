/*
 * Click handler for the user-identifier dialog in advanced settings. An empty field shows the
 * uidError toast and leaves the dialog open. Otherwise the text is saved under the
 * setUserIdentifier preference key, the application's user update runs and the dialog closes.
 */
package app.ui;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAdvancedSettings;
import cz.dratemex.ihcmarf.common.Application;

public class UserIdConfirmListener implements View.OnClickListener {

    public final EditText text;
    public final Dialog dialog;
    public final ActivityAdvancedSettings settings;

    public UserIdConfirmListener(ActivityAdvancedSettings as, EditText t, Dialog d) {
        settings = as;
        text = t;
        dialog = d;
    }

    @Override
    public void onClick(View view) {
        // isEmpty treats null and zero length as empty, so text made only of spaces passes and is
        // saved.
        if (TextUtils.isEmpty(text.getText())) {
            Toast.makeText(settings, R.string.uidError, Toast.LENGTH_SHORT).show();
        } else {
            Preferences.INSTANCE.writeString(settings.getString(R.string.setUserIdentifier), text.getText().toString());

            Application.updateCrashlyticsUser();

            dialog.dismiss();
        }

    }
}
