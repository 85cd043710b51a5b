/*
 * Click handler that dismisses the AlertDialog it was built with when the view it is attached to
 * is tapped.
 */
package app.ui;

import android.view.View;

import android.support.v7.app.AlertDialog;
import cz.dratemex.ihcmarf.activity.ActivityMain;

public class DismissDialogClickListener implements View.OnClickListener {
    public final ActivityMain main;
    public final AlertDialog dialog;

    public DismissDialogClickListener(ActivityMain main, AlertDialog dialog) {
        this.main = main;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
