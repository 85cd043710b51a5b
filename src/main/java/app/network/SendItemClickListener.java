package app.network;

import android.content.DialogInterface;

import app.device.Device2;

public class SendItemClickListener implements DialogInterface.OnClickListener {

    public final UploadSettingsDialog.UploadListAdapter holder;
    public final String itemName;
    public final Device2 device;

    public SendItemClickListener(UploadSettingsDialog.UploadListAdapter holder, String itemName, Device2 device) {
        this.holder = holder;
        this.itemName = itemName;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UploadSettingsDialog.getLoader(holder.uploadDialog).uploadFile(itemName, holder.uploadDialog.n(), device);
        dialog.dismiss();
    }
}
