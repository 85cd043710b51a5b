/*
 * View click listener that dismisses the AlertDialog it was built with. It closes that dialog
 * whenever the view it is attached to is clicked.
 */
package app.ui;

import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

import android.support.v7.app.AlertDialog;

public class DismissClickListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final ActivityMainTablet tablet;

    public DismissClickListener(ActivityMainTablet tablet, AlertDialog dialog) {
        this.tablet = tablet;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
