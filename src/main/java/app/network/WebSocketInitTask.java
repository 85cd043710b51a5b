/*
 * Opens a WebSocket, in the background, for each device marked connected in the service's Elan
 * list. Each device gets a CloudWebSocketClient2 that sends its rawState as the Cookie header; the
 * client becomes the service's current socket and is added to the socket list once connect() is
 * called. If the list already contains the client and that entry is closed, the entry is replaced.
 * If any device throws, the connected flags in Preferences and SettingsTable are cleared after the
 * loop.
 */
package app.network;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.database.SettingsTable;
import app.device.Device2;
import app.util.Preferences;
import cz.dratemex.ihcmarf.network.WebSocketService;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;

public class WebSocketInitTask extends AsyncTask<Void, Void, Void> {

    public final WebSocketService service;

    public WebSocketInitTask(WebSocketService service) {
        super();
        this.service = service;
    }

    @Override
    public Void doInBackground(Void... params) {
        // The flag is raised before any device is tried and is not lowered here on failure.
        WebSocketService.setConnectedFlag(this.service, true);
        Iterator it = WebSocketService.getElanList(this.service).iterator();
        // isOk turns true when a device throws, so it serves as the failure flag checked after the
        // loop.
        Boolean isOk = Boolean.valueOf(false);
        while (it.hasNext()) {
            Device2 deviceItem = (Device2) it.next();
            // Devices not marked connected are skipped and do not count toward nextOpenCount.
            if (deviceItem.connected) {
                Log.d(WebSocketInitTask.class.toString(), "websocketinit: " + deviceItem.userName);
                try {
                    Map<String, String> headers = new HashMap<>();
                    // the encoded credentials are not used any further
                    Base64.encodeToString((deviceItem.hardwareVersion + ":" + deviceItem.firmwareVersion).getBytes(), 0).replace("\n", "");
                    headers.put("Cookie", deviceItem.rawState);
                    if (TextUtils.isEmpty(deviceItem.userName) || !deviceItem.userName.contains(deviceItem.ip)) {
                        deviceItem.userName = "ws://" + deviceItem.ip + ':' + deviceItem.port + "/api/ws";
                    }
                    WebSocketService.setWebSocket(this.service, new CloudWebSocketClient2(this, new URI(deviceItem.userName), new Draft_6455(), headers, 10000));
                    // java_websocket takes this value in seconds, so the lost-connection check
                    // runs on a 1200 s (20 minute) interval.
                    WebSocketService.getWebSocket(this.service).setConnectionLostTimeout(1200);
                    if (WebSocketService.getWebSockets(this.service).contains(WebSocketService.getWebSocket(this.service))) {
                        // A listed entry is replaced only when closed: it is closed with code
                        // 1001, removed, and the new client connects and is appended. An open
                        // entry is left as it is, and nothing connects.
                        if (((WebSocketClient) WebSocketService.getWebSockets(this.service).get(WebSocketService.getWebSockets(this.service).indexOf(WebSocketService.getWebSocket(this.service)))).isClosed()) {
                            WebSocketService.getWebSocket(this.service).close(1001, "forced close");
                            WebSocketService.getWebSockets(this.service).remove(WebSocketService.getWebSockets(this.service).indexOf(WebSocketService.getWebSocket(this.service)));
                            WebSocketService.getWebSocket(this.service).connect();
                            // connect() starts the handshake without waiting for it, so the flag
                            // is set before onOpen has run.
                            Preferences.INSTANCE.writeBoolean("IS_WEBSOCKET_CONNECTED", Boolean.valueOf(true));
                            SettingsTable.setBool("IS_WEBSOCKET_CONNECTED", Boolean.valueOf(true));
                            WebSocketService.getWebSockets(this.service).add(WebSocketService.getWebSocket(this.service));
                        }
                    } else {
                        WebSocketService.getWebSocket(this.service).connect();
                        Preferences.INSTANCE.writeBoolean("IS_WEBSOCKET_CONNECTED", Boolean.valueOf(true));
                        SettingsTable.setBool("IS_WEBSOCKET_CONNECTED", Boolean.valueOf(true));
                        WebSocketService.getWebSockets(this.service).add(WebSocketService.getWebSocket(this.service));
                    }
                } catch (Exception e) {
                    // Any exception, such as URISyntaxException from a malformed userName, marks
                    // the run as failed while the other devices still get their turn.
                    isOk = Boolean.valueOf(true);
                    e.printStackTrace();
                }
                // Counted once per connected device, whether or not its socket opened.
                WebSocketService.nextOpenCount(this.service);
            }
        }
        // A single failing device clears both flags, even when other devices connected.
        if (isOk.booleanValue()) {
            Preferences.INSTANCE.writeBoolean("IS_WEBSOCKET_CONNECTED", Boolean.valueOf(false));
            SettingsTable.setBool("IS_WEBSOCKET_CONNECTED", Boolean.valueOf(false));
        }
        return null;
    }
}
