/*
 * Volley success callback for the backup upload. It ignores the response body, marks the owner's
 * receivers as registered, and then schedules the owner's timeout.
 */
package app.network;

import android.util.Log;

import com.android.volley.Response;

public class BackupUploadSuccessListener implements Response.Listener<String> {
    private final BackupDownloader owner;

    public BackupUploadSuccessListener(BackupDownloader owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String response) {
        BackupDownloader.setReceiversRegistered(owner, true);
        Log.d(BackupUploadSuccessListener.class.toString(), "eLAN backup successfully uploaded");
        BackupDownloader.scheduleTimeoutOf(owner);
    }
}
