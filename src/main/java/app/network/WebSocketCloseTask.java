/*
 * Shuts down, in the background, every WebSocket the service holds. It marks the service as
 * connecting, closes each client in its list plus the current one, and records the disconnected
 * state in both Preferences and SettingsTable. An exception on one client is caught inside the
 * loop, so the remaining clients still get closed.
 */
package app.network;

import android.os.AsyncTask;
import android.util.Log;

import app.database.SettingsTable;
import app.util.Preferences;
import cz.dratemex.ihcmarf.network.WebSocketService;

import java.util.Iterator;
import org.java_websocket.client.WebSocketClient;

public class WebSocketCloseTask extends AsyncTask<Void, Void, Void> {

    public final WebSocketService service;

    public WebSocketCloseTask(WebSocketService service) {
        super();
        this.service = service;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    @Override
    public Void doInBackground(Void... params) {
        // With connecting set, onClose in ServiceWebSocketClient and WebSocketReconnectListener
        // skip their non-401 reconnects while these sockets close.
        WebSocketService.setConnecting(this.service, true);
        Log.d(WebSocketCloseTask.class.toString(), "AsyncTask onDestroy");
        try {
            // An exception from the list itself, such as a null list, lands in the outer handler,
            // which skips straight to the final log.
            Iterator iterator = WebSocketService.getWebSockets(this.service).iterator();
            while (iterator.hasNext()) {
                WebSocketClient WS = (WebSocketClient) iterator.next();
                try {
                    if (WS != null) {
                        WS.close();
                        Preferences.INSTANCE.writeBoolean("IS_WEBSOCKET_CONNECTED", Boolean.valueOf(false));
                        SettingsTable.setBool("IS_WEBSOCKET_CONNECTED", Boolean.valueOf(false));
                    }
                    // The current socket is closed on every pass of the loop as well as once after
                    // it.
                    if (WebSocketService.getWebSocket(this.service) != null) {
                        WebSocketService.getWebSocket(this.service).close();
                        Preferences.INSTANCE.writeBoolean("IS_WEBSOCKET_CONNECTED", Boolean.valueOf(false));
                        SettingsTable.setBool("IS_WEBSOCKET_CONNECTED", Boolean.valueOf(false));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This covers an empty list, where the loop body never runs and the current socket
            // would otherwise stay open.
            if (WebSocketService.getWebSocket(this.service) != null) {
                WebSocketService.getWebSocket(this.service).close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(WebSocketCloseTask.class.toString(), "onDestroy");
        return null;
    }
}
