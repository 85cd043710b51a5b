/*
 * Continues a pending firmware selection after a backup download. On success it calls
 * selectFirmware with the parent's items and the listener's info. On failure it does nothing, so
 * the selection is not made.
 */
package app.ui;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

import app.network.BackupDownloader;

public class PendingActionCallback implements BackupDownloader.DownloadCallback {
    public final AutoBackupConfirmListener state;

    public PendingActionCallback(AutoBackupConfirmListener listener) {
        state = listener;
    }

    @Override
    public void onSuccess() {
        state.parent.settings.selectFirmware(state.parent.items, state.info);
    }

    @Override
    public void onFailure() {
    }
}
