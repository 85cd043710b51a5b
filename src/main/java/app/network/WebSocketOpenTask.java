/*
 * Opens a websocket to the device whose ip equals the given host. First it sets the service's
 * connected flag. If the service already has a socket for that host that is open or connecting, it
 * leaves it alone; any other existing socket is closed and removed. It finds the device in the
 * service's list, sends its raw state as a Cookie and fixes its socket address when needed. It
 * then connects a new client, stores it as the service's current socket and in its list, and
 * records the result in both Preferences and SettingsTable.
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
import java.util.Map;
import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;

public class WebSocketOpenTask extends AsyncTask<Void, Void, Void> {

    public final WebSocketService service;
    public final String host;

    public WebSocketOpenTask(WebSocketService service, String host) {
        this.service = service;
        this.host = host;
    }

    @Override
    public Void doInBackground(Void... voids) {
        // This stays true unless the whole try block completes, and it then drives the false write
        // below.
        boolean error = true;

        // The flag is set before any lookup and is left set on every early return.
        WebSocketService.setConnectedFlag(service, true);

        int i = 0;
        WebSocketClient oldWebSocket = null;
        // i counts the sockets before the match, and it is a valid index for remove only because
        // the loop breaks on the match.
        for (WebSocketClient s : WebSocketService.getWebSockets(service)) {

            if (s.getURI() != null && s.getURI().getHost() != null && s.getURI().getHost().equalsIgnoreCase(host)) {

                oldWebSocket = s;
                break;
            }
            i++;
        }

        if (oldWebSocket != null) {

            // A socket that is open or still connecting is kept, and no new one is made.
            if (oldWebSocket.isOpen() || oldWebSocket.getReadyState() == WebSocket.READYSTATE.CONNECTING)
                return null;
            else {
                // 1001 is the RFC 6455 "going away" close code.
                oldWebSocket.close(1001, "forced close");
                WebSocketService.getWebSockets(service).remove(i);
            }
        }

        Device2 device = null;
        for (Device2 d : WebSocketService.getElanList(service))
            if (d.ip.equalsIgnoreCase(host)) {
                device = d;
                break;
            }

        // When no device matches, nothing is opened, the stored flags are untouched and the open
        // count is not advanced.
        if (device == null)
            return null;

        Log.d(WebSocketOpenTask.class.toString(), "websocketinit: " + device.userName);

        Log.d(WebSocketOpenTask.class.toString(), "OPEN_SPECIFIC_WEBSOCKET() - CALLING OPEN");

        try {
            String byteauth = device.hardwareVersion + ":" + device.firmwareVersion;
            byteauth = Base64.encodeToString(byteauth.getBytes(), Base64.DEFAULT).replace("\n", "");

            Map<String, String> hdrs = new HashMap<>();
            // The device's raw state goes to the server as the Cookie header.
            hdrs.put("Cookie", device.rawState);

            // rebuild the socket address when it is missing or points to another host
            if ((!TextUtils.isEmpty(device.userName) && !device.userName.contains(device.ip)) || TextUtils.isEmpty(device.userName)) {
                // The result is stored back in device.userName, so a later open reuses it as long
                // as it still contains the ip.
                device.userName = "ws://" + device.ip + ":" + device.port + "/api/ws";
            }

            WebSocketService.setWebSocket(service, new ServiceWebSocketClient(this, new URI(device.userName), new Draft_6455(), hdrs, 10_000));
            // java_websocket counts this in seconds, so a lost connection is detected after 1200
            // seconds, or 20 minutes.
            WebSocketService.getWebSocket(service).setConnectionLostTimeout(1200);
            // connect starts the handshake on its own thread and returns, so the true flags below
            // mean an attempt was started, not that the handshake finished.
            WebSocketService.getWebSocket(service).connect();
            Preferences.INSTANCE.writeBoolean("IS_WEBSOCKET_CONNECTED", true);
            SettingsTable.setBool("IS_WEBSOCKET_CONNECTED", true);
            WebSocketService.getWebSockets(service).add(WebSocketService.getWebSocket(service));
            Log.d(getClass().toString(), "OPEN_SPECIFIC_WEBSOCKET() - OPENED");
            error = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The counter moves on both success and failure, but not on the early returns above.
        WebSocketService.nextOpenCount(service);

        if (error) {
            Preferences.INSTANCE.writeBoolean("IS_WEBSOCKET_CONNECTED", false);
            SettingsTable.setBool("IS_WEBSOCKET_CONNECTED", false);
        }

        return null;
    }
}
