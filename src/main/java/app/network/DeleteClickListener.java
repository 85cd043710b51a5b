package app.network;

import android.content.DialogInterface;

public class DeleteClickListener implements DialogInterface.OnClickListener {
    public final DeleteButtonListener owner;

    public DeleteClickListener(DeleteButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UploadSettingsDialog.getLoader(owner.holder.uploadDialog).deleteFile(owner.itemName);
        UploadSettingsDialog.UploadListAdapter.getFilenames(owner.holder).remove(owner.itemName);
        UploadSettingsDialog.getUploadAdapter(owner.holder.uploadDialog).notifyDataSetChanged();
    }
}
