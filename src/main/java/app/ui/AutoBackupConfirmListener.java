/*
 * Handles the confirm button of the auto-backup dialog for any button index: it installs a new
 * BackupDownloader on the settings activity, attaches a PendingActionCallback pointing back at
 * this listener, then starts a download for the chosen device.
 */
package app.ui;

import android.content.DialogInterface;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

import app.device.Device2;
import app.network.BackupDownloader;

public class AutoBackupConfirmListener implements DialogInterface.OnClickListener {

    public final AutoBackupInfoListener parent;
    public final Device2 info;

    public AutoBackupConfirmListener(AutoBackupInfoListener parent, Device2 info) {
        this.parent = parent;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The downloader is replaced first, so both getUpdateIntents calls below reach this new
        // instance and the callback is set before the download begins.
        ActivityOthersSettings.setUpdateIntents(parent.settings, new BackupDownloader());
        ActivityOthersSettings.getUpdateIntents(parent.settings)
                .setCallback(new PendingActionCallback(this));
        ActivityOthersSettings.getUpdateIntents(parent.settings)
                .downloadForDevice(this.info, parent.settings, parent.settings.d());
    }

}
