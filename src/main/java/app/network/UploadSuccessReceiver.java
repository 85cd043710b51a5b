/*
 * Broadcast receiver that completes an upload. Only while the owner reports its receivers as
 * registered does it unregister them, show a success toast and stop the session.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;

public class UploadSuccessReceiver extends BroadcastReceiver {
    private final BackupDownloader owner;

    public UploadSuccessReceiver(BackupDownloader owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The upload listeners set this flag, so a broadcast that arrives before either of them
        // runs is ignored.
        if (BackupDownloader.isReceiversRegistered(owner)) {
            BackupDownloader.unregisterReceiversOf(owner);
            Toast.makeText(context, context.getString(R.string.upload_succesfull), Toast.LENGTH_LONG).show();
            SessionManager.INSTANCE.stopSession();
        }
    }
}
