/*
 * Dialog button handler that only dismisses the dialog. The stored backup downloader is never used
 * in the click.
 */
package app.network;

import android.content.DialogInterface;

public class DialogDismissListener implements DialogInterface.OnClickListener {
    private final BackupDownloader owner;

    public DialogDismissListener(BackupDownloader owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
