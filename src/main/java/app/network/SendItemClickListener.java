/*
 * Dialog button handler that uploads the backup named itemName to the given device through the
 * upload dialog's loader, passing the dialog's n() value, and then dismisses the dialog.
 */
package app.network;

import android.content.DialogInterface;

import app.device.Device2;

public class SendItemClickListener implements DialogInterface.OnClickListener {

    public final ItemListAdapter.UploadListAdapter holder;
    public final String itemName;
    public final Device2 device;

    public SendItemClickListener(ItemListAdapter.UploadListAdapter holder, String itemName, Device2 device) {
        this.holder = holder;
        this.itemName = itemName;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ItemListAdapter.getLoader(holder.uploadDialog).uploadBackup(itemName, holder.uploadDialog.n(), device);
        dialog.dismiss();
    }
}
