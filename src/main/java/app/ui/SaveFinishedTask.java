/*
 * Runnable run when a save completes: it logs the end, starts WebSocketService from the sync
 * task's settings activity, stops the SessionManager session and shows a short success toast.
 */
package app.ui;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.network.WebSocketService;

public class SaveFinishedTask implements Runnable {
    public final  ServerSyncTask syncTask;


    public  SaveFinishedTask(ServerSyncTask field) {

        syncTask = field;

    }

    @Override
    public void run() {
        // Logged at error level, so it stays visible when lower log levels are filtered out.
        Log.e(SaveFinishedTask.class.toString(), "SAVE END");
        syncTask.settings.startService(new Intent(syncTask.settings, WebSocketService.class));
        SessionManager.INSTANCE.stopSession();
        Toast.makeText(syncTask.settings, R.string.resaveSuccessful, Toast.LENGTH_SHORT).show();
    }
}
