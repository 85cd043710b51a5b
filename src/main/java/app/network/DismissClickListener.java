/*
 * Dialog button handler for the upload list that only dismisses the dialog it is attached to.
 */
package app.network;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {

    public final ItemListAdapter.UploadListAdapter holder;

    public DismissClickListener(ItemListAdapter.UploadListAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
