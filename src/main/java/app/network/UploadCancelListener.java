/*
 * Dialog button handler for declining the upload. It reports success to the owner's callback, if
 * one is set, without uploading, and does not dismiss the dialog.
 */
package app.network;

import android.content.DialogInterface;

public class UploadCancelListener implements DialogInterface.OnClickListener {
    private final BackupDownloader owner;

    public UploadCancelListener(BackupDownloader owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.callback != null) {
            owner.callback.onSuccess();
        }
    }
}
