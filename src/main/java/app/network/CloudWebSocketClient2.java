/*
 * Receives pushes from the cloud WebSocket and turns each one into app work. Connection status and
 * backup results become broadcasts whose actions are the package name plus a suffix, device state
 * JSON is written through DeviceTable, and URL messages start RequestService to fetch device or
 * configuration data. The holder's service is the Context for every broadcast and service start,
 * and it is the key WebSocketService uses for the stopped, connecting and retry state that the
 * open and close handlers read and reset. When a connection closes while the service is not
 * stopped, it reconnects, calling eLanLogin first if the close reason carries 401.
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

public class CloudWebSocketClient2 extends WebSocketClient {

    public final WebSocketInitTask serviceHolder;

    public CloudWebSocketClient2(WebSocketInitTask serviceHolder, URI serverUri, Draft protocolDraft, Map<String, String> httpHeaders, int connectTimeout) {
        super(serverUri, protocolDraft, httpHeaders, connectTimeout);
        this.serviceHolder = serviceHolder;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.d(CloudWebSocketClient2.class.toString(), "--open");
        // A successful handshake reports the link as up and sets the retry count back to zero, so
        // retries for a later drop are counted from zero again.
        Intent intent = new Intent(serviceHolder.service.getPackageName() + "ELAN_CONNECTION_CHANGED");
        intent.putExtra("Conected", true);
        serviceHolder.service.sendBroadcast(intent);
        WebSocketService.setRetryCount(serviceHolder.service, 0);
    }

    @Override
    public void onWebsocketPing(WebSocket us, Framedata fobj) {
        Log.d("WS", "onWebsocketPing");
        super.onWebsocketPing(us, fobj);
    }

    @Override
    public void onWebsocketPong(WebSocket us, Framedata pong) {
        Log.d("WS", "onWebsocketPong");
        super.onWebsocketPong(us, pong);
    }

    @Override
    public void onMessage(String message) {
        // Any incoming message is taken as proof that the socket is live, so the flag is set
        // before the content is looked at.
        Preferences.INSTANCE.writeBoolean("IS_WEBSOCKET_CONNECTED", true);
        Log.d(CloudWebSocketClient2.class.toString(), "Message " + message);
        // Text that mentions cloud but does not start with http is forwarded whole to
        // AddElanFragment's receiver as the cloud connect status.
        if (message.contains("cloud")) {
            if (!message.startsWith("http")) {
                //handle cloud connection
                Intent intent = new Intent(serviceHolder.service.getPackageName() + AddElanFragment.receiverAction);
                intent.putExtra("cloudConnectStatus", message);
                serviceHolder.service.sendBroadcast(intent);
            }
        }

        // State pushes are JSON with a result object and a device string. A missing key or bad
        // JSON is only logged, and control still falls through to the checks below.
        if (message.contains("state")) {
            if (!message.startsWith("http")) {
                try {
                    JSONObject object = new JSONObject(message);
                    try {
                        DeviceTable.applyStateFromJson(object.getJSONObject("result"), object.getString("device"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Backup replies are matched by their ending, and handling stops here. For example, backup
        // ok raises the upload-ok action, while a text ending in failed authorization does not end
        // with fail and so raises only the authorization-failed action.
        if (message.startsWith("backup")) {
            if (message.endsWith("ok")) {
                Intent intent = new Intent(serviceHolder.service.getPackageName() + BackupDownloader.uploadOkAction);
                serviceHolder.service.sendBroadcast(intent);
            }

            if (message.endsWith("fail")) {
                Intent intent = new Intent(serviceHolder.service.getPackageName() + BackupDownloader.uploadFailAction);
                serviceHolder.service.sendBroadcast(intent);
            }

            if (message.endsWith("failed authorization")) {
                Intent intent = new Intent(serviceHolder.service.getPackageName() + BackupDownloader.uploadAuthFailAction);
                serviceHolder.service.sendBroadcast(intent);
            }
            return;
        }

        // Anything that is not valid URI syntax stops here; a JSON state message throws on its
        // braces and quotes and returns.
        try {
            URI.create(message);
        } catch (IllegalArgumentException e) {
            return;
        }

        // Routing by path: .../api/devices with no trailing slash asks for the configuration, and
        // .../api/devices/abc asks for that one device. .../api/devices/abc/state falls to the
        // last branch and, being a valid URL, is fetched as configuration.
        if(message.contains("/api/devices") && !message.contains("/api/devices/")) {
            serviceHolder.service.startService(new Intent(serviceHolder.service, RequestService.class).putExtra("requestType", RequestService.RequestType.configuration).putExtra("url", message));
            Log.w("-", " ----- RequestType.DEVICES ----- ");
        } else if (message.contains("/api/devices/") && !message.contains("/state")) {
            serviceHolder.service.startService(new Intent(serviceHolder.service, RequestService.class).putExtra("requestType", RequestService.RequestType.device).putExtra("url", message));
            Log.w("-", " ----- RequestType.DEVICE ----- ");
        } else {
            if (URLUtil.isValidUrl(message)) {
                serviceHolder.service.startService(new Intent(serviceHolder.service, RequestService.class).putExtra("requestType", RequestService.RequestType.configuration).putExtra("url", message));
                Log.w("-", " ----- RequestType.CONFIGURATION ----- ");
            }
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // Closes are ignored once the service is stopped, so a deliberate shutdown causes no
        // broadcast and no reconnect.
        if (!WebSocketService.isStopped(serviceHolder.service)) {
            Log.d(CloudWebSocketClient2.class.toString(), "--close" + " " + WebSocketService.isConnecting(serviceHolder.service));
            Log.d(CloudWebSocketClient2.class.toString(), "--close " + getURI().toString() + " reason: " + reason);
            Intent intent = new Intent(serviceHolder.service.getPackageName() + "ELAN_CONNECTION_CHANGED");
            intent.putExtra("Conected", false);
            serviceHolder.service.sendBroadcast(intent);
            // The disconnected flag is written to both stores, matching the true that each
            // incoming message writes.
            Preferences.INSTANCE.writeBoolean("IS_WEBSOCKET_CONNECTED", false);
            SettingsTable.setBool("IS_WEBSOCKET_CONNECTED", false);
            if (reason != null) {
                // An HTTP 401 (unauthorized) in the reason leads to a new eLanLogin for the device
                // matched by this URI. ReconnectListener then reconnects when that login calls
                // back.
                if (reason.contains(String.valueOf(401))) {
                    CloudRequestManager.INSTANCE.eLanLogin(CloudRequestManager.findDevice(getURI().toString()), new ReconnectListener(this));
                } else {
                    // Other reasons, and a null reason, reconnect at once unless an attempt is
                    // already in progress, which keeps two reconnects from overlapping.
                    if (!WebSocketService.isConnecting(serviceHolder.service)) {
                        WebSocketService.reconnectWebSocket(serviceHolder.service, WebSocketService.getWebSocket(serviceHolder.service));
                    }
                }
            } else {
                if (!WebSocketService.isConnecting(serviceHolder.service)) {
                    WebSocketService.reconnectWebSocket(serviceHolder.service, WebSocketService.getWebSocket(serviceHolder.service));
                }
            }
        }
    }

    @Override
    public void onError(Exception e) {
        // Errors are only logged, and not at all once the service is stopped.
        if (!WebSocketService.isStopped(serviceHolder.service)) {
            Log.d(CloudWebSocketClient2.class.toString(), "--error");
            e.printStackTrace();
        }
    }
}
