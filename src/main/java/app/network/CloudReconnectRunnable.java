/*
 * Runnable that, when run, triggers a cloud connect on the service it was built with. It holds no
 * other state.
 */
package app.network;

import cz.dratemex.ihcmarf.network.CloudWebSocketService;

public class CloudReconnectRunnable implements Runnable {
    private final CloudWebSocketService service;

    public CloudReconnectRunnable(CloudWebSocketService cloudWebSocketService) {
        this.service = cloudWebSocketService;
    }

    public void run() {
        CloudWebSocketService.triggerCloudConnect(service);
    }
}
