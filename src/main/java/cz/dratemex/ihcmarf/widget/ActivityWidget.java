/*
 * Home-screen widget provider that lists devices, scenes, cloudRoomDevices and rooms, and acts on
 * taps. onUpdate binds each widget's list to WidgetRemoteViewService and sets a broadcast template
 * with the deviceClick action. onReceive loads any null array from its table, flattens the four
 * arrays into items and resolves the tapped position to an element. Device and scene taps first
 * start the cloud or local WebSocket service when the matching preference reports it disconnected,
 * then send the action. An UPDATE_WIDGET broadcast reruns onUpdate and refreshes the list data.
 */
package cz.dratemex.ihcmarf.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.CloudWebSocketService;
import cz.dratemex.ihcmarf.network.WebSocketService;

import app.util.Preferences;
import app.device.Scene;
import app.device.DeviceChannel2;
import app.device.ChannelInfo2;
import app.device.Device;
import app.network.CloudRpcClient;
import app.network.CloudRequestManager;
import app.database.SceneTable;
import app.database.ChannelEvents;
import app.database.CloudScenesContract;
import app.database.DeviceTable;
import app.widget.WidgetUpdater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWidget extends AppWidgetProvider {

    public static String WIDGET_TAG = "widget";

    /**
     * Action set on the click template in onUpdate and matched in onReceive.
     */
    public static String ACTION_DEVICE_CLICK = "deviceClick";
    /**
     * Broadcast action that makes onReceive rebuild every widget and notify the list of changed
     * data.
     */
    public static String ACTION_UPDATE_WIDGET = "UPDATE_WIDGET_AFTER_DEVICE_STATE_UPDATE";

    public Device[] devices;
    public Scene[] scenes;
    public DeviceChannel2[] cloudRoomDevices;
    public ChannelInfo2[] rooms;
    public boolean dataLoaded = false;
    /**
     * Flattened list whose indexes must match the positions the widget list sends with clicks.
     */
    public List<Object> items = new ArrayList<>();
    public boolean updatePending = false;

    /**
     * Order is devices, scenes, cloudRoomDevices, rooms. With 2 devices and 3 scenes, position 3
     * is the second scene. All four arrays must be set first, since addAll iterates each one.
     */
    public final void refreshItems() {
        items.clear();
        Collections.addAll(items, devices);
        Collections.addAll(items, scenes);
        Collections.addAll(items, cloudRoomDevices);
        Collections.addAll(items, rooms);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts, such as update, to the
        // matching callbacks.
        super.onReceive(context, intent);

        Log.d("onReceive", "isCloudWssConnected " + Preferences.INSTANCE.readBoolean("IS_CLOUD_WEBSOCKET_CONNECTED"));
        Log.d("onReceive", "isLocalWssConnected " + Preferences.INSTANCE.readBoolean("IS_WEBSOCKET_CONNECTED"));
        if (intent.getAction().equals(ACTION_DEVICE_CLICK)) {

            //position of the clicked item in the widget list
            if (intent.getExtras().size() > 0) {
                // A missing position extra defaults to 0, the first item.
                int adapterPosition = intent.getIntExtra("position", 0);
                //first start - always need to set data
                if (devices == null)
                    devices = DeviceTable.getWidgetDevices(Application.getAppContentResolver());
                // The scene query is given the CLOUD_CONNECTED flag.
                if (scenes == null)
                    scenes = SceneTable.findWidgets(Application.getAppContentResolver(), Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED"));
                if (cloudRoomDevices == null)
                    cloudRoomDevices = ChannelEvents.findWidgets(Application.getAppContentResolver());
                if (rooms == null)
                    rooms = CloudScenesContract.findWidgets(Application.getAppContentResolver());

                // Rebuilt on every click so indexes line up with the current arrays.
                refreshItems();

                if (items.size() > 0) {
                    if (items.get(adapterPosition) instanceof Device) {
                        Device selectedDevice = (Device) items.get(adapterPosition);

                        // Cloud devices need the cloud WebSocket and others need the local one. On
                        // O and newer, startForegroundService is used when isServiceRunning is
                        // true, otherwise startService.
                        if (selectedDevice.cloud) {
                            if (!Preferences.INSTANCE.readBoolean("IS_CLOUD_WEBSOCKET_CONNECTED")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Application.getInstance().isServiceRunning()) {
                                    Application.getInstance().startForegroundService(new Intent(Application.getInstance(), CloudWebSocketService.class));
                                } else {
                                    Application.getInstance().startService(new Intent(Application.getInstance(), CloudWebSocketService.class));
                                }
                            }
                        } else {
                            if (!Preferences.INSTANCE.readBoolean("IS_WEBSOCKET_CONNECTED")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Application.getInstance().isServiceRunning()) {
                                    Application.getInstance().startForegroundService(new Intent(Application.getInstance(), WebSocketService.class));
                                } else {
                                    Application.getInstance().startService(new Intent(Application.getInstance(), WebSocketService.class));
                                }
                            }
                        }
                        Log.e("WIDGET onRECEIVE", "device: " + selectedDevice.label);
                        // startService returns before the service is running, so the action is
                        // sent without waiting for a connection.
                        app.device.Device.executeAction(selectedDevice);
                    }

                    if (items.get(adapterPosition) instanceof DeviceChannel2) {
                        DeviceChannel2 selectedCloudRoomDevice = (DeviceChannel2) items.get(adapterPosition);
                        Log.e("WIDGET onRECEIVE", "cloudRoomDevice: " + selectedCloudRoomDevice.label);
                        // Channel taps skip the connection check and go straight to
                        // sendChannelState.
                        DeviceChannel2.sendChannelState(selectedCloudRoomDevice, false, -1L);
                    }

                    if (items.get(adapterPosition) instanceof Scene) {
                        Scene selectedScene = (Scene) items.get(adapterPosition);
                        Log.e("WIDGET onRECEIVE", "scene: " + selectedScene.label);
                        // An enabled scene takes the cloud path and any other scene the local
                        // path.
                        if (selectedScene.enabled) {
                            if (!Preferences.INSTANCE.readBoolean("IS_CLOUD_WEBSOCKET_CONNECTED")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Application.getInstance().isServiceRunning()) {
                                    Application.getInstance().startForegroundService(new Intent(Application.getInstance(), CloudWebSocketService.class));
                                } else {
                                    Application.getInstance().startService(new Intent(Application.getInstance(), CloudWebSocketService.class));
                                }
                            }
                            // send cloud request
                            try {
                                JSONObject jsonBody = new JSONObject();
                                // scene_id must be numeric text. A NumberFormatException from
                                // parseLong is not a JSONException, so the handler below does not
                                // catch it.
                                jsonBody.put("mac", selectedScene.sceneKey);
                                jsonBody.put("scene_id", Long.parseLong(selectedScene.id));
                                String jwt = Preferences.INSTANCE.readString("CLOUD_AUTHKEY");
                                // The JWT saved as CLOUD_AUTHKEY is appended as a query parameter
                                // to the cloud_ip_port base.
                                String action = Application.getStringResource(R.string.cloud_ip_port) + "/v1/elanrf/scenes/activate?jwt=" + jwt;

                                // No listeners are passed, so the response is not handled here.
                                CloudRpcClient.INSTANCE.sendRequest(1, action, jsonBody, null, null);


                            } catch (JSONException jsonE) {
                                jsonE.printStackTrace();
                            }
                        }
                        //local request
                        else {
                            if (!Preferences.INSTANCE.readBoolean("IS_WEBSOCKET_CONNECTED")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Application.getInstance().isServiceRunning()) {
                                    Application.getInstance().startForegroundService(new Intent(Application.getInstance(), WebSocketService.class));
                                } else {
                                    Application.getInstance().startService(new Intent(Application.getInstance(), WebSocketService.class));
                                }
                            }
                            String url = "http://" + selectedScene.sceneName + "/api/scenes/";
                            CloudRequestManager.INSTANCE.sendSceneAction(selectedScene.id, url);
                        }
                    }
                }
            }
        }

        if (intent.getAction().equals(ACTION_UPDATE_WIDGET)) {
            //find the widget id from your widget provider class using its component name
            final ComponentName cn = new ComponentName(context, ActivityWidget.class);

            //get the array of widget ids
            int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(cn);

            // Rebinds each widget's remote views first, then the data-changed notice makes the
            // list's RemoteViewsFactory reload its rows.
            onUpdate(context, AppWidgetManager.getInstance(context), ids);

            //update the widget view
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(ids, R.id.words);
        }
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.e("WIDGET onUPDATE", "true");
        new Intent(new Intent(context, WebSocketService.class).setAction("START_FOREGROUND_SERVICE"));


        // loop through the widget ids
        for (int i = 0; i < appWidgetIds.length; i++) {
            Intent adapter = new Intent(context, WidgetRemoteViewService.class);
            adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Putting the intent's own URI into its data makes each widget's intent distinct,
            // because intent matching ignores extras. Without it, all widgets would share one
            // factory.
            adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);
            rv.setRemoteAdapter(R.id.words, adapter);

            Intent click = new Intent(context, ActivityWidget.class);
            click.setAction(ACTION_DEVICE_CLICK);
            // The widget index is the request code, and FLAG_UPDATE_CURRENT replaces any earlier
            // pending intent with the same code.
            PendingIntent arrayPending = PendingIntent.getBroadcast(context, i, click,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Each row's fill-in intent is merged into this template, supplying the position extra
            // that onReceive reads.
            rv.setPendingIntentTemplate(R.id.words, arrayPending);

            // call updateAppWidget on the current app widget id
            appWidgetManager.updateAppWidget(appWidgetIds[i], rv);

        }

        new WidgetUpdater(this, context, appWidgetManager, appWidgetIds);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
