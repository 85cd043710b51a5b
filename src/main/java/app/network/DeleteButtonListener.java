package app.network;

import android.view.View;

import cz.dratemex.ihc_mairf_cloud.R;

public class DeleteButtonListener implements View.OnClickListener {
    public final UploadSettingsDialog.UploadListAdapter holder;

    public final String itemName;

    public DeleteButtonListener(UploadSettingsDialog.UploadListAdapter holder, String itemName) {
        this.holder = holder;
        this.itemName = itemName;
    }

    @Override
    public void onClick(View v) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(UploadSettingsDialog
                .UploadListAdapter.getInflater(holder).getContext(), R.style.MaterialDialog);
        builder.b(UploadSettingsDialog.UploadListAdapter
                .getInflater(holder).getContext().getString(R.string.upload_delete_title));
        builder.a(UploadSettingsDialog.UploadListAdapter
                .getInflater(holder).getContext().getString(R.string.upload_delete_message, itemName));
        builder.c(UploadSettingsDialog.UploadListAdapter
                .getInflater(holder).getContext().getString(R.string.delete), new DeleteClickListener(this));
        builder.a(android.R.string.cancel, new CancelClickListener(this));
        builder.c();
    }
}
