/*
 * Dialog confirm handler on the app-update screen. It starts the firmware check only when the
 * activity's unreachable flag is true; otherwise the click has no effect here.
 */
package app.ui;

import android.content.DialogInterface;

import cz.dratemex.ihcmarf.activity.ActivityAppUpdate;

public class UpdateConfirmListener implements DialogInterface.OnClickListener {
    public final ActivityAppUpdate activity;

    public UpdateConfirmListener(ActivityAppUpdate activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (ActivityAppUpdate.isUnreachable(this.activity)) {
            this.activity.startFwCheck();
        }
    }
}
