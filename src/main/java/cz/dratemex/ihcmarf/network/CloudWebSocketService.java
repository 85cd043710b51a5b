/*
 * A foreground service that holds a cloud WebSocket connection open and keeps a status
 * notification in line with it. onCreate builds the notification builder, with a low-importance
 * channel on Android 8.0 and later, goes foreground, then starts a CloudConnectTask with this
 * service. A reconnect is posted on the handler as a CloudReconnectRunnable after a jittered
 * exponential delay capped at five minutes. The client, the connected flag and the retry counter
 * are read and written through static accessors. The notification text and tap target come from
 * the client's ready state each time updateNotification runs.
 */
package cz.dratemex.ihcmarf.network;

import android.support.v4.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;

import app.util.Preferences;
import app.network.CloudConnectTask;
import app.network.CloudDisconnectTask;
import app.network.CloudReconnectRunnable;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.WebSocket;

public class CloudWebSocketService extends Service {

    /**
     * Set only through setWebSocket; in this class it is read only by updateNotification to decide
     * whether the link is open.
     */
    private WebSocketClient webSocket;

    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;
    private NotificationCompat.Builder compatNotificationBuilder;

    private PendingIntent contentIntent;

    /**
     * The same id goes to startForeground and to every notify call, so each update replaces the
     * foreground notification instead of adding a second one.
     */
    private int notificationId = 4;

    /**
     * Exponent of the reconnect delay: it grows by one for each scheduled reconnect, and
     * setRetryCount is the only shown way to lower it again.
     */
    private int retryCount;
    /**
     * Only stored and returned by the static accessors; updateNotification works out its own state
     * from the client instead.
     */
    private boolean connected;
    private Handler handler;

    public CloudWebSocketService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Android 8.0 and later need a registered channel before a notification can use its id.
        // From here on exactly one of the two builders is non-null, chosen by the same version
        // check used later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("cloudWS", "Channel Cloud WS", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Channel for cloud websockets");
            notificationManager.createNotificationChannel(channel);

            notificationBuilder = new Notification.Builder(this, "cloudWS");
        } else {
            compatNotificationBuilder = new NotificationCompat.Builder(this);
        }

        // Needs the builder created just above, so it must stay after the version branch.
        this.startForegroundNotification();

        // Created before connecting because scheduleReconnect posts on it and would fail on a null
        // handler.
        handler = new Handler();
        connectCloud();
    }

    @Override
    public void onDestroy() {
        // Pending reconnects are dropped first so none can start a new connection after the
        // disconnect task has been launched.
        handler.removeCallbacksAndMessages(null);
        new CloudDisconnectTask(this).execute();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Only the stored flag is cleared here; the service itself is not stopped.
        Preferences.INSTANCE.writeBoolean("IS_CLOUD_WEBSOCKET_CONNECTED", false);
    }

    public void connectCloud() {
        new CloudConnectTask(this).execute();
    }

    private void startForegroundNotification() {
        Notification notification;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A notification passed to startForeground needs a small icon, so the launcher icon is
            // set before the first build; updateNotification then swaps in the cloud icon.
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notification = notificationBuilder.build();
        } else {
            notification = compatNotificationBuilder.a();
        }

        this.startForeground(notificationId, notification);
        updateNotification();
    }

    public void updateNotification() {
        boolean connected;
        // A missing client counts as not connected, so the notification can be built before any
        // connection exists.
        if(this.webSocket != null) {
            connected = webSocket.getReadyState() == WebSocket.READYSTATE.OPEN;
        } else {
            connected = false;
        }

        Intent mainIntent;
        // When connected, a tap opens the tablet or phone main screen. Otherwise it opens the
        // login form, and REORDER_TO_FRONT brings an existing instance forward instead of stacking
        // a new one.
        if(connected) {
            mainIntent = new Intent(this, Application.isTablet() ? ActivityMainTablet.class : ActivityMain.class);
        } else {
            mainIntent = new Intent(this, ActivityAppLoginForm.class);
        }
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Rebuilt on every call so the tap target follows the current connection state.
        contentIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setContentTitle(this.getString(R.string.app_name));
            notificationBuilder.setContentText(connected ? getString(R.string.notification_connected_to_cloud) : getString(R.string.notification_not_connected_to_cloud));
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_cloud);
            notificationBuilder.setContentIntent(contentIntent);
            notificationManager.notify(notificationId, notificationBuilder.build());
        } else {
            compatNotificationBuilder.c(this.getString(R.string.app_name));
            compatNotificationBuilder.b(connected ? getString(R.string.notification_connected_to_cloud) : getString(R.string.notification_not_connected_to_cloud));
            compatNotificationBuilder.d(R.mipmap.ic_launcher_cloud);
            compatNotificationBuilder.a(contentIntent);
            notificationManager.notify(notificationId, compatNotificationBuilder.a());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Tells Android not to recreate the service after killing it; all setup happens in
        // onCreate, and a start command adds nothing.
        return START_NOT_STICKY;
    }

    public void scheduleReconnect() {
        // The delay is 1000·2^retryCount ms plus 1 to 1000 ms of jitter. For example, retryCount 0
        // gives 1001–2000 ms and retryCount 3 gives 8001–9000 ms. Math.min keeps the shift at most
        // 20.
        long reconnectTime = 1000L * (1L << Math.min(retryCount, 20)) + (long)(Math.random() * 1000) + 1;
        // From retryCount 9 on (512000 ms and more), the delay is clamped to exactly 300000 ms,
        // and the jitter is lost.
        if(reconnectTime >= 1000 * 60 * 5) {
            reconnectTime = (1000 * 60 * 5);
        }

        this.handler.postDelayed(new CloudReconnectRunnable(this), reconnectTime);
        retryCount++;
    }

    /**
     * These static accessors let code outside the class read and change the service's private
     * connection state and trigger connect or reconnect.
     */
    public static WebSocketClient getWebSocket(CloudWebSocketService service) {
        return service.webSocket;
    }

    public static void setWebSocket(CloudWebSocketService service, WebSocketClient webSocket) {
        service.webSocket = webSocket;
    }

    public static void setRetryCount(CloudWebSocketService service, int retryCount) {
        service.retryCount = retryCount;
    }

    public static boolean isConnected(CloudWebSocketService service) {
        return service.connected;
    }

    public static void setConnected(CloudWebSocketService service, boolean connected) {
        service.connected = connected;
    }

    public static void triggerCloudConnect(CloudWebSocketService service) {
        service.connectCloud();
    }

    public static void triggerScheduleReconnect(CloudWebSocketService service) {
        service.scheduleReconnect();
    }
}
