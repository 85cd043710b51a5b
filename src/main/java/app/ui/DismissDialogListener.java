/*
 * Click handler that closes the dialog it was built with.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityAdvancedSettings;

public class DismissDialogListener implements View.OnClickListener {

    public final Dialog dialog;
    public final ActivityAdvancedSettings settings;

    public DismissDialogListener(ActivityAdvancedSettings as, Dialog dlg) {
        settings = as;
        dialog = dlg;
    }

    @Override
    public void onClick(View view) {
        // dismiss is used rather than cancel, so any cancel listener set on the dialog is not
        // invoked.
        dialog.dismiss();

    }
}
