package app.network;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {

    public final UploadSettingsDialog.UploadListAdapter holder;

    public DismissClickListener(UploadSettingsDialog.UploadListAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
