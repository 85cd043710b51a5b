/*
 * Volley error callback for the backup upload. It takes the same steps as the success listener: it
 * marks the owner's receivers as registered, logs the failure, and starts the owner's timeout.
 */
package app.network;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class BackupUploadErrorListener implements Response.ErrorListener {
    private final BackupDownloader owner;

    public BackupUploadErrorListener(BackupDownloader owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Setting the flag first lets UploadSuccessReceiver act, because it ignores broadcasts
        // while isReceiversRegistered is false.
        BackupDownloader.setReceiversRegistered(owner, true);
        Log.d(BackupUploadErrorListener.class.toString(), "eLAN backup upload failed");
        BackupDownloader.scheduleTimeoutOf(owner);
    }
}
