/*
 * Dialog button listener that starts a contacts sync. It builds a non-cancelable AppCompatDialog
 * with the custom progress layout on the SIP preferences activity, hands it to a new
 * ContactsSyncTask and runs the task with no arguments.
 */
package app.ui;

import android.content.DialogInterface;

import app.valvavan.ContactsSyncTask;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivitySipPreferences;

public class ProgressDialogClickListener implements DialogInterface.OnClickListener {
    public final  ActivitySipPreferences preferences;


    public  ProgressDialogClickListener(ActivitySipPreferences field) {

        preferences = field;

    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        android.support.v7.app.AppCompatDialog progress = new android.support.v7.app.AppCompatDialog(preferences);
        // Non-cancelable, so back presses and outside taps cannot dismiss it; the dialog goes to
        // the task rather than being shown here.
        progress.setCancelable(false);
        progress.setContentView(R.layout.custom_progress_dialog);
        ContactsSyncTask task = new ContactsSyncTask(progress, null);
        task.execute(new String[0]);
    }
}
