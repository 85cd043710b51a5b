package app.network;

import android.os.AsyncTask;

import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.CloudWebSocketService;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.java_websocket.drafts.Draft_6455;

public class CloudConnectTask extends AsyncTask<Void, Void, Void> {
    public final CloudWebSocketService service;

    public CloudConnectTask(CloudWebSocketService cloudWebSocketService) {
        this.service = cloudWebSocketService;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Starts true so that any exception thrown before the end of the try block leaves the
        // connected flag written as false.
        boolean errorOccured = true;
        try {
            URI uri = new URI(Application.getStringResource(R.string.cloud_wss));
            Preferences.INSTANCE.readString("CLOUD_AUTHKEY");
            Map<String, String> httpHeaders = new HashMap<>();
            CloudWebSocketService.setWebSocket(
                    service,
                    new CloudWebSocketClient(this, uri, new Draft_6455(), httpHeaders, 10_000)
            );

            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            context.getSocketFactory();

            Application.initTls(Application.getInstance().getApplicationContext());
            // The socket must be set before connectBlocking, which runs on this background thread.
            CloudWebSocketService.getWebSocket(service).setSocket(
                    CloudRpcClient.INSTANCE.createRootCaSocketFactory().createSocket()
            );

            // Connects only when CLOUD_CONNECTED is set. Otherwise the client is built but not
            // connected, and the stored websocket flag keeps its previous value.
            if (Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
                boolean connected = CloudWebSocketService.getWebSocket(service).connectBlocking();
                Preferences.INSTANCE.writeBoolean("IS_CLOUD_WEBSOCKET_CONNECTED", connected);
            }
            service.updateNotification();
            errorOccured = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (errorOccured) {
            Preferences.INSTANCE.writeBoolean("IS_CLOUD_WEBSOCKET_CONNECTED", false);
        }
        return null;
    }
}
