/*
 * Runnable for the failed upload path. It unregisters the owner's receivers, shows a long failure
 * toast using the owner's context, and stops the current session.
 */
package app.network;

import android.widget.Toast;

import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;

public class UploadFailureRunnable implements Runnable {
    private final BackupDownloader owner;

    public UploadFailureRunnable(BackupDownloader owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        BackupDownloader.unregisterReceiversOf(owner);
        Toast.makeText(
                owner.context,
                owner.context.getString(R.string.upload_unsuccesfull),
                Toast.LENGTH_LONG).
                show();
        SessionManager.INSTANCE.stopSession();
    }
}
