package app.network;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.WebSocketService;
import org.java_websocket.client.WebSocketClient;

public class WebSocketHostUpdater implements Runnable {

    public final WebSocketService service;

    public final WebSocketClient socket;

    public WebSocketHostUpdater(WebSocketService service, WebSocketClient socket) {
        this.service = service;
        this.socket = socket;
    }

    @Override
    public void run() {
        if (!Application.getInstance().isServiceRunning()) {
            WebSocketService.openWebSocketFor(this.service, this.socket.getURI().getHost());
        }
    }
}
