/*
 * Background task that closes the service's cloud WebSocket off the main thread and then records
 * in preferences that the cloud link is down.
 */
package app.network;

import android.os.AsyncTask;
import android.util.Log;

import app.util.Preferences;
import cz.dratemex.ihcmarf.network.CloudWebSocketService;

public class CloudDisconnectTask extends AsyncTask<Void, Void, Void> {

    private final CloudWebSocketService service;

     public CloudDisconnectTask(CloudWebSocketService service) {
         this.service = service;
     }

    @Override
    protected Void doInBackground(Void... params) {
        // onClose in CloudWebSocketClient schedules a reconnect only when isConnected is false, so
        // this flag is set before the close begins.
        CloudWebSocketService.setConnected(service, true);
        try {
            if (CloudWebSocketService.getWebSocket(service) != null) {
                // closeBlocking waits for the close to finish. Any exception is only printed, and
                // the preference write below still runs.
                CloudWebSocketService.getWebSocket(service).closeBlocking();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(CloudDisconnectTask.class.toString(), "onDestroy");
        Preferences.INSTANCE.writeBoolean("IS_CLOUD_WEBSOCKET_CONNECTED", false);
        return null;
    }
}
