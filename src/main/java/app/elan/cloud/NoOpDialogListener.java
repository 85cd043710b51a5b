/*
 * Dialog button listener that holds an ActivityElan and performs no action of its own when a
 * button is clicked.
 */
package app.elan.cloud;

import android.content.DialogInterface;

import cz.dratemex.ihcmarf.elan.ActivityElan;

public class NoOpDialogListener implements DialogInterface.OnClickListener {
    public final ActivityElan activity;

    public NoOpDialogListener(ActivityElan activity){this.activity = activity;}
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
