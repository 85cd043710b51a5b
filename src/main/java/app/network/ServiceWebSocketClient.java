/*
 * WebSocket client whose side effects all go through the owning WebSocketOpenTask's service. An
 * open broadcasts a connected state and resets the retry count. Text messages are routed by
 * content: cloud status, JSON device state, backup results, or URLs that start RequestService with
 * a type chosen from the path. A close broadcasts a disconnected state and clears the stored
 * flags. If the reason mentions 401, it logs in again before reconnecting; otherwise it reconnects
 * directly unless a connection attempt is already under way.
 */
package app.network;

import android.content.Intent;
import android.util.Log;
import android.webkit.URLUtil;

import app.database.DeviceTable;
import app.database.SettingsTable;
import app.elan.cloud.AddElanFragment;
import app.util.Preferences;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.WebSocketService;

import java.net.URI;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public class ServiceWebSocketClient extends WebSocketClient {
    public final WebSocketOpenTask owner;

    public ServiceWebSocketClient(WebSocketOpenTask owner, URI uri, Draft draft, Map<String, String> addHeaders, int connectTimeout) {
        super(uri, draft, addHeaders, connectTimeout);
        this.owner = owner;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        Log.d(ServiceWebSocketClient.class.toString(), "--open");
        // The extra key is spelled Conected, and receivers must read it with exactly that
        // spelling.
        this.owner.service.sendBroadcast(new Intent(this.owner.service.getPackageName() + "ELAN_CONNECTION_CHANGED").putExtra("Conected", true));
        WebSocketService.setRetryCount(this.owner.service, 0);
    }

    @Override
    public void onWebsocketPing(WebSocket conn, Framedata message) {
        // Only logs, then keeps the library's default ping handling; the pong override below works
        // the same way.
        Log.d("WS", "onWebsocketPing");
        super.onWebsocketPing(conn, message);
    }

    @Override
    public void onWebsocketPong(WebSocket conn, Framedata message) {
        Log.d("WS", "onWebsocketPong");
        super.onWebsocketPong(conn, message);
    }

    @Override
    public void onMessage(String msg) {
        // Any received message counts as evidence of a live connection, so the flag is set before
        // any parsing.
        Preferences.INSTANCE.writeBoolean("IS_WEBSOCKET_CONNECTED", true);
        Log.d(ServiceWebSocketClient.class.toString(), "Message " + msg);
        // These checks are not exclusive, so one message can match several of them. Non-URL text
        // mentioning cloud is forwarded unchanged to AddElanFragment's receiver as
        // cloudConnectStatus.
        if (msg.contains("cloud") && !msg.startsWith("http")) {
            this.owner.service.sendBroadcast(new Intent(this.owner.service.getPackageName() + AddElanFragment.receiverAction).putExtra("cloudConnectStatus", msg));
        }
        JSONObject socketState;
        try {
            // State JSON carries a result object and a device name, and that result is applied to
            // the named device in DeviceTable. Malformed JSON is only printed, and handling
            // continues below.
            if (msg.contains("state") && !msg.startsWith("http")) {
                socketState = new JSONObject(msg);
                DeviceTable.applyStateFromJson(socketState.getJSONObject("result"), socketState.getString("device"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A backup message ends in ok, fail or failed authorization, and each ending maps to one
        // BackupDownloader upload action. Every backup message returns here, so it never reaches
        // URL routing.
        if (msg.startsWith("backup")) {
            if (msg.endsWith("ok")) {
                this.owner.service.sendBroadcast(new Intent(this.owner.service.getPackageName() + BackupDownloader.uploadOkAction));
            }
            if (msg.endsWith("fail")) {
                this.owner.service.sendBroadcast(new Intent(this.owner.service.getPackageName() + BackupDownloader.uploadFailAction));
            }
            if (msg.endsWith("failed authorization")) {
                this.owner.service.sendBroadcast(new Intent(this.owner.service.getPackageName() + BackupDownloader.uploadAuthFailAction));
                return;
            }
            return;
        }

        try {
            // URI.create throws IllegalArgumentException for text that is not a valid URI, which
            // ends handling. A plain word still parses as a relative URI, so isValidUrl below is
            // what rejects it.
            URI.create(msg);
        } catch (IllegalArgumentException e) {
            return;
        }
        if (msg.contains("/api/devices") && !msg.contains("/api/devices/")) {
            this.owner.service.startService(new Intent(this.owner.service, RequestService.class).putExtra("requestType", RequestService.RequestType.configuration).putExtra("url", msg));
            Log.w("-", " ----- RequestType.DEVICES ----- ");
        } else if (msg.contains("/api/devices/") && !msg.contains("/state")) {
            this.owner.service.startService(new Intent(this.owner.service, RequestService.class).putExtra("requestType", RequestService.RequestType.device).putExtra("url", msg));
            Log.w("-", " ----- RequestType.DEVICE ----- ");
        } else if (URLUtil.isValidUrl(msg)) {
            this.owner.service.startService(new Intent(this.owner.service, RequestService.class).putExtra("requestType", RequestService.RequestType.configuration).putExtra("url", msg));
            Log.w("-", " ----- RequestType.CONFIGURATION ----- ");
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // When the service reports stopped, the close is ignored entirely, and no reconnect or
        // broadcast happens.
        if (!WebSocketService.isStopped(this.owner.service)) {
            Log.d(ServiceWebSocketClient.class.toString(), "--close " + WebSocketService.isConnecting(this.owner.service));
            Log.d(ServiceWebSocketClient.class.toString(), "--close " + getURI().toString() + " reason: " + reason);
            this.owner.service.sendBroadcast(new Intent(this.owner.service.getPackageName() + "ELAN_CONNECTION_CHANGED").putExtra("Conected", false));
            Preferences.INSTANCE.writeBoolean("IS_WEBSOCKET_CONNECTED", false);
            // The disconnected flag is written to both Preferences and SettingsTable, so both
            // stores agree.
            SettingsTable.setBool("IS_WEBSOCKET_CONNECTED", false);
            if (reason != null) {
                // A reason containing 401 (HTTP Unauthorized) makes the device found by this URI
                // log in again, and WebSocketReconnectListener reconnects from the login callback.
                // Any other reason, or none, reconnects at once unless isConnecting is set, which
                // keeps two reconnects from overlapping.
                if (reason.contains(String.valueOf(401))) {
                    CloudRequestManager.INSTANCE.eLanLogin(CloudRequestManager.findDevice(getURI().toString()), new WebSocketReconnectListener(this));
                } else if (!WebSocketService.isConnecting(this.owner.service)) {
                    WebSocketService.reconnectWebSocket(this.owner.service, WebSocketService.getWebSocket(this.owner.service));
                }
            } else if (!WebSocketService.isConnecting(this.owner.service)) {
                WebSocketService.reconnectWebSocket(this.owner.service, WebSocketService.getWebSocket(this.owner.service));
            }
        }
    }

    @Override
    public void onError(Exception ex) {
        // Errors are only printed, and only while the service is not stopped.
        if (!WebSocketService.isStopped(this.owner.service)) {
            Log.d(ServiceWebSocketClient.class.toString(), "--error");
            ex.printStackTrace();
        }
    }
}
