/*
 * Click listener that dismisses the Dialog passed to its constructor, whatever view was clicked.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityAdvancedSettings;

/**
 * Dismisses the supplied dialog when the view is clicked.
 */
public class DismissClickListener2 implements View.OnClickListener{
    public final ActivityAdvancedSettings activity;
    public final Dialog dialog;

    public DismissClickListener2(ActivityAdvancedSettings activityAdvancedSettings, Dialog logDialog) {
        this.activity = activityAdvancedSettings;
        this.dialog = logDialog;
    }

    @Override
    public void onClick(View v) {
        // Acts on the dialog held since construction, not on anything derived from the clicked
        // view v.
        this.dialog.dismiss();
    }
}
