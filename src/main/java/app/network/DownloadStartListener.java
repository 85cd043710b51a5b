/*
 * Dialog button handler that starts the firmware download for its owner, using the context
 * captured at construction. It does not dismiss the dialog.
 */
package app.network;

import android.content.Context;
import android.content.DialogInterface;

public class DownloadStartListener implements DialogInterface.OnClickListener {
    private final FirmwareUpdate owner;
    private final Context context;

    public DownloadStartListener(FirmwareUpdate owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FirmwareUpdate.downloadFor(owner, context);
    }
}
