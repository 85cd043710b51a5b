/*
 * Callback that ServiceWebSocketClient passes to CloudRequestManager.eLanLogin after a 401 close.
 * A refresh or a changed item reconnects the service's current WebSocket unless a connection
 * attempt is already running. Selection events are ignored.
 */
package app.network;

import app.callback.ItemCallback;
import app.device.Device2;
import cz.dratemex.ihcmarf.network.WebSocketService;

public class WebSocketReconnectListener implements ItemCallback {
    public final ServiceWebSocketClient owner;

    public WebSocketReconnectListener(ServiceWebSocketClient owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        if (!WebSocketService.isConnecting(owner.owner.service)) {
            WebSocketService.reconnectWebSocket(owner.owner.service, WebSocketService.getWebSocket(owner.owner.service));
        }
    }

    @Override
    public void onItemChanged(Device2 item) {
        if (!WebSocketService.isConnecting(owner.owner.service)) {
            WebSocketService.reconnectWebSocket(owner.owner.service, WebSocketService.getWebSocket(owner.owner.service));
        }
    }

    @Override
    public void onItemSelected(Device2 item) {
    }
}
