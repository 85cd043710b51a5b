/*
 * Dialog button handler that dismisses the dialog and, when the firmware update has a callback,
 * reports a failed result for the given device.
 */
package app.network;

import android.content.DialogInterface;

import app.device.Device2;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final FirmwareUpdate owner;
    private final Device2 device;

    public DeleteConfirmListener(FirmwareUpdate owner, Device2 device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (FirmwareUpdate.getCallback(owner) != null) {
            FirmwareUpdate.getCallback(owner).onComplete(false, device);
        }
    }
}
