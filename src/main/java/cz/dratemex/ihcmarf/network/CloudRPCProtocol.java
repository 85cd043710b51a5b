/*
 * Runs the app's cloud account work as a queued Android service: login and key refresh, sign-out,
 * registration and password mail, and downloading subusers, devices, rooms, scenes and schedules
 * into local tables. onHandleIntent reads a CloudRequestType from the intent and runs the matching
 * method on the service's worker thread. Almost every call goes through sendRequest, which returns
 * a JSONObject holding either "result" or "error" (with the HTTP code) or null. Callers branch on
 * those keys, read the current key from Preferences "CLOUD_AUTHKEY" and, on a 401, call
 * refreshAuthKey before retrying. Results go to the tables, and the UI learns the outcome through
 * broadcasts.
 */
package cz.dratemex.ihcmarf.network;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.util.CommonUtils;
import app.util.Preferences;
import app.util.ServerLimits;

import app.device.Device;
import app.device.Device2;
import app.device.LocationItem;
import app.device.Room;
import app.device.Scene;
import app.device.Schedule;
import app.device.StoredRecord;

import app.network.CloudHostnameVerifier;
import app.network.JsonRpcClient;

import app.database.CameraStore;
import app.database.ChannelConfig;
import app.database.ChannelEvents;
import app.database.CloudAccountTable;
import app.database.DeviceScheduleTable;
import app.database.DeviceTable;
import app.database.ElanDao;
import app.database.RoomDeviceTable;
import app.database.RoomTable;
import app.database.SceneTable;
import app.database.SceneTypeTable;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CloudRPCProtocol extends IntentService {
    public ArrayList<StoredRecord> subusers = new ArrayList<>();
    /**
     * Scratch buffer for downloadDevices: each parsed elanrf device is added, the list is handed
     * to ElanDao.deleteByMacs, and then it is cleared, so it is empty between calls.
     */
    public ArrayList<Device2> devices = new ArrayList<>();
    /**
     * Room keys gathered across every selected device in downloadRooms, so that
     * RoomTable.deleteExcept receives the full set at the end. The list is cleared before and
     * after use.
     */
    public ArrayList<String> roomNames = new ArrayList<>();
    /**
     * Device numbers of every room device saved in downloadRooms, handed to
     * DeviceTable.deleteAllExcept once all devices have been processed.
     */
    public ArrayList<String> roomDeviceIds = new ArrayList<>();
    /**
     * Scenes collected across all selected devices in downloadScenes and passed to
     * SceneTable.deleteNotIn. The list is cleared at the start and end of the method.
     */
    public ArrayList<Scene> scenes = new ArrayList<>();
    /**
     * Schedules collected across all selected devices in downloadSchedules and passed to
     * DeviceScheduleTable.deleteCloudExcept before being cleared.
     */
    public ArrayList<Schedule> schedules = new ArrayList<>();
    /**
     * Guard for deleteDevice's single retry after a 401. It is set true only around the recursive
     * call and reset afterwards, so the nested call cannot recurse again.
     */
    private boolean deleteRetried = false;

    /**
     * Returns null because the service is used only through started intents, which are handled in
     * onHandleIntent.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * IntentService uses the given name for its worker thread, the thread that runs
     * onHandleIntent.
     */
    public CloudRPCProtocol() {
        super("CloudRPCProtocol");
    }

    /**
     * Logs in again with the stored user and password and stores fresh access and refresh tokens.
     * The download methods and deleteDevice call it when the server answers 401. Each pass stops
     * the web socket service first and starts it again only after a successful login.
     */
    public final void refreshAuthKey() {
        Log.e("CloudRPCProtocol", "checkAndGetNewAuthKey()");
        boolean success;
        // a rejected login is retried without counting it as an attempt
        boolean skipCount = false;
        int tries = 0;
        do {
            // Stopped on every pass, so that the socket service is not left running on a key that
            // is being replaced.
            stopService(new Intent(this, CloudWebSocketService.class));
            try {
                String user = Preferences.INSTANCE.readString("CLOUD_USER");
                String pass = Preferences.INSTANCE.readString("CLOUD_PASSWORD");
                JSONObject reqJson = new JSONObject();
                String url = getString(R.string.cloud_ip_port) + "/v1/auth/login";
                reqJson.put("username", user);
                reqJson.put("password", pass);
                JSONObject response = sendRequest(url, reqJson, "POST");
                if (response != null && response.has("result")) {
                    // The access token is what the GET calls append as the jwt query parameter,
                    // and the refresh token is stored next to it.
                    Preferences.INSTANCE.writeString("CLOUD_AUTHKEY", response.getJSONObject("result").getString("access_token"));
                    Preferences.INSTANCE.writeString("CLOUD_REFRESH_TOKEN", response.getJSONObject("result").getString("refresh_token"));
                    // Records the time of this login in milliseconds, not an expiry time.
                    Preferences.INSTANCE.writeLong("CLOUD_AUTHKEY_TIMEOUT", Calendar.getInstance().getTimeInMillis());
                    Preferences.INSTANCE.writeBoolean("CLOUD_CONNECTED", true);
                    success = true;
                    // Started again only here, after the new key has been written, so the service
                    // reads the fresh key.
                    startService(new Intent(this, CloudWebSocketService.class));
                    skipCount = false;
                } else {
                    skipCount = true;
                    success = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            // Counted passes stop at the first success or once tries reaches 2. For example, with
            // three failed logins that throw, tries goes 0, 1, 2 and the loop breaks on the third
            // pass.
            if ((success || tries == 2) && !skipCount) {
                break;
            }
            if (!skipCount) {
                tries++;
            }
        } while (true);
    }

    /**
     * Performs the user-triggered login and reports the outcome by broadcast instead of returning
     * it. Success, rejected credentials and any other failure each map to a different intent
     * action.
     */
    public final void authenticate() {
        Log.e("CloudRPCProtocol", "CloudAuth");
        try {
            String user = Preferences.INSTANCE.readString("CLOUD_USER");
            String pass = Preferences.INSTANCE.readString("CLOUD_PASSWORD");
            JSONObject reqJson = new JSONObject();
            String url = getString(R.string.cloud_ip_port) + "/v1/auth/login";
            reqJson.put("username", user);
            reqJson.put("password", pass);

            JSONObject response = sendRequest(url,reqJson,"POST");
            if (response != null){
                if (response.has("result")) {
                    Preferences.INSTANCE.writeString("CLOUD_AUTHKEY", response.getJSONObject("result").getString("access_token"));
                    Preferences.INSTANCE.writeString("CLOUD_REFRESH_TOKEN", response.getJSONObject("result").getString("refresh_token"));
                    Preferences.INSTANCE.writeLong("CLOUD_AUTHKEY_TIMEOUT", Calendar.getInstance().getTimeInMillis());
                    Preferences.INSTANCE.writeBoolean("CLOUD_CONNECTED", true);
                    // Every action in this class is prefixed with the package name, so receivers
                    // must register the same prefixed string.
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_CONN_SUCCESS"));
                    // Stop then start, so that an already running socket service is restarted
                    // after the new key is stored.
                    stopService(new Intent(this, CloudWebSocketService.class));
                    startService(new Intent(this, CloudWebSocketService.class));
                } else if (response.has("error")) {
                    // sendRequest puts the HTTP status under "code" inside "error", so 401 here is
                    // the HTTP status of the login call.
                    if (response.getJSONObject("error").getInt("code") == 401) {
                        sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_CONN_BAD_CREDENTIALS"));
                    } else {
                        sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_CONN_FAIL"));
                    }
                } else {
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_CONN_FAIL"));
                }
            } else {
                sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_CONN_FAIL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_CONN_FAIL"));
        }
    }

    /**
     * Clears the stored key and every cloud-flagged row in the device, room, scene and schedule
     * tables, then marks the account disconnected. The sign-out broadcast goes out only if the
     * account was marked connected before, and also whenever an exception occurs.
     */
    public final void signOut() {
        Log.e("CloudRPCProtocol", "Signout");
        try {
            String user = Preferences.INSTANCE.readString("CLOUD_USER");
            String pass = Preferences.INSTANCE.readString("CLOUD_AUTHKEY");
            String urlUser = URLEncoder.encode(user, "UTF-8");
            String url = "https://" + urlUser + ":" + pass + "@" + Application.getStringResource(R.string.cloud_ip_port);
            JsonRpcClient prot = new JsonRpcClient();
            prot.setUrl(url);
            prot.setAuthToken(urlUser + ":" + pass);
            prot.setMethod("signout");
            prot.setRequestId(2);
            // The key is emptied before the table deletes, so any later request built from
            // Preferences no longer carries the old token.
            Preferences.INSTANCE.writeString("CLOUD_AUTHKEY", "");
            ElanDao.deleteCloud();
            RoomDeviceTable.deleteByCloud(true);
            RoomTable.deleteByCloud(true);
            DeviceTable.deleteWhere(true);
            SceneTable.deleteByCloud(true);
            DeviceScheduleTable.deleteByCloudFlag(true);
            // Read before the flag is written false on the next line. Swapping the two lines would
            // stop the broadcast from ever being sent.
            if (Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
                sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_SIGNOUT"));
            }
            Preferences.INSTANCE.writeBoolean("CLOUD_CONNECTED", false);
        } catch (Exception e) {
            e.printStackTrace();
            sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_SIGNOUT"));
        }
    }

    /**
     * Fetches the schedules of each cloud-selected device, saves each one as it arrives, and then
     * passes the combined list to DeviceScheduleTable.deleteCloudExcept. Scene types are seeded
     * first through loadSceneTypes.
     */
    public final void downloadSchedules() {

        schedules.clear();
        Log.e("CloudRPCProtocol", "Getting all autosh");
        loadSceneTypes();
        // Relies on downloadDevices having already updated the selected devices. onHandleIntent
        // runs this method only after that call succeeds.
        List<Device2> devices = ElanDao.getCloudSelected();
        for (Device2 d : devices) {
            int tries = 0;
            boolean retry;
            do {
                retry = false;
                try {
                    String authKey = Preferences.INSTANCE.readString("CLOUD_AUTHKEY");
                    JSONObject reqJson = new JSONObject();
                    // One request per device, keyed by its MAC address, with the current key read
                    // fresh on each pass so a key refreshed in the previous pass is used.
                    String url = getString(R.string.cloud_ip_port) + "/v1/elanrf/autosh/?mac=" + d.mac + "&type=combined&jwt=" + authKey;
                    JSONObject response = sendRequest(url, reqJson, "GET");
                    if (response != null) {
                        if (response.has("result")) {
                            JSONArray shs = response.getJSONArray("result");
                            for (int si = 0; si < shs.length(); si++) {
                                JSONObject sh = shs.getJSONObject(si);
                                Schedule cloudSchedule = new Schedule(sh,d.mac);
                                DeviceScheduleTable.saveSchedule(sh,cloudSchedule);
                                schedules.add(cloudSchedule);
                                Log.e("CloudRPCProtocol", "Added new cloudSchedule -> " + cloudSchedule.label);
                            }
                        } else if (response.has("error")) {
                            // getString on the error object yields its JSON text, which is parsed
                            // again here. The "code" field that sendRequest added survives the
                            // round trip.
                            JSONObject err = new JSONObject(response.getString("error"));
                            if (err.has("code")) {
                                // tries starts at 0, so ++tries < 2 holds only once: a device gets
                                // at most two requests, for example 401 then a retry with the
                                // refreshed key.
                                if (err.getInt("code") == 401 && ++tries < 2) {
                                    refreshAuthKey();
                                    retry = true;
                                }
                            } else if (++tries < 2) {
                                retry = true;
                            }
                        }
                    } else if (++tries < 2) {
                        retry = true;
                    }
                } catch (Exception e) {
                    // An exception ends the attempts for this device only; the loop moves on to
                    // the next device.
                    e.printStackTrace();
                    retry = false;
                }
            } while (retry);
        }
        // Receives the schedules from all devices at once, so the list must be complete before
        // this call.
        DeviceScheduleTable.deleteCloudExcept((List)schedules);
        DeviceScheduleTable.getAll();
        schedules.clear();
    }

    /**
     * Downloads the account's devices, keeps only those whose "tech" is elanrf, saves them and
     * returns whether a download succeeded. On failure it broadcasts the download-failed action,
     * and onHandleIntent then skips the room, scene and schedule downloads.
     */
    public final boolean downloadDevices() {
        devices.clear();
        Log.e("CloudRPCProtocol", "Getting all cloudDevices");
        boolean success = false;
        // after a refreshed auth key the attempt is not counted
        boolean skipCount = false;
        int tries = 0;
        do {
            try {
                String authKey = Preferences.INSTANCE.readString("CLOUD_AUTHKEY");
                JSONObject reqJson = new JSONObject();
                String url = getString(R.string.cloud_ip_port) + "/v1/devices?jwt=" + authKey;
                JSONObject response = sendRequest(url, reqJson, "GET");
                if (response != null) {
                    if (response.has("result")) {
                        JSONArray devs = response.getJSONArray("result");
                        for (int i = 0; i < devs.length(); i++) {
                            JSONObject dev = devs.getJSONObject(i);
                            // Comparison ignores case, so "ElanRF" and "elanrf" both pass. Entries
                            // of any other tech are neither saved nor added to the list.
                            if (dev.getString("tech").equalsIgnoreCase("elanrf")) {
                                Device2 cloudDevice = new Device2(dev);
                                Device2 d = ElanDao.getByMac(cloudDevice.mac, true);
                                // For a device already stored locally, its local visible flag
                                // replaces the one parsed from the server before saving.
                                if (d != null) {
                                    cloudDevice.visible = d.visible;
                                    ElanDao.save(cloudDevice);
                                } else {
                                    // A device not yet stored is saved first and then marked
                                    // visible and selected, so it takes part in the per-device
                                    // room, scene and schedule downloads.
                                    ElanDao.save(cloudDevice);
                                    cloudDevice.visible = true;
                                    ElanDao.updateSelected(cloudDevice);
                                }
                                devices.add(cloudDevice);
                                Log.e("CloudRPCProtocol", "Added new cloudDevice -> " + cloudDevice.mac);
                            }
                        }
                        // Passes every device kept from this response to ElanDao.deleteByMacs,
                        // then clears the buffer.
                        ElanDao.deleteByMacs(devices);
                        devices.clear();
                        success = true;
                        skipCount = false;
                    } else if (response.has("error")) {
                        JSONObject err = new JSONObject(response.getString("error"));
                        if (err.has("code")) {
                            if (err.getInt("code") == 401) {
                                refreshAuthKey();
                                success = false;
                                skipCount = true;
                            }
                        } else {
                            success = false;
                            skipCount = true;
                        }
                    }
                } else {
                    success = false;
                    skipCount = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            // Counted passes are capped as in refreshAuthKey: two null responses followed by a
            // third end with tries at 2 and success false, which triggers the failure broadcast.
            if ((success || tries == 2) && !skipCount) {
                break;
            }
            if (!skipCount) {
                tries++;
            }
        } while (true);
        if (success) {
            return true;
        } else {
            sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_DOWNLOAD_FAILED"));
            return false;
        }
    }

    /**
     * For each cloud-selected device, fetches its rooms, saves each room, rebuilds that room's
     * device links and saves every device listed in it. After all devices it passes the collected
     * room keys and device numbers to the pruning calls and broadcasts a room update.
     */
    public final void downloadRooms() {
        roomNames.clear();
        roomDeviceIds.clear();
        Log.e("CloudRPCProtocol", "Getting all cloudRooms");
        List<Device2> devices = ElanDao.getCloudSelected();
        for (Device2 d : devices) {
            int tries = 0;
            boolean retry;
            do {
                retry = false;
                try {
                    String authKey = Preferences.INSTANCE.readString("CLOUD_AUTHKEY");
                    JSONObject reqJson = new JSONObject();
                    String url = getString(R.string.cloud_ip_port) + "/v1/elanrf/rooms/?mac=" + d.mac + "&type=combined&jwt=" + authKey;
                    JSONObject response = sendRequest(url, reqJson, "GET");
                    if (response != null) {
                        if (response.has("result")) {
                            // The result is a JSON object whose keys are room keys, each mapping
                            // to a room object that may hold a "devices" array.
                            JSONObject rooms = new JSONObject(response.getString("result"));
                            Iterator<String> keys = rooms.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                JSONObject jo = rooms.getJSONObject(key);
                                Room cloudRoom = new Room(jo, key, d.mac);
                                RoomTable.save(cloudRoom);
                                // Recorded before its devices are processed, so a room with no
                                // "devices" entry is still kept by RoomTable.deleteExcept.
                                roomNames.add(cloudRoom.key);
                                // The room's links are dropped before the loop below adds them
                                // again from this response, so the links match what the server
                                // sent.
                                RoomDeviceTable.deleteByRoomId(cloudRoom.key);
                                Log.e("CloudRPCProtocol", "Added new cloudRoom -> " + cloudRoom.label);
                                if (rooms.getJSONObject(key).has("devices")) {
                                    JSONArray roomDevices = rooms.getJSONObject(key).getJSONArray("devices");
                                    for (int di = 0; di < roomDevices.length(); di++) {
                                        // Looks up the previously stored device by the server
                                        // address, only to carry its widgetUpdate value over to
                                        // the new record.
                                        Device cDevOld = DeviceTable.getByServerId(String.valueOf(roomDevices.getJSONObject(di).getLong("address")));
                                        Device deviceNew = new Device(roomDevices.getJSONObject(di), d.mac);
                                        deviceNew.cloud = true;
                                        if (cDevOld != null) {
                                            deviceNew.widgetUpdate = cDevOld.widgetUpdate;
                                        }
                                        DeviceTable.save(deviceNew);
                                        roomDeviceIds.add(deviceNew.deviceNumber);
                                        // The device is read back after saving to get its local
                                        // deviceId, which the LocationItem link needs.
                                        Device cloudDev = DeviceTable.getByServerId(deviceNew.deviceNumber);
                                        if (cloudDev != null) {
                                            RoomDeviceTable.addDevice(new LocationItem(null, cloudRoom.key, cloudDev.deviceId));
                                        }
                                    }
                                }
                            }
                        } else if (response.has("error")) {
                            JSONObject err = new JSONObject(response.getString("error"));
                            if (err.has("code")) {
                                if (err.getInt("code") == 401 && ++tries < 2) {
                                    refreshAuthKey();
                                    retry = true;
                                }
                            } else if (++tries < 2) {
                                retry = true;
                            }
                        } else if (++tries < 2) {
                            retry = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (retry);
        }
        // Both lists hold entries from every selected device, so these calls run only after the
        // outer loop ends.
        RoomTable.deleteExcept(roomNames);
        roomNames.clear();
        DeviceTable.deleteAllExcept(roomDeviceIds);
        roomDeviceIds.clear();
        // This action has no package prefix, unlike most other broadcasts here, so receivers must
        // listen for the bare string.
        sendBroadcast(new Intent("INTENT_CLOUD_ROOM_UPDATE"));
    }

    /**
     * Inserts each name from the sceneTypes string array resource that is not already stored.
     * Repeated calls add nothing new, which is why both scene and schedule downloads can call it.
     */
    public final void loadSceneTypes() {
        Log.d(CloudRPCProtocol.class.toString(), "SceneTypes");
        String[] sceneTypes = Application.getInstance().getResources().getStringArray(R.array.sceneTypes);
        for (String s : sceneTypes) {
            SceneTypeTable.insertIfAbsent(s);
            Log.d(CloudRPCProtocol.class.toString(), s);
        }
    }

    /**
     * Fetches scenes for each cloud-selected device, keeping the local active flag of scenes
     * already stored. It then passes the full list to SceneTable.deleteNotIn and broadcasts a
     * scene update.
     */
    public final void downloadScenes() {
        scenes.clear();
        Log.e("CloudRPCProtocol", "Getting all cloudScenes");
        loadSceneTypes();
        List<Device2> devices = ElanDao.getCloudSelected();
        for (Device2 d : devices) {
            int tries = 0;
            boolean retry;
            do {
                retry = false;
                try {
                    String authKey = Preferences.INSTANCE.readString("CLOUD_AUTHKEY");
                    JSONObject reqJson = new JSONObject();
                    String url = getString(R.string.cloud_ip_port) + "/v1/elanrf/scenes/?mac=" + d.mac + "&type=combined&jwt=" + authKey;
                    JSONObject response = sendRequest(url, reqJson, "GET");
                    if (response != null) {
                        if (response.has("result")) {
                            JSONArray scns = response.getJSONArray("result");
                            for (int si = 0; si < scns.length(); si++) {
                                JSONObject sc = scns.getJSONObject(si);
                                // Matches by the server's scene_id, converted from int to string,
                                // so a scene already stored keeps its active state across
                                // downloads.
                                Scene scn = SceneTable.findByServerId(String.valueOf(sc.getInt("scene_id")));
                                Scene scene = new Scene(sc,d.mac);
                                if (scn != null) {
                                    scene.active = scn.active;
                                }
                                SceneTable.save(scene);
                                scenes.add(scene);
                                Log.e("CloudRPCProtocol", "Added new cloudScene -> " + scene.label);
                            }
                        } else if (response.has("error")) {
                            JSONObject err = new JSONObject(response.getString("error"));
                            if (err.has("code")) {
                                if (err.getInt("code") == 401 && ++tries < 2) {
                                    refreshAuthKey();
                                    retry = true;
                                }
                            } else if (++tries < 2) {
                                retry = true;
                            }
                        }
                    } else if (++tries < 2) {
                        retry = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    retry = false;
                }
            } while (retry);
        }
        SceneTable.deleteNotIn((List)scenes);
        scenes.clear();
        sendBroadcast(new Intent("INTENT_CLOUD_SCENE_UPDATE"));
    }

    /**
     * Replaces the local cloud account table with the server's subuser list. It uses the same
     * counted retry loop as downloadDevices but returns nothing and sends no broadcast.
     */
    public final void downloadSubusers() {
        Log.e("CloudRPCProtocol", "Getting all subusers");
        boolean success = false;
        // after a refreshed auth key the attempt is not counted
        boolean skipCount = false;
        int tries = 0;
        do {
            try {
                // Cleared at the start of every pass, so the table is empty if a pass fails before
                // the save loop runs.
                CloudAccountTable.deleteAll();
                String authKey = Preferences.INSTANCE.readString("CLOUD_AUTHKEY");
                JSONObject reqJson = new JSONObject();
                String url = getString(R.string.cloud_ip_port) + "/v1/subusers?jwt=" + authKey;
                JSONObject response = sendRequest(url, reqJson, "GET");
                if (response != null) {
                    if (response.has("result")) {
                        JSONObject users = response.getJSONObject("result");
                        Iterator<String> keys = users.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONObject jo = users.getJSONObject(key);
                            StoredRecord user = new StoredRecord();
                            // Each key of the result object becomes the record title, and the
                            // value is left empty.
                            user.title = key;
                            user.value = "";
                            // Defaults to disabled, so a subuser whose entry has no "disabled"
                            // field is stored as disabled.
                            user.disabled = true;
                            if (jo.has("disabled")) {
                                user.disabled = jo.getBoolean("disabled");
                            }
                            CloudAccountTable.save(user);
                        }
                        success = true;
                        skipCount = false;
                    } else if (response.has("error")) {
                        JSONObject err = new JSONObject(response.getString("error"));
                        if (err.has("code")) {
                            if (err.getInt("code") == 401) {
                                refreshAuthKey();
                                success = false;
                                skipCount = true;
                            }
                        } else {
                            success = false;
                            skipCount = true;
                        }
                    }
                } else {
                    success = false;
                    skipCount = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ((success || tries == 2) && !skipCount) {
                break;
            }
            if (!skipCount) {
                tries++;
            }
        } while (true);
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, so the methods it calls never
     * overlap and can share the scratch lists and deleteRetried.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        CloudRequestType request = (CloudRequestType) intent.getSerializableExtra("INTENT_CLOUD_METHOD_REQUEST");

        switch (request) {
            case auth:
                authenticate();
                break;
            case signout:
                signOut();
                break;
            case getSubusers:
                downloadSubusers();
                break;
            case getDevices:
                // The start broadcast is sent before any request. The success broadcast comes only
                // after every download step, and a devices failure has its own broadcast from
                // downloadDevices.
                sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_DOWNLOAD_START"));
                downloadSubusers();
                // Rooms, scenes and schedules are fetched per selected device, so they run only
                // after the device list has been refreshed.
                if (downloadDevices()) {
                    ServerLimits.setDefaults();
                    downloadRooms();
                    downloadScenes();
                    downloadSchedules();
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_DOWNLOAD_SUCCESS"));
                }
                break;
            case deleteCloudDevice:
                // The MAC address comes from a string extra. deleteDevice receives null if the
                // extra is missing.
                String mac = intent.getStringExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_MAC_ADDRESS");
                deleteDevice(mac);
                break;
            case checkAuth:
                refreshAuthKey();
                break;
            case register:
                String mail = intent.getStringExtra("INTENT_CLOUD_REGISTRATION_MAIL");
                String pass = intent.getStringExtra("INTENT_CLOUD_REGISTRATION_PASS");
                register(mail, pass);
                break;
            case registerFinalize:
                String emaila = intent.getStringExtra("INTENT_CLOUD_REGISTRATION_MAIL");
                String tokena = intent.getStringExtra("INTENT_CLOUD_REGISTRATION_TOKEN");
                finalizeRegistration(emaila, tokena);
                break;
            case resetPassword:
                String emailb = intent.getStringExtra("INTENT_CLOUD_REGISTRATION_MAIL");
                requestPasswordReset(emailb);
                break;
            case setNewPassword:
                String emailc = intent.getStringExtra("INTENT_CLOUD_REGISTRATION_MAIL");
                String passc = intent.getStringExtra("INTENT_CLOUD_REGISTRATION_PASS");
                String tokenc = intent.getStringExtra("INTENT_CLOUD_REGISTRATION_TOKEN");
                setNewPassword(emailc, passc, tokenc);
                break;
            case resendActivationMail:
                String emailaa = intent.getStringExtra("INTENT_CLOUD_REGISTRATION_MAIL");
                resendActivationMail(emailaa);
                break;
            default:
                break;
        }
    }

    /**
     * Asks the cloud to remove the device with the given MAC through JsonRpcClient. Only when the
     * reply holds "result" does it delete the local channel, camera, event and scene rows for that
     * MAC. On a 401 it refreshes the key and retries once through recursion.
     */
    public final void deleteDevice(String mac) {
        Log.e("CloudRPCProtocol", "Delete cloudDevice");

        try {
            String user = Preferences.INSTANCE.readString("CLOUD_USER");
            String pass = Preferences.INSTANCE.readString("CLOUD_AUTHKEY");
            String urlUser = URLEncoder.encode(user, "UTF-8");
            // Unlike the REST calls, this one targets cloud_post_url and passes the user name (URL
            // encoded) and key as credentials.
            String url = "https://" + urlUser + ":" + pass + "@" + Application.getStringResource(R.string.cloud_post_url);
            JsonRpcClient prot = new JsonRpcClient();
            prot.setUrl(url);
            prot.setAuthToken(urlUser + ":" + pass);
            prot.setMethod("delete_device");
            prot.setRequestId(3);
            prot.addStringParam("mac", mac);
            JSONObject response = prot.send();
            if (response != null) {
                if (response.has("result")) {
                    Log.d("CloudRPCProtocol", "delete success");
                    // Local rows are removed only after the server confirms, so a failed request
                    // leaves local data untouched.
                    ChannelConfig.deleteByMac(mac);
                    CameraStore.deleteByMac(mac);
                    ChannelEvents.deleteByMac(mac);
                    SceneTable.deleteByElanMac(mac);
                } else if (response.has("error")) {
                    JSONObject err = new JSONObject(response.getString("error"));
                    if (err.has("code")) {
                        // deleteRetried limits the 401 handling to one recursive call. A second
                        // 401 inside that call falls through and does nothing.
                        if (err.getInt("code") == 401 && !deleteRetried) {
                            refreshAuthKey();
                            deleteRetried = true;
                            deleteDevice(mac);
                            deleteRetried = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to send a password recovery mail. It reports with the same success and
     * failure actions as register, so receivers cannot tell the two apart by action alone.
     */
    public final void requestPasswordReset(String email) {
        try {
            JSONObject reqJson = new JSONObject();
            // The email is sent both as query parameters and in the JSON body.
            String url = getString(R.string.cloud_ip_port) + "/v1/users/mail?username=" + email + "&type=password_recovery";
            reqJson.put("username", email);
            reqJson.put("type", "password_recovery");
            JSONObject response = sendRequest(url, reqJson, "POST");
            if (response != null) {
                if (response.has("result")) {
                    Log.d("CloudRPCProtocol", "resendActivationMail: " + response.toString());
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE"));
                } else {
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE_FAILED"));
                }
            } else {
                sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE_FAILED"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to resend the activation mail and reports with its own success or failure
     * action. An exception is only logged and no broadcast follows.
     */
    public final void resendActivationMail(String email) {
        try {
            JSONObject reqJson = new JSONObject();
            String url = getString(R.string.cloud_ip_port) + "/v1/users/mail?username=" + email + "&type=activation";
            reqJson.put("username", email);
            reqJson.put("type", "activation");
            JSONObject response = sendRequest(url, reqJson, "POST");
            if (response != null) {
                if (response.has("result")) {
                    Log.d("CloudRPCProtocol", "resendActivationMail: " + response.toString());
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESEND_ACTIVATION_MAIL"));
                } else {
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESEND_ACTIVATION_MAIL_FAILED"));
                }
            } else {
                sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESEND_ACTIVATION_MAIL_FAILED"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Activates an account with the email and registration token. The outcome goes on the
     * registration response actions with a "finalize" extra of "ok" or "fail".
     */
    public final void finalizeRegistration(String email, String token) {
        try {
            JSONObject reqJson = new JSONObject();
            String url = getString(R.string.cloud_ip_port) + "/v1/users/activate";
            reqJson.put("username", email);
            reqJson.put("reg_token", token);
            JSONObject response = sendRequest(url, reqJson, "POST");
            if (response != null) {
                if (response.has("result")) {
                    Log.d("CloudRPCProtocol", "finalize: " + response.toString());
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE").
                            putExtra("finalize", "ok"));
                } else {
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE_FAILED").
                            putExtra("finalize", "fail"));
                }
            } else {
                sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE_FAILED").
                        putExtra("finalize", "fail"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an account with email and password. The result is reported only through the
     * registration response broadcasts, and an exception sends none.
     */
    public final void register(String email, String pass) {
        try {
            JSONObject reqJson = new JSONObject();
            String url = getString(R.string.cloud_ip_port) + "/v1/users/create";
            reqJson.put("username", email);
            reqJson.put("password", pass);
            // Sent as a fixed origin value with every registration request.
            reqJson.put("origin", "dratemex");
            JSONObject response = sendRequest(url, reqJson, "POST");
            if (response != null) {
                if (response.has("result")) {
                    Log.d("CloudRPCProtocol", "register: " + response.toString());
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE"));
                } else {
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE_FAILED"));
                }
            } else {
                sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE_FAILED"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a new password using the recovery token from the mail. The reply uses the same actions
     * and "finalize" extra as finalizeRegistration.
     */
    public final void setNewPassword(String email, String pass, String token) {
        try {
            JSONObject reqJson = new JSONObject();
            String url = getString(R.string.cloud_ip_port) + "/v1/users/pwd_recovery";
            reqJson.put("username", email);
            reqJson.put("password", pass);
            reqJson.put("rec_token", token);
            JSONObject response = sendRequest(url, reqJson, "POST");
            if (response != null) {
                if (response.has("result")) {
                    Log.d("CloudRPCProtocol", "finalize: " + response.toString());
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE").
                            putExtra("finalize", "ok"));
                } else {
                    sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE_FAILED").
                            putExtra("finalize", "fail"));
                }
            } else {
                sendBroadcast(new Intent(getPackageName() + "INTENT_CLOUD_REGISTRATION_RESPONSE_FAILED").
                        putExtra("finalize", "fail"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one HTTPS request and wraps the reply in a new JSONObject. Status 200–399 gives
     * {"result": body}, and any other status gives {"error": {"error": body, "code": status}}. It
     * returns null when a success has no input stream or an error has no error stream, and
     * rethrows any exception after logging it. The body is written only for POST, so for GET
     * reqJson is built but never sent.
     */
    public JSONObject sendRequest(String apiUrl, JSONObject reqJson, String method) throws IOException, KeyManagementException, NoSuchAlgorithmException, JSONException {
        try {
            OutputStream os;
            BufferedWriter writer;

            String data = reqJson.toString();

            // the query may carry the auth token and the body a password, so neither is logged
            Log.d("CloudRPCProtocol", "url: " + apiUrl.split("\\?")[0]);
            Log.d("CloudRPCProtocol", "data length: " + data.length());

            // The app's TLS setup runs before every connection, with the application context.
            Application.initTls(Application.getInstance().getApplicationContext());
            HttpsURLConnection connection;

            URL url = new URL(apiUrl);
            connection = (HttpsURLConnection) url.openConnection();
            // Read timeout 10 s, connect timeout 2 s. A timeout throws, and the exception reaches
            // the caller's catch block.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(2000);
            connection.setRequestMethod(method);
            connection.setDoInput(true);
            connection.setRequestProperty("content-type", "application/json");

            SSLContext sc = SSLContext.getInstance("TLS");

            // Null arguments make the TLS context use the platform's default key and trust
            // managers.
            sc.init(null, null, null);
            connection.setSSLSocketFactory(sc.getSocketFactory());
            // Host names are checked by CloudHostnameVerifier instead of the connection's default
            // verifier.
            connection.setHostnameVerifier(new CloudHostnameVerifier(this));

            Log.d("CloudRPCProtocol", "BEFORE execute");
            // Send the request body for POST
            if (method.equals("POST")) {
                connection.setDoOutput(true);

                os = connection.getOutputStream();
                writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(data);

                writer.flush();
                writer.close();
                os.close();
            }

            Log.d("CloudRPCProtocol", "AFTER execute");
            // If getResponseCode throws ProtocolException, the code stays 0 and the reply takes
            // the error branch below.
            int responseCode = 0;
            try {
                responseCode = connection.getResponseCode();
            } catch (ProtocolException ex) {
                ex.printStackTrace();
                Log.d(RequestService.class.toString(), "mBaseUrl: " + apiUrl.split("\\?")[0]);
            }
            // Receive response
            String response;
            JSONObject result = null;

            Log.d("CloudRPCProtocol", "BEFORE response");

            // 3xx codes are treated as success here, and their body is read from the input stream.
            if (responseCode >= 200 && responseCode < 400) {
                InputStream is = connection.getInputStream();
                if (null != is) {
                    response = CommonUtils.readStream(is, false);
                    // the response may carry access tokens
                    Log.d("CloudRPCProtocol", "response length: " + response.length());

                    result = new JSONObject();
                    // An empty body or the two-character JSON empty string is stored as the raw
                    // string. Anything else is parsed by JSONTokener, so "result" can be an
                    // object, array or primitive. For example, [1] becomes a JSONArray.
                    if (response.equalsIgnoreCase("\"\"") || response.equalsIgnoreCase("")) {
                        result.put("result", response);
                    } else {
                        result.put("result", new JSONTokener(response).nextValue());
                    }

                    is.close();
                }
            } else { // read error response
                InputStream errStream = connection.getErrorStream();
                if (null != errStream) {
                    JSONObject error = new JSONObject();
                    response = CommonUtils.readStream(errStream, false);
                    Log.d("CloudRPCProtocol", "error response: " + response);

                    result = new JSONObject();
                    if (response.equalsIgnoreCase("\"\"") || response.equalsIgnoreCase("")) {
                        error.put("error", response);
                    } else {
                        error.put("error", new JSONTokener(response).nextValue());
                    }
                    errStream.close();
                    // The HTTP status is added next to the body, and the callers' 401 checks read
                    // it from there.
                    error.put("code", responseCode);
                    result.put("error", error);
                }
            }

            Log.d("CloudRPCProtocol", "AFTER response");
            connection.disconnect();
            Log.d("CloudRPCProtocol", "END httpURLConnection");

            // Null only when the matching stream was null. Callers handle that as a failed
            // attempt.
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown after printing, so each caller's own catch decides between retrying and
            // giving up.
            throw e;
        }
    }

    /**
     * Carried as a Serializable extra under "INTENT_CLOUD_METHOD_REQUEST". The sender and
     * onHandleIntent must use this same enum, and onHandleIntent switches on its values.
     */
    public enum CloudRequestType {
        auth,
        signout,
        getDevices,
        getRooms,
        getRoom,
        checkAuth,
        register,
        registerFinalize,
        resetPassword,
        deleteCloudDevice,
        resendActivationMail,
        getSubusers,
        setNewPassword
    }
}
