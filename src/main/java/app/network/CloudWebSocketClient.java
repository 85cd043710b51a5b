/*
 * WebSocket client for the cloud link. On open it resets the service's retry count and sends a
 * login message built from stored credentials. It then routes each incoming JSON message by its
 * action field to device, scene and schedule handlers. Shared state lives on the service reached
 * through the connect task. On close it clears the stored connected flag and, unless the service
 * reports itself connected, schedules a reconnect. Open and error always refresh the notification;
 * close refreshes it only when it schedules a reconnect.
 */
package app.network;

import android.content.Intent;
import android.util.Log;

import app.device.Device;
import app.device.Device2;
import app.device.Scene;
import app.device.Schedule;
import app.util.Preferences;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.CloudRPCProtocol;
import cz.dratemex.ihcmarf.network.CloudWebSocketService;

import java.net.URI;
import java.util.Map;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudWebSocketClient extends WebSocketClient {
    /**
     * Gives access, through its service field, to the shared socket, retry counter and
     * notification.
     */
    private final CloudConnectTask connectTask;

    public CloudWebSocketClient(CloudConnectTask connectTask, URI serverURI, Draft protocolDraft, Map<String, String> httpHeaders, int connectTimeout) {
        super(serverURI, protocolDraft, httpHeaders, connectTimeout);

        this.connectTask = connectTask;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.d(CloudWebSocketClient.class.toString(), "wss cloud --open");

        // Retry counting restarts from zero after each successful open.
        CloudWebSocketService.setRetryCount(connectTask.service, 0);

        // Login request with service "login" and the user and password from preferences. If a put
        // throws, the partial object is still sent below.
        JSONObject json = new JSONObject();
        try {
            json.put("service", "login");
            json.put("user", Preferences.INSTANCE.readString("CLOUD_USER"));
            json.put("password", Preferences.INSTANCE.readString("CLOUD_PASSWORD"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sends through the socket held by the service rather than calling send on this instance.
        CloudWebSocketService.getWebSocket(connectTask.service).send(json.toString());
        connectTask.service.updateNotification();
    }

    @Override
    public void onWebsocketPing(WebSocket conn, Framedata f) {
        Log.d("wss", "onWebsocketPing");

        super.onWebsocketPing(conn, f);
    }

    @Override
    public void onWebsocketPong(WebSocket conn, Framedata f) {
        Log.d("wss", "onWebsocketPong");

        super.onWebsocketPong(conn, f);
    }

    @Override
    public void onMessage(String message) {
        Log.d(CloudWebSocketClient.class.toString(), "wss cloud --message: " + message);

        try {
            JSONObject json = new JSONObject(message);
            // Each action check below runs on its own and ignores case, so "Connected" and
            // "connected" both match. A message with no action key goes to the else branch.
            if (json.has("action")) {
                if (json.getString("action").equalsIgnoreCase("connected")) {
                    Device2.applyConnectionUpdate(json);
                    // After a connected notice, CloudRPCProtocol is started with a getDevices
                    // request.
                    connectTask.service.startService(
                            new Intent(Application.getInstance(), CloudRPCProtocol.class)
                                    .putExtra("INTENT_CLOUD_METHOD_REQUEST",
                                            CloudRPCProtocol.CloudRequestType.getDevices)
                    );
                }
                if (json.getString("action").equalsIgnoreCase("disconnected")) {
                    Device2.applyConnectionUpdate(json);
                }
                if (json.getString("action").equalsIgnoreCase("event")) {
                    Device.handleStatusUpdate(json);
                }
                if (json.getString("action").equalsIgnoreCase("alter_scene")) {
                    Scene.notifySaveResult(json);
                }
                if (json.getString("action").equalsIgnoreCase("delete_scene")) {
                    Scene.notifyDeleteResult(json);
                }
                if (json.getString("action").equalsIgnoreCase("alter_autosh")) {
                    Schedule.handleSaveResponse(json);
                }
                if (json.getString("action").equalsIgnoreCase("delete_autosh")) {
                    Schedule.handleDeleteResponse(json);
                }
            } else {
                // A message without an action is handled the same way as an "event" action.
                Device.handleStatusUpdate(json);
            }
        } catch (JSONException e) {
            // Malformed JSON, or an action that is not a string, is printed and the message is
            // dropped.
            e.printStackTrace();
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.d(CloudWebSocketClient.class.toString(), "wss cloud --close");

        // The stored flag is cleared on every close, including one started by CloudDisconnectTask.
        Preferences.INSTANCE.writeBoolean("IS_CLOUD_WEBSOCKET_CONNECTED", false);
        // CloudDisconnectTask sets the connected flag before closing, so its deliberate close
        // skips this reconnect.
        if (!CloudWebSocketService.isConnected(connectTask.service)) {
            CloudWebSocketService.triggerScheduleReconnect(connectTask.service);
            connectTask.service.updateNotification();
        }
    }

    @Override
    public void onError(Exception ex) {
        Log.d("WSS", "onError");
        ex.printStackTrace();
        // No reconnect is scheduled here; only onClose does that.
        connectTask.service.updateNotification();
    }
}
