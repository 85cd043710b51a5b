/*
 * A service that manages direct WebSocket connections to one or more devices. onCreate reads the
 * stored URL and the device list, taking every device in promo mode and only the selected ones
 * otherwise. If neither is available it stops; otherwise it hands off to a WebSocketInitTask.
 * Start commands can open or close a socket for a given host, and opening is skipped while the
 * cloud link is flagged as connected. A reconnect is posted as a WebSocketHostUpdater for one
 * client after a jittered exponential delay. Destroying the service cancels pending reconnects and
 * runs a WebSocketCloseTask. Static accessors expose the shared state to code outside the class.
 */
package cz.dratemex.ihcmarf.network;

import android.support.v4.app.NotificationCompat;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import app.util.Preferences;
import app.device.Device2;
import app.network.WebSocketInitTask;
import app.network.WebSocketCloseTask;
import app.network.WebSocketHostUpdater;
import app.network.WebSocketOpenTask;
import app.database.SettingsTable;
import app.database.ElanDao;

import org.java_websocket.client.WebSocketClient;

import java.util.ArrayList;
import java.util.List;

public class WebSocketService extends Service {

    private Handler handler = null;

    /**
     * A single client reached through the static accessors, separate from the webSockets list that
     * closeSocket searches.
     */
    private WebSocketClient webSocket;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder compatNotificationBuilder;
    private String wsUrl;

    private boolean promoMode = false;
    /**
     * Handed out and advanced by nextOpenCount.
     */
    public int openCount = 0;
    public boolean restarting = false;
    private boolean foregroundRequested = false;
    private boolean stoppedByTask = false;
    /**
     * Only stored and returned through the static accessors.
     */
    private boolean connecting;

    private boolean connectedFlag = false;

    private int backoffBase = 1;
    private boolean active = true;

    private int retryCount;

    /**
     * Filled by loadConfig with either the selected devices or all devices.
     */
    public List<Device2> elanList = new ArrayList<>();
    /**
     * Searched by host in closeSocket; getWebSockets returns this list itself, so changes made by
     * callers show up here.
     */
    public List<WebSocketClient> webSockets;

    public WebSocketService() {
        webSockets = new ArrayList<>();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(WebSocketService.class.toString(), "onCreate()");
        this.notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        this.compatNotificationBuilder = new NotificationCompat.Builder(this);

        // Created before loadConfig because loadConfig can call stopSelf, and onDestroy then
        // dereferences the handler.
        handler = new Handler();

        loadConfig();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        // Runs after the reconnects are cleared, so no queued WebSocketHostUpdater fires once
        // closing has begun.
        this.stopWebSocketTasks();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(WebSocketService.class.toString(), "onStartCommand()");

        if(intent != null) {
            // The foreground actions only produce log lines here.
            if (intent.getAction() != null) {
                if (intent.getAction().equals("START_FOREGROUND_SERVICE")) {
                    if (!foregroundRequested) {
                        Log.d(WebSocketService.class.toString(), "startForegroundService");
                    }
                }
                if (intent.getAction().equals("STOP_FOREGROUND_SERVICE")) {
                    Log.d(WebSocketService.class.toString(), "stopForegroundService");
                }
            }


            // Both extras may come in one intent; the open request is handled before the close
            // request.
            if (intent.hasExtra("OPEN_SPECIFIC_WEBSOCKET")) {
                Log.d(WebSocketService.class.toString(), "OPEN_SPECIFIC_WEBSOCKET");
                this.openSocket(intent.getStringExtra("OPEN_SPECIFIC_WEBSOCKET"));
            }

            if (intent.hasExtra("CLOSE_SPECIFIC_WEBSOCKET")) {
                Log.d(WebSocketService.class.toString(), "CLOSE_SPECIFIC_WEBSOCKET");
                this.closeSocket(intent.getStringExtra("CLOSE_SPECIFIC_WEBSOCKET"));
            }
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d(WebSocketService.class.toString(), "onTaskRemoved");
        // The disconnected state is written to both preference storage and the settings table.
        Preferences.INSTANCE.writeBoolean("IS_WEBSOCKET_CONNECTED", false);
        SettingsTable.setBool("IS_WEBSOCKET_CONNECTED", false);
        // Exposed through isStopped so that other code can tell a stop caused by removing the
        // task.
        stoppedByTask = true;
        // Stopping triggers onDestroy, which cancels reconnects and closes the sockets.
        stopSelf();
    }

    private void loadConfig() {
        wsUrl = Preferences.INSTANCE.readString("WS_URL");
        this.elanList = ElanDao.getSelectedList(false);

        // The promo flag is stored as text and compared without regard to case.
        if(Preferences.INSTANCE.readString("isPromo").equalsIgnoreCase("true")) {
            promoMode = true;
        } else {
            promoMode = false;
        }

        if(promoMode) {
            this.elanList = ElanDao.getAll();
        }

        Log.d(WebSocketService.class.toString(), wsUrl);
        // TextUtils.isEmpty treats null as empty. Only when both the URL and the device list are
        // empty does the service stop, and the return keeps the init task from starting.
        if(TextUtils.isEmpty(wsUrl) && this.elanList.isEmpty()) {
            this.stopSelf();
            return;
        }
        new WebSocketInitTask(this).execute();
    }

    public static void reconnectWebSocket(WebSocketService service, WebSocketClient ws) {
        service.scheduleReconnect(ws);
    }

    /**
     * Closes the first client whose URI host matches, ignoring case. Clients without a URI or host
     * are skipped, and if no client matches nothing happens.
     */
    public void closeSocket(String host) {
        WebSocketClient toClose = null;
        for(WebSocketClient ws : webSockets) {
            if(ws.getURI() != null && ws.getURI().getHost() != null) {
                if (ws.getURI().getHost().equalsIgnoreCase(host)) {
                    toClose = ws;
                    break;
                }
            }
        }

        // 1001 is the WebSocket "going away" close code; a client that is already closed is left
        // alone.
        if(toClose != null && !toClose.isClosed()) {
            Log.d(WebSocketService.class.toString(), "CLOSE_SPECIFIC_WEBSOCKET() - CALLING CLOSE");
            toClose.close(1001, "forced close");
        }
    }

    public static void openWebSocketFor(WebSocketService service, String host) {
        service.openSocket(host);
    }

    private void openSocket(String host) {
        if(host == null) {
            return;
        }

        // While the cloud connection is flagged as connected, no direct socket is opened.
        if(Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
            return;
        }

        new WebSocketOpenTask(this, host).execute();
    }

    private void stopWebSocketTasks() {
        new WebSocketCloseTask(this).execute();
    }

    public void scheduleReconnect(WebSocketClient ws) {
        // Same delay rule as the cloud service: 1000·2^retryCount ms plus 1–1000 ms of jitter
        // (retryCount 2 gives 4001–5000 ms), capped at 300000 ms from retryCount 9 on. One counter
        // is shared by all clients.
        long reconnectTime = 1000L * (1L << Math.min(retryCount, 20)) + (long)(Math.random() * 1000) + 1;
        if(reconnectTime >= 1000 * 60 * 5) {
            reconnectTime = (1000 * 60 * 5);
        }

        // The runnable carries the specific client, so each reconnect targets the socket that
        // failed.
        this.handler.postDelayed(new WebSocketHostUpdater(this, ws), reconnectTime);
        retryCount++;
    }

    /**
     * Static accessors for code holding the service; the setters change the same fields the
     * reconnect and close logic use.
     */
    public static WebSocketClient getWebSocket(WebSocketService service) {
        return service.webSocket;
    }

    public static void setWebSocket(WebSocketService service, WebSocketClient webSocket) {
        service.webSocket = webSocket;
    }

    public static boolean isConnecting(WebSocketService service) {
        return service.connecting;
    }

    public static void setConnecting(WebSocketService service, boolean connecting) {
        service.connecting = connecting;
    }

    public static void setConnectedFlag(WebSocketService service, boolean connectedFlag) {
        service.connectedFlag = connectedFlag;
    }

    public static boolean isStopped(WebSocketService service) {
        return service.stoppedByTask;
    }

    public static void setRetryCount(WebSocketService service, int retryCount) {
        service.retryCount = retryCount;
    }

    public static List<WebSocketClient> getWebSockets(WebSocketService service) {
        return service.webSockets;
    }

    public static List<Device2> getElanList(WebSocketService service) {
        return service.elanList;
    }

    /**
     * Post-increment returns the value before counting up, so successive calls yield 0, 1, 2 and
     * so on.
     */
    public static int nextOpenCount(WebSocketService service) {
        return service.openCount++;
    }
}
