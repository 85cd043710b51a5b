/*
 * Finishes a device save. It starts the websocket service, asks RequestService for a fresh device
 * list, stops the session and shows a toast with the outcome. The settings activity is reached
 * through the DeviceSyncTask's owner.
 */
package app.ui;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.WebSocketService;

import app.util.SessionManager;

public class SaveEndRunnable implements Runnable {

    public final DeviceSyncTask owner;

    public SaveEndRunnable(DeviceSyncTask owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        Log.e(SaveEndRunnable.class.toString(), "SAVE END");
        owner.owner.settings.startService(new Intent(owner.owner.settings, WebSocketService.class));
        owner.owner.settings.startService(new Intent(owner.owner.settings, RequestService.class).putExtra("requestType", RequestService.RequestType.devices));
        SessionManager.INSTANCE.stopSession();

        // A retryCount above 0 selects the resave-successful message; 0 or below selects the
        // devices-are-correct message.
        if (owner.owner.settings.retryCount > 0) {
            Toast.makeText(owner.owner.settings, R.string.resaveSuccessful, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(owner.owner.settings, R.string.devicesAreCorrect, Toast.LENGTH_SHORT).show();
        }
    }
}
