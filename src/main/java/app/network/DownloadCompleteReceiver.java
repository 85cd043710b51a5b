/*
 * Broadcast receiver for a firmware download. It ignores broadcasts for any other download id.
 * When its own download completes, it unregisters itself, checks the status through
 * FirmwareUpdate, then compares the file's MD5 with the expected hash. A match shows a toast,
 * refreshes the listener's views and reports success to the callback. A mismatch deletes the file
 * and reports failure. Each listener and callback is used only when non-null.
 */
package app.network;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;

import java.io.File;
import java.io.IOException;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    private final FirmwareUpdate owner;

    public DownloadCompleteReceiver(FirmwareUpdate owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields 0, which is handled only if the stored download id is also 0.
        long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        if (referenceId != FirmwareUpdate.getDownloadId(owner)) {
            Log.v(DownloadCompleteReceiver.class.toString(), "Ingnoring unrelated download " + referenceId);
            return;
        }

        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // Unregistering first means this receiver handles at most one completion, whatever the
            // outcome below.
            context.unregisterReceiver(this);

            if (FirmwareUpdate.checkDownloadStatusOf(owner, referenceId, context)) {
                String computedHash = null;
                try {
                    // The path joins the app's external files directory, a "/" and the owner's
                    // relative file path.
                    computedHash = UpdateChecker.computeFileMd5(
                            context.getExternalFilesDir(null).getAbsolutePath() + "/" + FirmwareUpdate.getFilePath(owner)
                    );
                    // equals is called on the expected hash, so a null computedHash simply counts
                    // as a mismatch.
                    if (FirmwareUpdate.getHash(owner).equals(computedHash)) {
                        Toast.makeText(context, context.getString(R.string.file_download_sucessful), Toast.LENGTH_SHORT).show();
                        if (FirmwareUpdate.getListener(owner) != null) {
                            FirmwareUpdate.getListener(owner).refreshViews();
                        }
                        if (FirmwareUpdate.getCallback(owner) != null) {
                            FirmwareUpdate.getCallback(owner).onComplete(true, FirmwareUpdate.getDevice(owner));
                        }
                        Log.d(getClass().toString(), "FW sucessfully downloaded");
                    } else {
                        Toast.makeText(context, context.getString(R.string.file_dowload_error), Toast.LENGTH_SHORT).show();
                        // The corrupt file is removed from the same path that was hashed.
                        new File(context.getExternalFilesDir(null).getAbsolutePath() + "/" + FirmwareUpdate.getFilePath(owner)).delete();
                        if (FirmwareUpdate.getCallback(owner) != null) {
                            FirmwareUpdate.getCallback(owner).onComplete(false, FirmwareUpdate.getDevice(owner));
                        }
                        Log.d(getClass().toString(), "Error occurred while downloading file. MD5 doesn't match.");
                    }
                } catch (IOException e) {
                    // A read failure reaches neither the listener nor the callback; only the log
                    // records it.
                    e.printStackTrace();
                    Log.d(DownloadCompleteReceiver.class.toString(), "Error occurred while downloading file. Error while trying to read downloaded file.");
                }
            }
        }
    }
}
