/*
 * Click handler for an upload-list row that asks for confirmation in a MaterialDialog naming
 * itemName. The delete button goes to DeleteClickListener and the cancel button to
 * CancelClickListener; each receives this listener so it can reach the holder and the item name.
 */
package app.network;

import android.view.View;

import cz.dratemex.ihc_mairf_cloud.R;

public class DeleteButtonListener implements View.OnClickListener {
    public final ItemListAdapter.UploadListAdapter holder;

    public final String itemName;

    public DeleteButtonListener(ItemListAdapter.UploadListAdapter holder, String itemName) {
        this.holder = holder;
        this.itemName = itemName;
    }

    @Override
    public void onClick(View v) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(holder.inflater.getContext(), R.style.MaterialDialog);
        builder.b(holder.inflater.getContext().getString(R.string.upload_delete_title));
        builder.a(holder.inflater.getContext().getString(R.string.upload_delete_message, itemName));
        builder.c(holder.inflater.getContext().getString(R.string.delete), new DeleteClickListener(this));
        builder.a(android.R.string.cancel, new CancelClickListener(this));
        builder.c();
    }
}
