/*
 * Starts RequestService from the download task's activity with requestType set to install and
 * fromElanList set to the string "0". Because the which argument is never read, every dialog
 * button routes here in the same way.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import cz.dratemex.ihcmarf.network.RequestService;

public class InstallConfirmListener implements DialogInterface.OnClickListener {
    public final FirmwareDownloadTask task;

    public InstallConfirmListener(FirmwareDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = this.task.activity;
        activity.startService(new Intent(activity, RequestService.class).putExtra("requestType", RequestService.RequestType.install).putExtra("fromElanList", "0"));
    }
}
