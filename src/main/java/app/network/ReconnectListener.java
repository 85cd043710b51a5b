/*
 * Turns the login callback from CloudWebSocketClient2's close handler into a reconnect. A refresh
 * or a changed device both restart the service's WebSocket unless a connection attempt is already
 * running, and a selected item is ignored.
 */
package app.network;

import app.callback.ItemCallback;
import app.device.Device2;
import cz.dratemex.ihcmarf.network.WebSocketService;

public class ReconnectListener implements ItemCallback {
    public final CloudWebSocketClient2 socket;

    public ReconnectListener(CloudWebSocketClient2 socket) {
        this.socket = socket;
    }

    @Override
    public void onItemSelected(Device2 item) {

    }

    @Override
    public void onRefresh() {
        if (!WebSocketService.isConnecting(socket.serviceHolder.service)) {
            WebSocketService.reconnectWebSocket(socket.serviceHolder.service, WebSocketService.getWebSocket(socket.serviceHolder.service));
        }
    }

    @Override
    public void onItemChanged(Device2 device) {
        if (!WebSocketService.isConnecting(socket.serviceHolder.service)) {
            WebSocketService.reconnectWebSocket(socket.serviceHolder.service, WebSocketService.getWebSocket(socket.serviceHolder.service));
        }
    }
}
