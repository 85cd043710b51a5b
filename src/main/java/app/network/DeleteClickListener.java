/*
 * When deletion is confirmed, deletes the backup file named itemName through the dialog's loader,
 * removes the name from the holder's filenames and makes the upload adapter redraw the list.
 */
package app.network;

import android.content.DialogInterface;

public class DeleteClickListener implements DialogInterface.OnClickListener {
    public final DeleteButtonListener owner;

    public DeleteClickListener(DeleteButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ItemListAdapter.getLoader(owner.holder.uploadDialog).deleteBackupFile(owner.itemName);
        owner.holder.filenames.remove(owner.itemName);
        owner.holder.uploadDialog.uploadAdapter.notifyDataSetChanged();
    }
}
