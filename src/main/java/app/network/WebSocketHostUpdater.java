package app.network;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.WebSocketService;

public class WebSocketHostUpdater implements Runnable {

    public final WebSocketService service;

    public final f.b.a.b_2 socket;

    public WebSocketHostUpdater(WebSocketService service, f.b.a.b_2 socket) {
        this.service = service;
        this.socket = socket;
    }

    @Override
    public void run() {
        if (!Application.getInstance().isServiceRunning()) {
            WebSocketService.closeWebSocketFor(this.service, this.socket.m().getHost());
        }
    }
}
