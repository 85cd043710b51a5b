/*
 * Dialog click listener for the SIP preferences screen. It takes no action for any button and only
 * holds a reference to the activity.
 */
package app.ui;

import android.content.DialogInterface;

import cz.dratemex.ihcmarf.activity.ActivitySipPreferences;

public class NoopSipDialogListener implements DialogInterface.OnClickListener {

    public final ActivitySipPreferences activity;

    public NoopSipDialogListener(ActivitySipPreferences activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
