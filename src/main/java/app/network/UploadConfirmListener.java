/*
 * Dialog button handler for confirming the upload. It asks the backup downloader to show its
 * device picker with the stored context and fragment manager, then dismisses the dialog.
 */
package app.network;

import android.content.Context;
import android.content.DialogInterface;

public class UploadConfirmListener implements DialogInterface.OnClickListener {
    private final BackupDownloader owner;
    private final Context context;
    private final android.support.v4.app.FragmentManager callback;

    public UploadConfirmListener(BackupDownloader owner, Context context, android.support.v4.app.FragmentManager callback) {
        this.owner = owner;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The picker is requested before the dismiss call.
        owner.showDevicePicker(context, callback);
        dialog.dismiss();
    }
}
