package app.network;

import android.content.Context;
import android.content.DialogInterface;

public class UploadConfirmListener implements DialogInterface.OnClickListener {
    private final BackupDownloader owner;
    private final Context context;
    private final a.b.f.a.r callback;

    public UploadConfirmListener(BackupDownloader owner, Context context, a.b.f.a.r callback) {
        this.owner = owner;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BackupDownloader.showDevicePickerOf(owner, context, callback);
        dialog.dismiss();
    }
}
