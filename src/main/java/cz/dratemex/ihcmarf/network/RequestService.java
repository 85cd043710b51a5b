/*
 * Keeps the app's local database in step with one or more eLAN devices over HTTP, as an
 * IntentService that handles each intent on its worker thread. onHandleIntent loads the selected
 * devices, sets the shared mElan, baseUrl and n for each one, and dispatches on the "requestType"
 * extra; the download methods then call request() for JSON, write rows through the table classes
 * and broadcast progress as intents. Nearly every fetch uses the same loop: an error code of 3
 * logs in again through login() and repeats without counting, other codes except 404 set
 * mUnauthorized and stop, and anything else retries up to a fixed count with 250 ms pauses. Id
 * lists gathered across devices feed a pruning step that deletes stale rows only when n reaches
 * the last device index.
 */
package cz.dratemex.ihcmarf.network;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.widget.ActivityWidget;

import app.util.AppConfig;
import app.util.CommonUtils;
import app.util.Preferences;
import app.util.ServerLimits;
import app.device.Account;
import app.device.Device;
import app.device.Device2;
import app.device.HeatingSchedule;
import app.device.ItemRecord;
import app.device.LocationItem;
import app.device.Room;
import app.device.Scene;
import app.device.Schedule;
import app.device.Thermostat;
import app.network.CloudRequestManager;
import app.network.UpdateChecker;
import app.database.DeviceScheduleTable;
import app.database.DeviceTable;
import app.database.DeviceTypeTable;
import app.database.ElanDao;
import app.database.FloorplanTable;
import app.database.HeatSourceTable;
import app.database.ProductTypeTable;
import app.database.RoomDeviceTable;
import app.database.RoomSceneTable;
import app.database.RoomTable;
import app.database.RoomTypeTable;
import app.database.SceneTable;
import app.database.SceneTypeTable;
import app.database.TempScheduleTable;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fields are public, and mElan, baseUrl and elanList are static, so the static request() and
 * login() and every instance method read the same current device; one service instance handles
 * queued intents one after another.
 */
public class RequestService extends IntentService {

  /**
   * Device whose URLs, session cookie and counters the instance methods read and update;
   * onHandleIntent, the configuration and device cases and the stateRoom and states cases reassign
   * it, and request() takes its Cookie header value from it.
   */
  public static Device2 mElan;
  // index of the eLAN currently being processed
  public int n = 0;
  /**
   * Server keys gathered while walking the device map for each eLAN; getDevices passes them to
   * DeviceTable.deleteAllExcept on the last device index and then clears the list. The lists below
   * follow the same pattern for their own tables.
   */
  public ArrayList<String> devicesTempList = new ArrayList<>();
  public ArrayList<String> deviceTypes = new ArrayList<>();
  public ArrayList<String> sceneTypes = new ArrayList<>();
  public ArrayList<String> roomIds = new ArrayList<>();
  public ArrayList<String> roomTypes = new ArrayList<>();
  public ArrayList<String> floorPlans = new ArrayList<>();
  public ArrayList<String> productTypes = new ArrayList<>();
  public ArrayList<String> scenesTempList = new ArrayList<>();
  public ArrayList<String> automatTempList = new ArrayList<>();
  /**
   * Keyed by schedule key; when the configuration changed, the type values of stored
   * HeatingSchedule rows are merged in before TempScheduleTable.deleteNotIn.
   */
  public ArrayList<String> schedulesTempList = new ArrayList<>();
  public ArrayList<String> sourcesTempList = new ArrayList<>();

  /**
   * Host and port of the current eLAN without the scheme, for example "host:8080"; getRoom,
   * getDevice and getScene store it with each row, and getWeather, getAutomat and the states case
   * build URLs from it.
   */
  public static String baseUrl = "";
  /**
   * Set when the device reports a configuration counter different from the stored one; while it is
   * set, each pruning step first adds every stored key to its keep list, so no existing row is
   * removed. onHandleIntent clears it at the start of each intent.
   */
  public boolean mConfigurationChanged = false;
  /**
   * Set when an error body carries a code other than 3 and 404; the retry loops treat that as a
   * finished attempt, and the install case answers it with UNAUTHORIZED_DEVICE.
   */
  public boolean mUnauthorized = false;
  /**
   * Guards the INSTALLATION_ERROR broadcast so later failures do not send it again until the flag
   * is cleared, which onHandleIntent does per eLAN and getConfigCounter does per call; the finally
   * block also skips loadingFinished while it is set.
   */
  public boolean installationError = false;
  /**
   * True when the "isPromo" preference equals "true" ignoring case; then a single device is
   * processed, taken from the selected list or built from string resources.
   */
  public boolean promoPanel = false;

  /**
   * Prefixes every Application.logDebug line with the local time as day.month.year and 24-hour
   * time with seconds.
   */
  public DateFormat dateFormat =
      new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());

  /**
   * Value read from the intent's "requestType" extra. onHandleIntent has cases for install,
   * configuration, getAll, device, devices, irDevice, automat, weather, stateRoom, states and
   * testPing; energy and checkErrors reach the default branch and do nothing.
   */
  public enum RequestType {
    install,
    configuration,
    device,
    devices,
    irDevice,
    states,
    stateRoom,
    energy,
    checkErrors,
    automat, weather,
    getAll,
    testPing
  }

  public RequestService() {
    super("RequestService");
  }

  /**
   * Static wrapper over CommonUtils.compareVersions; the sign of the result follows that method.
   */
  public static int compareVersions(String version1, String version2) {
    return CommonUtils.compareVersions(version1, version2);
  }

  /**
   * Requests the URL held in mElan.password and reports whether its "configuration changes
   * counter" matches mElan.group. A different counter is written to the config_counter preference,
   * raises mConfigurationChanged and returns false. An error code of 3 logs in once without
   * retrying, and any error response or exception leaves the result true, so a failed check reads
   * as unchanged.
   */
  public final boolean compareCounterIsEqual() {
    boolean result = true;

    try {
      JSONObject cloudResponse = request(mElan.password);
      if (!cloudResponse.has("result")) {
        int newCounter = cloudResponse.getInt("configuration changes counter");
        if (newCounter != mElan.group) {
          result = false;
          Log.e(getClass().toString(), "compareCounterIsEqual");
          Preferences.INSTANCE.write("config_counter", newCounter);
          mConfigurationChanged = true;
        }
      } else {
        if (getErrorCode(cloudResponse) == 3) {
          mElan.rawState = login(mElan);
          ElanDao.updateAuthToken(mElan.rawState, mElan.rowId);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      Application.logDebug(
          dateFormat.format(new Date()) + "\tcompareCounterIsEqual(): " + e.toString());
    }

    return result;
  }

  /**
   * Reads the /api root and stores the section URLs it lists in mElan: notifications in userName,
   * configuration in password, devices in token, rooms in cloudId, floorplans in region, scenes in
   * country, and the optional ir, energy, giom and temperature entries in city, street, zip and
   * locale. Later methods request those fields as URLs. There is no attempt count: the loop
   * repeats only after a re-login on code 3, so a 404 or an exception ends it after one pass with
   * false.
   */
  public final boolean downloadConfig() {
    String tempUrl = "http://" + mElan.ip + ":" + mElan.port + "/api";

    boolean success = false;
    boolean repeat = false;

    // Cleared first so a flag left by an earlier call cannot make this call look unauthorized.
    mUnauthorized = false;

    do {
      repeat = false;
      try {

        JSONObject cloudResponse = request(tempUrl);

        if (!cloudResponse.has("result")) {//no error code
          mElan.userName = cloudResponse.getString("notifications");//notifications
          mElan.password = cloudResponse.getString("configuration");//configuration
          mElan.token = cloudResponse.getString("devices");//devices
          mElan.cloudId = cloudResponse.getString("rooms");//rooms
          mElan.region = cloudResponse.getString("floorplans");//floorplans
          mElan.country = cloudResponse.getString("scenes");//scenes
          if (cloudResponse.has("ir")){
            mElan.city = cloudResponse.getString("ir");
          }
          if (cloudResponse.has("energy")) mElan.street = cloudResponse.getString("energy");
          if (cloudResponse.has("giom")) mElan.zip = cloudResponse.getString("giom");
          if (cloudResponse.has("temperature")) mElan.locale = cloudResponse.getString("temperature");
          // Stored with "/schedules" appended; syncAllData and getDevices fetch automat data only
          // when this preference is non-empty.
          if (cloudResponse.has("automat")){
            Preferences.INSTANCE.write("AUTOMAT_URL", cloudResponse.getString("automat") + "/schedules");
          }

          // Energy metering is switched on only when retryCount is exactly 1, with the metering
          // URL built as the api root plus "/energy/energy"; any other value switches it off.
          if (mElan.retryCount == 1){
            Preferences.INSTANCE.write("ENERGY_METERING", tempUrl + "/energy/energy");
            Preferences.INSTANCE.write(getString(R.string.energyKey), true);
          } else {
            Preferences.INSTANCE.write(getString(R.string.energyKey), false);
          }

          ElanDao.save(mElan);

          // Reached only after a successful read, once the new URLs are saved.
          CloudRequestManager.INSTANCE.release();

          success = true;
          repeat = false;

        } else {
          if (getErrorCode(cloudResponse) == 3) {
            mElan.rawState = login(mElan);
            ElanDao.updateAuthToken(mElan.rawState, mElan.rowId);
            success = false;
            repeat = true;
          } else if (getErrorCode(cloudResponse) != 404) {
            mUnauthorized = true;
            success = true;
          }
        }

      } catch (Exception e) {
        e.printStackTrace();
        Application.logDebug(
            dateFormat.format(new Date()) + "\tdownloadConfig(): " + e.toString());
        success = false;
      }

      sleep(250);

    } while (repeat);

    // An unauthorized result is left for the caller to report, and installationError keeps this
    // broadcast from repeating.
    if (!success && !mUnauthorized && !installationError) {
      installationError = true;
      sendBroadcast(new Intent(getPackageName() + "INSTALLATION_ERROR"));
    }

    return success;
  }

  /**
   * Reads firmware and API versions from the /api root, where they may sit under an "info" object.
   * The first entry of AppConfig.firmwareTypes that has a "<type> version" key sets
   * mElan.protocol, version and description and the FW_* preferences; then "API version" goes to
   * mElan.alias and API_VERSION, and a broadcast says whether the firmware is below 3.0.165.
   */
  public final boolean downloadInfo() {
    boolean success = false;
    boolean repeat = false;
    String tempUrl = "http://" + mElan.ip + ":" + mElan.port + "/api";

    mUnauthorized = false;

    int attempts = 0;
    do {
      repeat = false;

      try {
        JSONObject cloudResponse = request(tempUrl);

        if (!cloudResponse.has("result")) {//no error code

          if (cloudResponse.has("info")) {
            cloudResponse = cloudResponse.getJSONObject("info");
          }

          // The loop breaks at the first match, so the order of AppConfig.firmwareTypes decides
          // which type wins when several version keys are present.
          for (String fwType : AppConfig.firmwareTypes) {
            if (cloudResponse.has(fwType + " version")) {

              // SET elan protocol
              if (fwType.equals("ELAN-IR")) mElan.protocol = "ir";
              else mElan.protocol = "rf";
              String response = cloudResponse.getString(fwType + " version");

              // Looked up by the description saved on an earlier run, before mElan.description is
              // overwritten below with the new type.
              String currentVersion = UpdateChecker.getStoredUpdate(mElan.description, getApplicationContext());

              String smth = "";
              int check = CommonUtils.compareVersions(response, currentVersion);
              // An update is flagged only when a stored version exists, the reported version is
              // non-empty and compareVersions(reported, stored) is negative; every other case
              // clears the flag.
              if (check < 0 && currentVersion != null && !response.equals("")) {
                Log.d(getClass().toString(), "New version available");
                Preferences.INSTANCE.write("pref_update_available", true);
              } else {
                Preferences.INSTANCE.write("pref_update_available", false);
              }

              Preferences.INSTANCE.write("FW_VERSION", response);
              mElan.version = response;
              // Non-IR devices in builds where AppConfig.cloudBuild is false get the "-BLACK"
              // suffix on description and FW_TYPE; IR devices and cloud builds keep the bare type
              // name.
              if (!AppConfig.cloudBuild && !mElan.protocol.equals("ir")) {
                smth = "-BLACK";
              }

              mElan.description = fwType + smth;
              Preferences.INSTANCE.write("FW_TYPE", fwType + smth);

              break;
            }
          }

          // A response without "API version" throws here, after the firmware fields were already
          // written, and the pass counts as failed.
          mElan.alias = cloudResponse.getString("API version");
          // Old firmware is announced only for RF devices with a non-empty version; the not-old
          // broadcast goes out for any protocol.
          if (compareVersions(mElan.version, "3.0.165") < 0) {
            if (mElan.protocol.equals("rf") && !TextUtils.isEmpty(mElan.version)) {
              sendBroadcast(new Intent(getPackageName() + "intent_elan_api_old"));
            }
          } else {
            sendBroadcast(new Intent(getPackageName() + "intent_elan_api_not_old"));
          }

          ElanDao.save(mElan);

          Preferences.INSTANCE.write("API_VERSION", cloudResponse.getString("API version"));

          success = true;
          repeat = false;

        } else {
          if (getErrorCode(cloudResponse) == 3) {
            mElan.rawState = login(mElan);
            ElanDao.updateAuthToken(mElan.rawState, mElan.rowId);
            success = false;
            repeat = true;
          } else if (getErrorCode(cloudResponse) != 404) {
            mUnauthorized = true;
            success = true;
          }
        }

      } catch (Exception e) {
        e.printStackTrace();
        Application.logDebug(
            dateFormat.format(new Date()) + "\tdownloadInfo(): " + e.toString());
        success = false;
      }

      sleep(250);

      attempts++;
    } while ((!success && attempts != 2) || repeat);

    if (!success && !mUnauthorized && !installationError) {
      installationError = true;
      sendBroadcast(new Intent(getPackageName() + "INSTALLATION_ERROR"));
    }

    return success;
  }

  /**
   * Refreshes every section of the current eLAN from URLs already stored in mElan and in
   * preferences, without checking the counter first. getDevices itself fetches scenes, rooms and
   * the type tables again, so those are downloaded twice per call.
   */
  public final void syncAllData() {

    getScenes();
    getRooms();

    getDevices(false);

    getFloorplans(mElan.region);

    getDeviceTypes(Preferences.INSTANCE.readString("DEVICE_TYPES_URL"));
    getProductTypes(Preferences.INSTANCE.readString("PRODUCT_TYPES_URL"));
    getSceneTypes();
    getRoomTypes(Preferences.INSTANCE.readString("ROOM_TYPES_URL"));

    //get temperature and Automat data only for RF devices
    String elanProtocol = mElan.protocol;
    // A null protocol skips temperature and automat data in the same way as "ir".
    if (elanProtocol != null && !elanProtocol.equalsIgnoreCase("ir")) {
      getSources(Preferences.INSTANCE.readString("TEMP_SOURCES"));
      getSchedules(Preferences.INSTANCE.readString("TEMP_SCHEDULES"));
      if (!Preferences.INSTANCE.readString("AUTOMAT_URL").isEmpty()) {
        getAutomat(null);
      }
    }
  }

  /**
   * Requests the configuration URL in mElan.password and saves the returned counter into
   * mElan.group, the database and the config_counter preference, so later comparisons in
   * compareCounterIsEqual and checkInstall use it. It clears mUnauthorized and installationError
   * first, which resets error reporting for whichever path calls it.
   */
  public final void getConfigCounter() {
    int attempts = 0;
    boolean success = false;
    boolean repeat = false;
    mUnauthorized = false;
    installationError = false;

    // elan refers to the same object as mElan, so saving elan saves the current device.
    Device2 elan = mElan;

    do {
      repeat = false;
      try {
        JSONObject cloudResponse = request(elan.password);

        if (!cloudResponse.has("result")) {//no error code

          int newCounter = cloudResponse.getInt("configuration changes counter");
          elan.group = newCounter;

          ElanDao.save(elan);

          // SAVE COUNTER
          Preferences.INSTANCE.write("config_counter", newCounter);
          success = true;
          repeat = false;
        } else {
          if (getErrorCode(cloudResponse) == 3) {
            mElan.rawState = login(mElan);
            ElanDao.updateAuthToken(mElan.rawState, mElan.rowId);
            success = false;
            repeat = true;
          } else if(getErrorCode(cloudResponse) != 404) {
            mUnauthorized = true;
            success = true;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        Application.logDebug(
            dateFormat.format(new Date()) + "\tgetConfigCounter(): " + e.toString());
        success = false;
      }

      sleep(250);

      // Re-login passes do not count; other passes do, so at most three failing passes, each
      // followed by a 250 ms pause, are made. The same counting recurs in the methods below.
      if (!repeat) attempts++;
    } while ((!success && attempts != 3) || repeat);
  }

  /**
   * Downloads each room listed at the rooms URL in mElan.cloudId through getRoom and records its
   * key in roomIds. For an IR eLAN it first makes sure a room named "IR " plus the roomTitle
   * string exists and links every stored device whose productType is "IR" to it. On the last
   * device index, rooms whose keys are not in roomIds are deleted.
   */
  public final void getRooms() {
    int attempts = 0;
    boolean success = false;
    boolean repeat = false;

    do {
      repeat = false;
      Log.e(RequestService.class.toString(), "Getting room");
      try {
        JSONObject cloudResponse = request(mElan.cloudId);

        if (!cloudResponse.has("result")) {//no error code
          Iterator keys = cloudResponse.keys();

          if (mElan.protocol != null && mElan.protocol.equals("ir")) {
            Room irRoom = RoomTable.getByName("IR " + getString(R.string.roomTitle));
            // A room with that name but another protocol is ignored, and a new IR room keyed by
            // the eLAN's label is created in its place.
            if (irRoom != null && !irRoom.protocol.equalsIgnoreCase("ir")) {
              irRoom = null;
            }
            if (irRoom == null) {
              irRoom = new Room();
              irRoom.key = mElan.label;
              irRoom.label = "IR " + getString(R.string.roomTitle);
              irRoom.houseId = baseUrl;
              irRoom.type = Room.RoomType.living_room;
              irRoom.imageUrl = "null";
              irRoom.protocol = "ir";

              RoomTable.save(irRoom);
              roomIds.add(mElan.label);

              // Clears any links still stored under this key, so the IR links added below start
              // from an empty set.
              RoomDeviceTable.deleteByRoomId(irRoom.key);
              RoomSceneTable.deleteByRoom(irRoom.key);
            }
            if (!roomIds.contains(irRoom.key)) {
              roomIds.add(irRoom.key);
            }

            Device[] devices = DeviceTable.getAll(getContentResolver());
            for (Device device : devices) {
              // findByRoomAndDevice keeps repeated syncs from adding the same link twice.
              if (device.productType.equals("IR") && RoomDeviceTable.findByRoomAndDevice(irRoom.key, device.deviceId) == null) {
                RoomDeviceTable.addDevice(new LocationItem(null, irRoom.key, device.deviceId));
              }
            }

          }

          // download rooms
          while (keys.hasNext()) {
            String currentKey = (String) keys.next();
            JSONObject jsonObject = cloudResponse.getJSONObject(currentKey);
            // Each value must be an object with a "url" field; the key is the room's server id and
            // becomes its local key in getRoom.
            getRoom(jsonObject.getString("url"), currentKey);
            roomIds.add(currentKey);
          }

          // Pruning waits for the last eLAN so rooms collected from earlier devices in this intent
          // are kept; roomIds is cleared afterwards.
          if (n == elanList.size() - 1) {
            // SYNC ROOMS
            if (mConfigurationChanged) {
              List<Room> roomList = RoomTable.getAll();
              for (Room room : roomList) {
                if (!roomIds.contains(room.key)) {
                  roomIds.add(room.key);
                }
              }
            }
            RoomTable.deleteExcept(roomIds);
            roomIds.clear();
          }

          success = true;
          repeat = false;
        } else {
          if (getErrorCode(cloudResponse) == 3) {
            mElan.rawState = login(mElan);
            ElanDao.updateAuthToken(mElan.rawState, mElan.rowId);
            success = false;
            repeat = true;
          } else if (getErrorCode(cloudResponse) != 404) {
            mUnauthorized = true;
            success = true;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        Application.logDebug(dateFormat.format(new Date()) + "\tgetRooms(): " + e.toString());
        success = false;
      }

      sleep(250);

      if (!repeat) attempts++;
    } while ((!success && attempts != 3) || repeat);
  }

  /**
   * Scene types come from the sceneTypes string array, not from the device: each name is inserted
   * if absent and added to the keep list, and on the last device index names not in that list are
   * deleted.
   */
  public final void getSceneTypes() {
    Log.d(RequestService.class.toString(), "SceneTypes");
    // SCENES TYPES
    String[] typesScenes = Application.getInstance().getResources().getStringArray(R.array.sceneTypes);
    for (String typeScene : typesScenes) {
      SceneTypeTable.insertIfAbsent(typeScene);
      sceneTypes.add(typeScene);
      Log.d(RequestService.class.toString(), typeScene);
    }

    if (n == elanList.size() - 1) {
      if (mConfigurationChanged) {
        String[] scenes = SceneTypeTable.getNames();
        for (String scene : scenes) {
          if (!sceneTypes.contains(scene)) {
            sceneTypes.add(scene);
          }
        }
      }
      SceneTypeTable.deleteExcept(sceneTypes);
      sceneTypes.clear();
    }
  }

  /**
   * Fetches the scene map at the URL in mElan.country; each value is a scene URL passed to
   * getScene with its key. On the last device index SceneTable.deleteLocalNotIn removes scenes not
   * seen, and with a configuration change the ids from SceneTable.findByCloud(false) are kept as
   * well.
   */
  public final void getScenes() {
    boolean success = false;
    boolean repeat = false;
    int attempts = 0;
    do {
      repeat = false;
      try {
        JSONObject cloudResponse = request(mElan.country);
        if (!cloudResponse.has("result")) {//no error code

          Iterator keys = cloudResponse.keys();

          while (keys.hasNext()) {
            String currentKey = (String) keys.next();
            getScene(cloudResponse.getString(currentKey), currentKey);

            scenesTempList.add(currentKey);
          }

          if (n == elanList.size() - 1) {
            // DELETE REDUNDANT SCENES
            if (mConfigurationChanged) {
              List<Scene> scenes = SceneTable.findByCloud(false);
              for (Scene scene : scenes) {
                if (!scenesTempList.contains(scene.id)) {
                  scenesTempList.add(scene.id);
                }
              }
            }
            SceneTable.deleteLocalNotIn(scenesTempList);
            scenesTempList.clear();
          }

          success = true;
          repeat = false;
        } else {
          if (getErrorCode(cloudResponse) == 3) {
            mElan.rawState = login(mElan);
            ElanDao.updateAuthToken(mElan.rawState, mElan.rowId);
            success = false;
            repeat = true;
          } else if (getErrorCode(cloudResponse) != 404) {
            mUnauthorized = true;
            success = true;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        Application.logDebug(
            dateFormat.format(new Date()) + "\tgetScenes(): " + e.toString());
        success = false;
      }

      sleep(250);

      if (!repeat) attempts++;
    } while (((!success && attempts != 3) || repeat));
  }

  /**
   * Reads the temperature section URL in mElan.locale, downloads its sources and schedules, and
   * stores both URLs in TEMP_SOURCES and TEMP_SCHEDULES for syncAllData. When locale is null no
   * request is made, yet success stays false and the loop still makes three 250 ms passes before
   * giving up.
   */
  public final void getTemperatures() {
    boolean success = false;
    boolean repeat = false;
    int attempts = 0;
    do {
      repeat = false;

      if (mElan.locale != null) {

        try {
          JSONObject cloudResponse = request(mElan.locale);

          if (!cloudResponse.has("result")) {//no error code
            getSources(cloudResponse.getString("sources"));

            getSchedules(cloudResponse.getString("schedules"));

            Preferences.INSTANCE.write("TEMP_SOURCES", cloudResponse.getString("sources"));
            Preferences.INSTANCE.write("TEMP_SCHEDULES", cloudResponse.getString("schedules"));

            success = true;
            repeat = false;
          } else {
            if (getErrorCode(cloudResponse) == 3) {
              mElan.rawState = login(mElan);
              ElanDao.updateAuthToken(mElan.rawState, mElan.rowId);
              success = false;
              repeat = true;
            } else if (getErrorCode(cloudResponse) != 404) {
              mUnauthorized = true;
              success = true;
            }
          }

        } catch (Exception e) {
          e.printStackTrace();
          Application.logDebug(
              dateFormat.format(new Date()) + "\tgetTemperatures(): " + e.toString());
          success = false;
        }
      }

      sleep(250);

      if (!repeat) attempts++;
    } while ((!success && attempts != 3) || repeat);
  }

  /**
   * Fetches url + "/state" and applies it to the device whose server id is the part after the last
   * slash, so ".../api/devices/12" gives "12". Thermometer and temperature-regulation icons and
   * HeatCoolArea products forward the raw state to Application.notifyUpdate, and devices with
   * widgetUpdate set trigger a widget refresh. When mElan.protocol is "ir" it returns at once.
   */
  public final void getDeviceState(String url) {
    boolean success = false;
    boolean repeat = false;
    int attempts = 0;

    if (mElan.protocol.equalsIgnoreCase("ir")) return;
    do {
      repeat = false;

      try {
        String did = url.substring(url.lastIndexOf("/") + 1);
        JSONObject cloudResponse = request(url + "/state");

        if (!cloudResponse.has("result")) {
          DeviceTable.applyStateFromJson(cloudResponse, did);
          success = true;
          repeat = false;
          Log.e(getClass().toString(), url + "/state" + " - COMPLETE");

          Device device = DeviceTable.getByServerId(did);

          if (device != null) {
            if (device.icon == Device.DeviceIcon.thermometer
                || device.icon == Device.DeviceIcon.temperatureRegulationArea) {
              Application.notifyUpdate(mElan, device, cloudResponse.toString());
            }
            if (device.productType.equalsIgnoreCase("HeatCoolArea")) {
              Application.notifyUpdate(mElan, device, cloudResponse.toString());
              if (cloudResponse.has("temperature") && cloudResponse.get("temperature") != null && !cloudResponse.get("temperature").equals(JSONObject.NULL)) {
                String temperature = cloudResponse.get("temperature").toString();
              }
            }

            if (device.widgetUpdate) {
              sendBroadcast(new Intent(this, ActivityWidget.class).setAction(ActivityWidget.ACTION_UPDATE_WIDGET));
            }
          }
        } else {
          if (getErrorCode(cloudResponse) == 3) {
            mElan.rawState = login(mElan);
            ElanDao.updateAuthToken(mElan.rawState, mElan.rowId);
            success = false;
            repeat = true;
          } else if (getErrorCode(cloudResponse) != 404) {
            mUnauthorized = true;
            success = true;
          }
          Log.e(getClass().toString(), url + "/state" + " - FAILED");
        }
      } catch (Exception e) {
        e.printStackTrace();
        Application.logDebug(
            dateFormat.format(new Date()) + "\tgetStates(): " + e.toString());
        Log.e(RequestService.class.toString(), url + "/state" + " - FAILED");
        success = false;
      }

      sleep(250);

      if (!repeat) attempts++;
    } while (((!success && attempts != 3) || repeat));
  }

  /**
   * Logs in again and persists the new cookie, so the next request carries a fresh session.
   */
  public final void refreshCookie() {
    mElan.rawState = login(mElan);
    ElanDao.updateAuthToken(mElan.rawState, mElan.rowId);
  }

  /**
   * Requests the /api root and records reachability in mElan.connected and in the database. Any
   * answer counts as reachable, error responses included, unless getErrorCode yields 0; that case
   * and any exception, such as a null response when no device matches the URL, mark the eLAN
   * unavailable.
   */
  public final boolean ping() {
    String url = "http://" + mElan.ip + ":" + mElan.port + "/api";
    try {
      JSONObject response = request(url);
      if (response.has("result")) {
        if (getErrorCode(response) == 0) {
          throw new Exception();
        }
      }
      mElan.connected = true;
      ElanDao.updateAvailability(mElan);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      Application.logDebug(dateFormat.format(new Date()) + "\tping(): " + e.toString());
      mElan.connected = false;
      ElanDao.updateAvailability(mElan);
      return false;
    }
  }

  /**
   * Selected eLANs, reloaded at the start of each intent; its size decides when the per-device id
   * lists are pruned.
   */
  public static List<Device2> elanList;

  /**
   * Runs once per intent. For each selected eLAN it sets n, baseUrl and mElan, performs the
   * preparation for installs and dispatches on the "requestType" extra. Outside promo mode only
   * install, weather and getAll visit every eLAN; other types return after the first. A missing
   * requestType makes the switch throw, and the catch below logs it.
   */
  @Override
  public void onHandleIntent(Intent intent) {

    try {
      // A failure here ends the intent without any broadcast.
      elanList = ElanDao.getSelectedList(false);
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }


    mConfigurationChanged = false;
    if (Preferences.INSTANCE.readString("isPromo").equalsIgnoreCase("true")) {
      promoPanel = true;
    } else {
      promoPanel = false;
    }

    // GET ALL ELANS
    for (int i = 0; i < (promoPanel ? 1 : elanList.size()); i++) {
      n = i;
      String baseUrlTemp = elanList.get(i).ip + ":" + elanList.get(i).port;
      baseUrl = elanList.get(i).ip + ":" + elanList.get(i).port;
      mElan = elanList.get(i);

      if (mConfigurationChanged) mConfigurationChanged = true;
      if (promoPanel) {
        if (i == 1) return;

        // Use selected promo elan credentials
        List<Device2> elans = ElanDao.getSelected();
        if (elans.size() > 0) {
          mElan = elans.get(0);
        } else {
          baseUrl = Application.getStringResource(Application.isSppPromoBuild() ? R.string.promoSPPElanIP : R.string.promoElanIP);
          mElan = new Device2();
          mElan.label = "promoPanel";
          mElan.protocol = "rf";
          mElan.ip = baseUrl.substring(0, baseUrl.lastIndexOf(":"));
          mElan.port = Integer.parseInt(baseUrl.substring(baseUrl.lastIndexOf(":") + 1, baseUrl.length()));
          mElan.encrypted = true;
          mElan.hardwareVersion = getString(Application.isSppPromoBuild() ? R.string.promoSPPElanIPUsername : R.string.promoElanIPUsername);
          mElan.firmwareVersion = getString(Application.isSppPromoBuild() ? R.string.promoSPPElanIPPassword : R.string.promoElanIPPassword);
          mElan.visible = true;
          ElanDao.save(mElan);
        }
      } else {
        // Types other than install, weather and getAll stop at the second eLAN, so they act only
        // on the first selected device.
        if (((RequestType) intent.getSerializableExtra("requestType")) != RequestType.install &&
            ((RequestType) intent.getSerializableExtra("requestType")) != RequestType.weather &&
            ((RequestType) intent.getSerializableExtra("requestType")) != RequestType.getAll) {
          if (i > 0) return;
        }
      }

      // Reset for each eLAN so one device's failure does not silence the next device's error
      // broadcast.
      installationError = false;
      // An install started from the device list restarts the session: it stops WebSocketService,
      // logs in again and pings with 500 ms pauses, and a failed ping aborts the whole intent.
      if (((RequestType) intent.getSerializableExtra("requestType")) == RequestType.install &&
          intent.hasExtra("fromElanList")) {
        sendBroadcast(new Intent(getPackageName() + "INSTALLATION_BEGIN"));

        stopService(new Intent(this, WebSocketService.class));

        sleep(500);

        refreshCookie();

        sleep(500);

        // Check whether the cloud or device is available
        if (!ping()) {
          installationError = true;
          sendBroadcast(new Intent(getPackageName() + "INSTALLATION_ERROR"));
          return;
        }

      } else if (((RequestType) intent.getSerializableExtra("requestType")) == RequestType.install &&
          (Application.isPromoBuild() || promoPanel)) {

        // Promo installs log in only when no cookie is stored yet, then ping in the same way.
        sleep(500);

        if (mElan.rawState.isEmpty()) {
          refreshCookie();
        }

        sleep(500);

        // Check whether the cloud or device is available
        if (!ping()) {
          installationError = true;
          sendBroadcast(new Intent(getPackageName() + "INSTALLATION_ERROR"));
          return;
        }
      }

      try {
        switch ((RequestType) intent.getSerializableExtra("requestType")) {
          // Install: clears the stored data of an eLAN that is not visible, reads firmware and API
          // versions, and, when the API version is supported and the counter changed or no
          // configuration URL is known, downloads the configuration and runs checkInstall. Version
          // broadcasts follow unless a branch breaks out early.
          case install:
            // In promo mode the stored data is kept and isPromo is written so later intents stay
            // in promo mode.
            if (promoPanel) {
              if (i == 1) {
                break;
              }

              // Do not wipe database on promo builds
              if (!Application.isPromoBuild() && !promoPanel) {
                RoomDeviceTable.deleteAll();
                RoomSceneTable.deleteAll();
                RoomTable.deleteAll();
                DeviceTable.deleteAll();
                SceneTable.deleteByCloud(false);
                FloorplanTable.deleteAll();
                RoomTypeTable.deleteAll();
                DeviceTypeTable.deleteAll();
                ProductTypeTable.deleteAll();
                HeatSourceTable.deleteAll();
                TempScheduleTable.deleteAll();
                DeviceScheduleTable.deleteByCloudFlag(false);
                Preferences.INSTANCE.clear();
              }

              // Mark that promo is used
              Preferences.INSTANCE.write("isPromo", "true");
            } else {
              // Rooms are matched by houseId equal to the eLAN's IP, and their device links are
              // removed before the rooms so no links are left pointing at deleted rooms.
              if (!mElan.visible) {
                // DELETE DEVICES BY CURRENT ELAN TOKEN
                List<Room> roomsDelete = RoomTable.getAll();
                for (Room roomDelete : roomsDelete) {
                  if (roomDelete.houseId.equals(mElan.ip)) {
                    RoomDeviceTable.deleteByRoomId(roomDelete.key);
                  }
                }
                RoomTable.deleteByElanIp(mElan.ip);
                DeviceTable.deleteByElanIp(mElan.ip);
                SceneTable.deleteByElanIp(mElan.ip);
                HeatSourceTable.deleteByElanIp(mElan.ip);
                TempScheduleTable.deleteByElanIp(mElan.ip);
                DeviceScheduleTable.deleteByElanIp(mElan.ip);
              }
            }

            downloadInfo();

            // Only results 0 and 1 take the download path; negative values and any other value go
            // to the old-API branches below.
            int isNew = compareVersions(mElan.alias, "0.4");
            int compareFW = compareVersions(mElan.version, "3.0.165");
            if (isNew == 0 || isNew == 1) { // ELAN API == MIN API || GREATER API

              // A null configuration URL means downloadConfig has never stored one for this
              // device; otherwise the counter comparison decides. An equal counter skips the
              // download, so the install only sends the version broadcasts.
              if (mElan.password == null || !compareCounterIsEqual()) {

                if (!intent.hasExtra("fromElanList") && !installationError){
                  sendBroadcast(new Intent(getPackageName() + "INSTALLATION_BEGIN"));
                }
                // downloadConfig also returns true when unauthorized, so mUnauthorized is checked
                // before anything else, and again after checkInstall, which can set it too.
                if (downloadConfig()) {
                  if (mUnauthorized) {
                    Log.d(getClass().toString(), "UNAUTHORIZED");
                    sendBroadcast(new Intent(getPackageName() + "UNAUTHORIZED_DEVICE"));
                    break;
                  } else {
                    checkInstall();
                    if (mUnauthorized) {
                      Log.d(getClass().toString(), "UNAUTHORIZED");
                      sendBroadcast(new Intent(getPackageName() + "UNAUTHORIZED_DEVICE"));
                      break;
                    } else {

                      // INSTALLATION_SUCCESFULL is sent only if no step raised installationError,
                      // while intent_connected is sent either way.
                      if (!installationError){
                        sendBroadcast(new Intent(getPackageName() + "INSTALLATION_SUCCESFULL"));
                      }

                      Log.d(getClass().toString(), "API VERSIONS OK -> INTENT_CONNECTED_TO_ELAN");
                      sendBroadcast(new Intent(getPackageName() + "intent_connected"));
                    }
                  }
                } else {
                  if (mUnauthorized) {
                    Log.d(getClass().toString(), "UNAUTHORIZED");
                    sendBroadcast(new Intent(getPackageName() + "UNAUTHORIZED_DEVICE"));
                    break;
                  }
                  if (!installationError) {
                    installationError = true;
                    sendBroadcast(new Intent(getPackageName() + "INSTALLATION_ERROR"));
                  }
                  break;
                }
              }
            } else if (isNew < 0) { // ELAN API < MIN API
              Log.d(getClass().toString(), "ELAN API IS OLDER THAN APP API -> INTENT_ELAN_API_OLD");
              if (mElan.protocol.equals("rf") && !TextUtils.isEmpty(mElan.version)) {
                sendBroadcast(new Intent(getPackageName() + "intent_elan_api_old"));
              }
            } else { // APP API < ELAN API
              Log.d(getClass().toString(), "APP API IS OLDER THAN ELAN API -> INTENT_APP_API_OLD");
              if (mElan.protocol.equals("rf") && !TextUtils.isEmpty(mElan.version)) {
                sendBroadcast(new Intent(getPackageName() + "intent_app_api_old"));
              }
            }

            // When compareFW is negative only RF devices get intent_elan_api_old; otherwise
            // intent_elan_api_not_old goes out for any protocol.
            if (compareFW < 0) {
              if (mElan.protocol.equals("rf")) {
                sendBroadcast(new Intent(getPackageName() + "intent_elan_api_old"));
              }
            } else {
              sendBroadcast(new Intent(getPackageName() + "intent_elan_api_not_old"));
            }
            break;
          case configuration: {
            String url = intent.getStringExtra("url");
            sendBroadcast(new Intent("LOADING_BEGIN"));
            if (url != null) {

              // Setting i to the last index ends the eLAN loop after this pass; n keeps the value
              // set at the top of the iteration, so the pruning inside the called methods runs
              // only when that value is the last index.
              i = elanList.size() - 1;

              baseUrl = url.substring(7, url.lastIndexOf("/api"));

              if (baseUrl.contains(":")) {
                mElan =
                    ElanDao.getByIp(baseUrl.substring(0, baseUrl.lastIndexOf(":")));
              } else {
                mElan = ElanDao.getByIp(baseUrl);
              }

              mElan = CloudRequestManager.findDevice(url);
              baseUrl = mElan.ip + ":" + mElan.port;

              Log.e(getClass().toString(), url);
              // The counter is read before the dispatch and again after it, so mElan.group matches
              // the device once the targeted refresh is done.
              getConfigCounter();

              if (url.contains("/api/devices")) {
                getDevices(false);
              } else if (url.contains("/api/rooms")) {
                getRooms();
              } else if (url.equals(Preferences.INSTANCE.readString("FLOORPLAN_URL"))) {
                getFloorplans(url);
              } else if (url.contains("/api/scenes")) {
                getScenes();
                sendBroadcast(new Intent(Application.getInstance(), ActivityWidget.class).setAction(ActivityWidget.ACTION_UPDATE_WIDGET));
              } else if (url.equals(Preferences.INSTANCE.readString("DEVICE_TYPES_URL"))) {
                getDeviceTypes(url);
                getSceneTypes();
              } else if (url.equals(Preferences.INSTANCE.readString("PRODUCT_TYPES_URL"))) {
                getProductTypes(url);
              } else if (url.equals(Preferences.INSTANCE.readString("ROOM_TYPES_URL"))) {
                getRoomTypes(url);
              } else if (url.contains("/api/temperature/sources")) {
                getSources(url);
              } else if (url.contains("/sources")) {
                url = url.substring(0, url.lastIndexOf("/sources")) + "/temperature/sources";
                getSources(url);
              } else if (url.contains("/api/temperature/schedules")) {
                getSchedules(url);
              } else if (url.contains("/api/schedules")) {
                url = url.substring(0, url.lastIndexOf("/schedules")) + "/temperature/schedules";
                getSchedules(url);
              } else if (url.contains("/api/automat/schedules")) {
                // A trailing slash plus id marks one schedule, so ".../api/automat/schedules/7"
                // passes id "7" to getSingleAutomat; without it the full list is fetched.
                if (url.contains("/api/automat/schedules/")) {
                  getSingleAutomat(url, url.substring(url.lastIndexOf("/") + 1, url.length()));
                } else {
                  getAutomat(url);
                }
              } else if (url.contains("/api/configuration/firmware")) {
                downloadInfo();
              } else if (url.contains("/api/weather")) {
                getWeather();
              } else if (url.contains("/api/ir")) {
                syncAllData();
              } else {
                syncAllData();
              }
            } else {
              syncAllData();
            }

            getConfigCounter();

            break;
          }
          // getAll: getConfigCounter stores the current counter first, so checkInstall normally
          // finds it equal, skips rewriting the type URLs and still runs getDevices for a full
          // sync.
          case getAll:
            sendBroadcast(new Intent("LOADING_BEGIN"));
            getConfigCounter();
            checkInstall();
            sendBroadcast(new Intent(Application.getInstance(), ActivityWidget.class).setAction(ActivityWidget.ACTION_UPDATE_WIDGET));
            break;
          // device: one device changed. In the configuration menu its definition is downloaded
          // again before its state; otherwise only the state is refreshed. i is set to the last
          // index so no further eLAN is visited.
          case device: {
            String deviceUrl = intent.getStringExtra("url");

            if (deviceUrl != null) {
              i = elanList.size() - 1;
              baseUrl = deviceUrl.substring(7, deviceUrl.lastIndexOf("/api"));

              if (baseUrl.contains(":")) {
                mElan = ElanDao.getByIp(baseUrl.substring(0, baseUrl.lastIndexOf(":")));
              } else {
                mElan = ElanDao.getByIp(baseUrl);
              }

              mElan = CloudRequestManager.findDevice(deviceUrl);
              baseUrl = mElan.ip + ":" + mElan.port;

              if (Preferences.INSTANCE.readBoolean(getString(R.string.isInConfigurationMenu))) {
                getDevice(deviceUrl);
                sendBroadcast(new Intent(Application.getInstance(), ActivityWidget.class).setAction(ActivityWidget.ACTION_UPDATE_WIDGET));
              }

              getDeviceState(deviceUrl);
              i = elanList.size() - 1;
            }
            break;
          }
          case devices:
            getDevices(false);
            break;
          case irDevice:
            getDevices(true);
            break;
          case automat:
            getAutomat(null);
            break;
          case weather:
            getWeather();
            break;
          // stateRoom: only on the first pass, refreshes the state of each device linked to the
          // given room; mElan is switched to the device owning the first URL, and all URLs are
          // requested through that one device.
          case stateRoom: {
            if (i == 0 && intent.hasExtra("roomId")) {
              Log.e(getClass().toString(), "Getting room devices");
              String[] uids = RoomDeviceTable.getDeviceUrls(intent.getStringExtra("roomId"));
              if (uids.length > 0) {
                if (CloudRequestManager.findDevice(uids[0]) != null) {
                  mElan = CloudRequestManager.findDevice(uids[0]);
                }
              }
              for (String url : uids) {
                getDeviceState(url);
              }
            }
            break;
          }
          // states: builds each URL as the devices base plus a device number for the ids in the
          // "devices" extra and refreshes its state. statesStart and statesFinished are sent
          // unless "notif" is false; a missing extra counts as true.
          case states: {
            String deviceUrlBase = "http://" + baseUrl + "/api/devices" + "/";
            if (CloudRequestManager.findDevice(deviceUrlBase) != null) {
              mElan = CloudRequestManager.findDevice(deviceUrlBase);
            }
            if (intent.getBooleanExtra("notif", true)) {
              sendBroadcast(new Intent("statesStart"));
            }
            Device[] devices1 = DeviceTable.getServerIds(getContentResolver(), intent.getStringArrayExtra("devices"));
            for (Device device : devices1) {
              getDeviceState(deviceUrlBase + "" + device.deviceNumber);
            }
            if (intent.getBooleanExtra("notif", true)) {
              sendBroadcast(new Intent("statesFinished"));
            }
            break;
          }
          case testPing:
            ping();
            break;
          default:
            break;
        }
      } catch (Exception e) {
        // An exception escaping a case is logged; loadingFinished is sent here and again from
        // finally when no error flag is set, and weather requests send neither.
        e.printStackTrace();
        Application.logDebug(
            dateFormat.format(new Date()) + "\tmainHandle: " + e.toString());
        if (((RequestType) intent.getSerializableExtra("requestType")) != RequestType.weather &&
            !installationError) {
          sendBroadcast(new Intent("loadingFinished"));
        }
      } finally {
        // Unauthorized or failed installs skip loadingFinished, so their own broadcasts are the
        // last ones the receivers see.
        if (((RequestType) intent.getSerializableExtra("requestType")) != RequestType.weather &&
             !mUnauthorized && !installationError) {
          sendBroadcast(new Intent("loadingFinished"));
        }
      }
    }

  }

  /**
   * Re-reads the configuration document at mElan.password. When its counter differs from
   * mElan.group it records the new counter and the device-types, product-types, limits, room-types
   * and firmware URLs in preferences, saves the device and runs getDevices; with an equal counter
   * it runs getDevices without rewriting them. INSTALLATION_ERROR is broadcast when all attempts
   * fail and the device was not flagged unauthorized.
   */
  public final void checkInstall() {
    mUnauthorized = false;

    boolean success = false;
    boolean repeat = false;

    int attempts = 0;

    do {
      repeat = false;

      // elan refers to the same object as mElan, so the counter written to elan is what later
      // comparisons read.
      Device2 elan = mElan;

      try {
        JSONObject cloudResponse = request(elan.password);

        if (cloudResponse.has("result")) {
          if (getErrorCode(cloudResponse) == 3) {
            mElan.rawState = login(mElan);
            ElanDao.updateAuthToken(mElan.rawState, mElan.rowId);
            success = false;
            repeat = true;
          } else if (getErrorCode(cloudResponse) != 404) {
            mUnauthorized = true;
            success = true;
          }
        }

        // Entered for any response while mUnauthorized is clear, an error-3 response included:
        // getInt then throws, the catch clears success, and the repeat flag already set forces
        // another pass after the re-login.
        if (!mUnauthorized || cloudResponse.has("configuration changes counter")) {

          int newCounter = cloudResponse.getInt("configuration changes counter");
          if (newCounter != elan.group) {
            Log.e(getClass().toString(), "installCheckAfterCounterIsDifferent");
            mConfigurationChanged = true;
            // SAVE COUNTER
            Preferences.INSTANCE.write("config_counter", newCounter);

            elan.group = newCounter;

            Preferences.INSTANCE.write("DEVICE_TYPES_URL",
                cloudResponse.getString("device types"));
            Preferences.INSTANCE.write("PRODUCT_TYPES_URL",
                cloudResponse.getString("product types"));

            if (cloudResponse.has("limits")) {
              Preferences.INSTANCE.write("LIMITS_URL", cloudResponse.getString("limits"));
            } else {
              // A missing "limits" key overwrites any earlier LIMITS_URL with an empty string.
              Preferences.INSTANCE.write("LIMITS_URL", "");
            }

            Preferences.INSTANCE.write("ROOM_TYPES_URL",
                cloudResponse.getString("room types"));

            if (cloudResponse.has("firmware")) {
              Preferences.INSTANCE.write("FIRMWARE_URL",
                  cloudResponse.getString("firmware"));
            }

            ElanDao.save(elan);

            getDevices(true);

            if (promoPanel) {

            }

          } else {
            getDevices(true);
          }

          success = true;
          repeat = false;
        }

      } catch (Exception e) {
        e.printStackTrace();
        Application.logDebug(
            dateFormat.format(new Date()) + "\tcheckInstall(): " + e.toString());
        success = false;
      }

      sleep(250);

      if (!repeat) attempts++;
    } while ((!success && attempts != 3) || repeat);

    if (!success && !mUnauthorized && !installationError) {
      installationError = true;
      sendBroadcast(new Intent(getPackageName() + "INSTALLATION_ERROR"));
    }

  }

  /**
   * Saves one room from its detail URL under the server id passed in, then rebuilds its links:
   * existing device and scene links are deleted and one row is added per entry of the "devices"
   * and "scenes" objects, with coordinates or null. Devices and scenes must already be stored,
   * since their local ids are looked up by server id; a missing one throws, and the attempt counts
   * as failed.
   */
  public final void getRoom(String url, String id) {
    boolean success = false;
    boolean repeat = false;
    int attempts = 0;

    do {
      repeat = false;

      try {
        JSONObject cloudResponse = request(url);

        if (!cloudResponse.has("result")) {//no error code
          Room room = new Room(cloudResponse, id, baseUrl, mElan.mac);
          RoomTable.save(room);

          RoomDeviceTable.deleteByRoomId(room.key);
          RoomSceneTable.deleteByRoom(room.key);

          if (cloudResponse.has("devices")) {
            JSONObject devices = cloudResponse.getJSONObject("devices");

            Iterator deviceIds = devices.keys();
            while (deviceIds.hasNext()) {
              String id1 = (String) deviceIds.next();
              JSONObject deviceJSON = devices.getJSONObject(id1);

              Device device = DeviceTable.getIdAndType(id1);
              // Thermometer and heating devices are also recorded as a temperature source for this
              // room.
              if (device.icon == Device.DeviceIcon.thermometer || device.icon == Device.DeviceIcon.heating) {
                RoomTable.updateTempSource(device.deviceId, room.key);
              }

              JSONArray location =
                  deviceJSON.isNull("coordinates") ? null : deviceJSON.getJSONArray("coordinates");
              RoomDeviceTable.addDevice(new LocationItem(location, room.key, device.deviceId));
            }
          }

          if (cloudResponse.has("scenes")) {
            JSONObject scenes = cloudResponse.getJSONObject("scenes");

            Iterator scenesIds = scenes.keys();
            while (scenesIds.hasNext()) {
              String sKey = (String) scenesIds.next();
              JSONObject sceneJSON = scenes.getJSONObject(sKey);

              Scene scene = SceneTable.findByServerId(sKey);
              JSONArray location =
                  sceneJSON.isNull("coordinates") ? null : sceneJSON.getJSONArray("coordinates");
              RoomSceneTable.insert2(new ItemRecord(location, room.key, scene.sceneId));
            }
          }

          success = true;
          repeat = false;
        } else {
          if (getErrorCode(cloudResponse) == 3) {
            mElan.rawState = login(mElan);
            ElanDao.updateAuthToken(mElan.rawState, mElan.rowId);
            success = false;
            repeat = true;
          } else if (getErrorCode(cloudResponse) != 404) {
            mUnauthorized = true;
            success = true;
          }
        }

      } catch (Exception e) {
        e.printStackTrace();
        Application.logDebug(
            dateFormat.format(new Date()) + "\tgetRoom(): " + e.toString());
        success = false;
      }

      sleep(250);

      if (!repeat) attempts++;
    } while (((!success && attempts != 3) || repeat));

  }

  /**
   * Loads server limits from url; ServerLimits.setDefaults runs before parseAll so fields missing
   * from the response fall back to defaults instead of keeping earlier values. An empty url
   * returns without any request.
   */
  public final void getLimits(String url) {
    if (TextUtils.isEmpty(url)) {
      return;
    }

    boolean success = false;
    boolean repeat = false;
    int attempts = 0;

    do {
      repeat = false;

      try {
        JSONObject response = request(url);
        if (!response.has("result")) {
          ServerLimits.setDefaults();
          ServerLimits.parseAll(response);
          success = true;
          repeat = false;
        } else {
          if (getErrorCode(response) == 3) {
            mElan.rawState = login(mElan);
            ElanDao.updateAuthToken(mElan.rawState, mElan.rowId);
            success = false;
            repeat = true;
          } else if (getErrorCode(response) != 404) {
            mUnauthorized = true;
            success = true;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        Application.logDebug(dateFormat.format(new Date()) + "\tgetLimits(): " + e.toString());
        success = false;
      }
      sleep(250);
      if (!repeat) ++attempts;
    } while ((!success && attempts != 3) || repeat);
  }

  /**
   * Room types come from the roomTypes string array; each name is added to RoomTypeTable and the
   * keep list, and on the last device index names outside that list are deleted.
   */
  public final void getRoomTypes(String url) {
    Log.d(RequestService.class.toString(), "RoomTypes");
    // ROOM TYPES
    String[] typesRooms = Application.getInstance().getResources().getStringArray(R.array.roomTypes);
    for (String typeRoom : typesRooms) {
      RoomTypeTable.add(typeRoom);
      roomTypes.add(typeRoom);
      Log.d(RequestService.class.toString(), typeRoom);
    }

    if (n == elanList.size() - 1) {
      if (mConfigurationChanged) {
        String[] roomTypesarray = RoomTypeTable.getAllNames();
        for (String type : roomTypesarray) {
          if (!roomTypes.contains(type)) {
            roomTypes.add(type);
          }
        }
      }
      RoomTypeTable.deleteExcept(roomTypes);
      roomTypes.clear();
    }
  }

  public final void getSources(String url) {
    boolean success = false;
    boolean repeat = false;
    int attempts = 0;
    url = url.substring(0, url.lastIndexOf("/api/temperature/sources") + 24);

    do {
      repeat = false;

      try {
        JSONObject cloudResponse = request(url);

        if (!cloudResponse.has("result")) {//no error code

          Iterator keys = cloudResponse.keys();

          while (keys.hasNext()) {
            String currentKey = (String) keys.next();
            getSource(cloudResponse.getString(currentKey), currentKey);
            sourcesTempList.add(currentKey);
          }

          // DELETE REDUNDANT SOURCES
          if (n == elanList.size() - 1) {
            if (mConfigurationChanged) {
              List<Thermostat> sources = HeatSourceTable.getAll();
              for (Thermostat source : sources) {
                if (!sourcesTempList.contains(source.deviceId)) {
                  sourcesTempList.add(source.deviceId);
                }
              }
            }
            HeatSourceTable.deleteExcept(sourcesTempList);
            sourcesTempList.clear();
          }

          success = true;
          repeat = false;
        } else {
          if (getErrorCode(cloudResponse) == 3) {
            mElan.rawState = login(mElan);
            ElanDao.updateAuthToken(mElan.rawState, mElan.rowId);
            success = false;
            repeat = true;
          } else if (getErrorCode(cloudResponse) != 404) {
            mUnauthorized = true;
            success = true;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        Application.logDebug(
            dateFormat.format(new Date()) + "\tgetSources(): " + e.toString());
        success = false;
      }

      sleep(250);

      if (!repeat) attempts++;
    } while (((!success && attempts != 3) || repeat));
  }

  public final void getSource(String url, String id) {
    boolean success = false;
    boolean repeat = false;
    int attempts = 0;

    do {
      repeat = false;

      try {
        JSONObject cloudResponse = request(url);

        if (!cloudResponse.has("result")) {//no error code

          url = url.substring(7, url.lastIndexOf("/api/temperature/sources"));
          if (!url.contains(":")) {
            Device2 elan = ElanDao.getByIp(url);
            url = url + ":" + elan.port;
          }

          HeatSourceTable.save(cloudResponse, id, url, mElan.mac);

          success = true;
          repeat = false;
        } else {
          if (getErrorCode(cloudResponse) == 3) {
            mElan.rawState = login(mElan);
            ElanDao.updateAuthToken(mElan.rawState, mElan.rowId);
            success = false;
            repeat = true;
          } else if (getErrorCode(cloudResponse) != 404) {
            mUnauthorized = true;
            success = true;
          }
        }

      } catch (Exception e) {
        e.printStackTrace();
        Application.logDebug(
            dateFormat.format(new Date()) + "\tgetSource(): " + e.toString());
        success = false;
      }

      sleep(250);

      if (!repeat) attempts++;
    } while (((!success && attempts != 3) || repeat));

  }

  /**
   * Same flow as getSources for temperature schedules: the URL is cut after
   * "/api/temperature/schedules" (26 characters), each entry is saved through getSchedule, and
   * keys are collected for pruning.
   */
  public final void getSchedules(String url) {
    boolean success = false;
    boolean repeat = false;
    int attempts = 0;
    url = url.substring(0, url.lastIndexOf("/api/temperature/schedules") + 26);

    do {
      repeat = false;
      try {
        JSONObject cloudResponse = request(url);

        if (!cloudResponse.has("result")) {//no error code

          Iterator keys = cloudResponse.keys();

          while (keys.hasNext()) {
            String currentKey = (String) keys.next();
            getSchedule(cloudResponse.getString(currentKey), currentKey);
            schedulesTempList.add(currentKey);
          }

          // DELETE REDUNDANT SCHEDULES
          if (n == elanList.size() - 1) {
            if (mConfigurationChanged) {
              List<HeatingSchedule> schedules = TempScheduleTable.findAll();
              for (HeatingSchedule schedule : schedules) {
                if (!schedulesTempList.contains(schedule.type)) {
                  schedulesTempList.add(schedule.type);
                }
              }
            }
            TempScheduleTable.deleteNotIn(schedulesTempList);
            schedulesTempList.clear();
          }

          success = true;
          repeat = false;
        } else {
          if (getErrorCode(cloudResponse) == 3) {
            mElan.rawState = login(mElan);
            ElanDao.updateAuthToken(mElan.rawState, mElan.rowId);
            success = false;
            repeat = true;
          } else if (getErrorCode(cloudResponse) != 404) {
            mUnauthorized = true;
            success = true;
          }
        }

      } catch (Exception e) {
        e.printStackTrace();
        Application.logDebug(
            dateFormat.format(new Date()) + "\tgetSchedules(): " + e.toString());
        success = false;
      }

      sleep(250);

      if (!repeat) attempts++;
    } while (((!success && attempts != 3) || repeat));
  }

  /**
   * Fetches /api/weather for the current baseUrl. A response holding an "invalid" key counts as
   * done without storing anything; otherwise its JSON text goes to the WEATHER_API preference and
   * mElan.passphrase, and LOADING_WEATHER_FINISHED is broadcast.
   */
  public final void getWeather() {
    boolean success = false;
    boolean repeat = false;
    int attempts = 0;

    do {
      repeat = false;

      String url = "http://" + baseUrl + "/api/weather";

      try {
        JSONObject cloudResponse = request(url);

        if (!cloudResponse.has("result")) {

          if (!cloudResponse.has("invalid")) {
            Preferences.INSTANCE.write("WEATHER_API", cloudResponse.toString());
            mElan.passphrase = cloudResponse.toString();
            ElanDao.updateWeatherData(mElan.passphrase, mElan.rowId);
            sendBroadcast(new Intent("LOADING_WEATHER_FINISHED"));
          }

          success = true;
          repeat = false;
        } else {
          if (getErrorCode(cloudResponse) == 3) {
            mElan.rawState = login(mElan);
            ElanDao.updateAuthToken(mElan.rawState, mElan.rowId);
            success = false;
            repeat = true;
          } else if (getErrorCode(cloudResponse) != 404) {
            mUnauthorized = true;
            success = true;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        Application.logDebug(
            dateFormat.format(new Date()) + "\tgetWeather(): " + e.toString());
        success = false;
      }
      sleep(250);
      if (!repeat) attempts++;
    } while ((!success && attempts != 3) || repeat);
  }

  /**
   * Saves one automat schedule under the given id; host and port come from the URL as in
   * getSource, here cut before "/api/automat/schedules", and url is changed only after a
   * successful response.
   */
  public final void getSingleAutomat(String url, String id) {
    boolean success = false;
    boolean repeat = false;
    int attempts = 0;

    do {
      repeat = false;

      try {
        JSONObject cloudResponse = request(url);

        if (!cloudResponse.has("result")) {//no error code

          url = url.substring(7, url.lastIndexOf("/api/automat/schedules"));
          if (!url.contains(":")) {
            Device2 elan = ElanDao.getByIp(url);
            url = url + ":" + elan.port;
          }

          // SAVE ALL FIELD HERE
          DeviceScheduleTable.insertSchedule(cloudResponse, id, url, mElan.mac);

          success = true;
          repeat = false;
        } else {
          if (getErrorCode(cloudResponse) == 3) {
            mElan.rawState = login(mElan);
            ElanDao.updateAuthToken(mElan.rawState, mElan.rowId);
            success = false;
            repeat = true;
          } else if (getErrorCode(cloudResponse) != 404) {
            mUnauthorized = true;
            success = true;
          }
        }

      } catch (Exception e) {
        e.printStackTrace();
        Application.logDebug(
            dateFormat.format(new Date()) + "\tgetSingleAutomat(): " + e.toString());
        success = false;
      }

      sleep(250);

      if (!repeat) attempts++;
    } while (((!success && attempts != 3) || repeat));
  }

  /**
   * Issues a GET with 10-second timeouts and returns the parsed JSON body for HTTP 200 to 399. Any
   * other outcome returns an object with "result": "error", plus "status", the HTTP message when
   * non-empty, and the parsed error body under "errorResponse" when it could be read, so callers
   * test has("result") for failure. It returns null when no device matches the URL.
   */
  public static JSONObject request(String urlStr) {
    Device2 tempElan = CloudRequestManager.findDevice(urlStr);
    if (tempElan == null) return null;
    HttpURLConnection conn = null;
    int responseCode;
    JSONObject response = null;
    try {
      // The error placeholder is built first so every exception path below still returns an object
      // with "result".
      response = new JSONObject().put("result", "error");
      URL url = new URL(urlStr);
      conn = (HttpURLConnection) url.openConnection();
      conn.setReadTimeout(10000);
      conn.setConnectTimeout(10000);
      conn.setRequestMethod("GET");
      conn.setDoInput(true);
      if (!TextUtils.isEmpty(tempElan.rawState)) {
        conn.setRequestProperty("Cookie", mElan.rawState);
      }
      String responseMessage = "";
      try {
        // A ProtocolException while reading the status is recorded as status 0, which takes the
        // error-stream branch.
        responseCode = conn.getResponseCode();
        responseMessage = conn.getResponseMessage();
      } catch (ProtocolException e) {
        e.printStackTrace();
        Log.d(RequestService.class.toString(), "mBaseUrl: " + urlStr);
        responseCode = 0;
      }
      Log.d(RequestService.class.toString(), "response code: " + responseCode);
      response.put("status", responseCode);
      if (!TextUtils.isEmpty(responseMessage)) {
        response.put("message", responseMessage);
      }
      InputStream inputStream;
      if (responseCode >= 200 && responseCode < 400) {
        inputStream = conn.getInputStream();
        if (inputStream != null) {
          String responseStr = CommonUtils.readStream(inputStream, false);
          // The success body replaces the placeholder; a body that parses to something other than
          // an object, such as an array, makes the cast throw and the placeholder with status is
          // returned.
          response = (JSONObject) new JSONTokener(responseStr).nextValue();
          inputStream.close();
        }
        if (inputStream != null) {
          inputStream.close();
        }
      } else {
        inputStream = conn.getErrorStream();
        String responseStr = CommonUtils.readStream(inputStream, true);
        // A 401 whose body is {"error":{"code":3}} yields result, status 401 and this
        // errorResponse, which getErrorCode turns into 3.
        response.put("errorResponse",
                     (JSONObject) new JSONTokener(responseStr).nextValue());
        if (inputStream != null) {
          inputStream.close();
        }
      }
      conn.disconnect();
    } catch (Exception pe) {
      pe.printStackTrace();
      if (conn != null) {
        conn.disconnect();
      }
      return response;
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
    Log.d(RequestService.class.toString(), "response: " + response.toString());
    return response;
  }

  /**
   * Device type names come from irDeviceTypes when mElan.protocol is "ir" and from rfDeviceTypes
   * otherwise; they are added and pruned like the other type tables.
   */
  public final void getDeviceTypes(String url) {
    Log.d(RequestService.class.toString(), "DeviceTypes");
    // DEVICE TYPES
    String[] typesScenes;
    if ("ir".equals(mElan.protocol)) {
      Application instance = Application.getInstance();
      typesScenes = instance.getResources().getStringArray(R.array.irDeviceTypes);
    } else {
      Application instance = Application.getInstance();
      typesScenes = instance.getResources().getStringArray(R.array.rfDeviceTypes);
    }
    for (String typeScene : typesScenes) {
      DeviceTypeTable.addName(typeScene);
      deviceTypes.add(typeScene);
      Log.d(RequestService.class.toString(), typeScene);
    }

    if (n == elanList.size() - 1) {
      if (mConfigurationChanged) {
        String[] types = DeviceTypeTable.getAllNames();
        for (String type : types) {
          if (!deviceTypes.contains(type)) {
            deviceTypes.add(type);
          }
        }
      }

      DeviceTypeTable.deleteNamesExcept(deviceTypes);
      deviceTypes.clear();
    }
  }

  /**
   * Stores each floorplan entry as an Account whose username is the key and whose password is the
   * value string. It makes a single attempt without retry, an empty URL skips the request, and
   * nothing is deleted here.
   */
  public final void getFloorplans(String floor) {

    if (TextUtils.isEmpty(floor)) return;
    try {
      JSONObject floores = request(floor);

      if (!floores.has("result")) {
        Iterator floorsKeys = floores.keys();
        ArrayList<String> floorKeys = new ArrayList<>();

        while (floorsKeys.hasNext()) {
          Account account = new Account();
          account.username = (String) floorsKeys.next();
          account.password = floores.getString(account.username);
          FloorplanTable.save(account);
          floorKeys.add(account.username);
        }

      }
    } catch (Exception e) {
      e.printStackTrace();
      Application.logDebug(
          dateFormat.format(new Date()) + "\tgetFloorplans(): " + e.toString());
    }
  }

  /**
   * Walks the device map at the URL in mElan.token, downloading each definition and then its
   * state, and prunes devices on the last index. After the loop it continues with scenes, rooms,
   * temperatures for non-IR eLANs, floorplans, product, scene, device and room types, limits and
   * automat schedules, then broadcasts INSTALLATION_END, so one call refreshes the whole eLAN.
   */
  public final void getDevices(boolean onlyIr) {

    int attempts = 0;
    boolean success = false;
    boolean repeat = false;

    do {
      repeat = false;
      Log.e(RequestService.class.toString(), "Loading devices");
      try {
        JSONObject cloudResponse = request(mElan.token);

        if (!cloudResponse.has("result")) {

          Iterator keys = cloudResponse.keys();

          while (keys.hasNext()) {
            String currentKey = (String) keys.next();
            JSONObject jsonObject = cloudResponse.getJSONObject(currentKey);
            // The definition is saved before its state is requested so getDeviceState finds the
            // row it notifies about.
            getDevice(jsonObject.getString("url"));
            getDeviceState(jsonObject.getString("url"));
            devicesTempList.add(currentKey);
          }

          if (n == elanList.size() - 1) {
            if (mConfigurationChanged) {
              Device[] deviceList = DeviceTable.getAll(getContentResolver());
              for (Device device : deviceList) {
                if (!devicesTempList.contains(device.deviceNumber)) {
                  devicesTempList.add(device.deviceNumber);
                }
              }
            }

            DeviceTable.deleteAllExcept(devicesTempList);
            devicesTempList.clear();
          }

          success = true;
          repeat = false;
        } else {
          if (getErrorCode(cloudResponse) == 3) {
            mElan.rawState = login(mElan);
            ElanDao.updateAuthToken(mElan.rawState, mElan.rowId);
            success = false;
            repeat = true;
          } else if (getErrorCode(cloudResponse) != 404) {
            mUnauthorized = true;
            success = true;
          }
        }

      } catch (Exception e) {
        e.printStackTrace();

        Application.logDebug(
            dateFormat.format(new Date()) + "\tgetDevices(): " + e.toString());
        success = false;
      }

      sleep(250);

      if (!repeat) attempts++;
    } while (((!success && attempts != 3) || repeat));


    // These run after the device loop because getRoom looks up stored devices and scenes by server
    // id, and getScenes runs before getRooms for the same reason.
    getScenes();
    getRooms();

    String protocol = mElan.protocol;
    if (protocol != null && !protocol.equalsIgnoreCase("ir")) {
      getTemperatures();
    }

    getFloorplans(mElan.region);

    getProductTypes(Preferences.INSTANCE.readString("PRODUCT_TYPES_URL"));
    getSceneTypes();
    getDeviceTypes(Preferences.INSTANCE.readString("DEVICE_TYPES_URL"));
    getRoomTypes(Preferences.INSTANCE.readString("ROOM_TYPES_URL"));
    // mElan.password holds the configuration URL stored by downloadConfig, so limits are read from
    // its "/limits" subpath.
    getLimits(mElan.password + "/limits");

    //get Automat data only for RF devices
    String automatProtocol = mElan.protocol;
    if (automatProtocol != null && !automatProtocol.equalsIgnoreCase("ir")) {
      if (!Preferences.INSTANCE.readString("AUTOMAT_URL").isEmpty()) {
        getAutomat(null);
      }
    }

    sendBroadcast(new Intent(getPackageName() + "INSTALLATION_END"));
  }

  /**
   * Unlike the other type lists, every stored name is added before the resource names, so
   * ProductTypeTable.deleteExcept keeps all stored rows; the "IR" entry of the productTypes array
   * is never inserted here.
   */
  public final void getProductTypes(String url) {
    Log.d(RequestService.class.toString(), "ProductTypes");
    // PRODUCT TYPES
    String[] typesProducts;
    Application instance = Application.getInstance();
    typesProducts = instance.getResources().getStringArray(R.array.productTypes);
    String[] progdbproducts = ProductTypeTable.getAllNames();
    for (String typeProduct : progdbproducts) {
      if (!productTypes.contains(typeProduct)) {
        productTypes.add(typeProduct);
      }
    }
    for (int i = 0; i<typesProducts.length; i++) {
      if (!typesProducts[i].equals("IR")) {
        ProductTypeTable.addName(typesProducts[i]);
        Log.d(RequestService.class.toString(), typesProducts[i]);
        if (!productTypes.contains(typesProducts[i])) {
          productTypes.add(typesProducts[i]);
        }
      }
    }

    if (n == elanList.size()-1) {
      if (mConfigurationChanged) {
        String[] products = ProductTypeTable.getAllNames();
        for (String type : products) {
          if (!productTypes.contains(type)) {
            productTypes.add(type);
          }
        }
      }
      ProductTypeTable.deleteExcept(productTypes);
      productTypes.clear();
    }
  }

  /**
   * Builds a Device from the response and saves it; the widgetUpdate flag of a stored device with
   * the same server id is carried over so a refresh does not reset widget updates.
   */
  public final void getDevice(String url) {
    boolean success = false;
    boolean repeat = false;
    int attempts = 0;

    do {
      repeat = false;

      try {
        JSONObject cloudResponse = request(url);

        if (!cloudResponse.has("result")) {//no error code
          Device device = new Device(cloudResponse, baseUrl, mElan.mac);
          Device oldDevice = DeviceTable.getByServerId(device.deviceNumber);
          if (oldDevice != null) {
            device.widgetUpdate = oldDevice.widgetUpdate;
          }
          DeviceTable.save(device);
          success = true;
          repeat = false;
        } else {
          if (getErrorCode(cloudResponse) == 3) {
            mElan.rawState = login(mElan);
            ElanDao.updateAuthToken(mElan.rawState, mElan.rowId);
            success = false;
            repeat = true;
          } else if (getErrorCode(cloudResponse) != 404) {
            mUnauthorized = true;
            success = true;
          }
        }

      } catch (Exception e) {
        e.printStackTrace();

        Application.logDebug(
            dateFormat.format(new Date()) + "\tgetDevice(): " + e.toString());
        success = false;
      }

      sleep(250);

      if (!repeat) attempts++;
    } while (((!success && attempts != 3) || repeat));

  }

  /**
   * Builds a Scene from the response with baseUrl and the eLAN's mac and saves it; errors follow
   * the shared retry rules.
   */
  public final void getScene(String url, String id) {
    boolean success = false;
    boolean repeat = false;
    int attempts = 0;

    do {
      repeat = false;

      try {
        JSONObject cloudResponse = request(url);

        if (!cloudResponse.has("result")) {//no error code
          Scene scene = new Scene(cloudResponse, baseUrl, mElan.mac);
          SceneTable.save(scene);
          success = true;
          repeat = false;
        } else {
          if (getErrorCode(cloudResponse) == 3) {
            mElan.rawState = login(mElan);
            ElanDao.updateAuthToken(mElan.rawState, mElan.rowId);
            success = false;
            repeat = true;
          } else if (getErrorCode(cloudResponse) != 404) {
            mUnauthorized = true;
            success = true;
          }
        }

      } catch (Exception e) {
        e.printStackTrace();
        Application.logDebug(
            dateFormat.format(new Date()) + "\tgetScene(): " + e.toString());
        success = false;
      }

      sleep(250);

      if (!repeat) attempts++;
    } while (((!success && attempts != 3) || repeat));

  }

  public final void getSchedule(String url, String id) {
    boolean success = false;
    boolean repeat = false;
    int attempts = 0;

    do {
      repeat = false;
      try {
        JSONObject cloudResponse = request(url);

        if (!cloudResponse.has("result")) {//no error code
          if (url.contains("http://")) {
            url = url.substring(7, url.lastIndexOf("/api/temperature/schedules"));
          }

          if (!url.contains(":")) {
            Device2 elan = ElanDao.getByIp(url);
            url = url + ":" + elan.port;
          }

          // SAVE ALL FIELD HERE

          TempScheduleTable.save(cloudResponse, id, url, mElan.mac);

          success = true;
          repeat = false;
        } else {
          if (getErrorCode(cloudResponse) == 3) {
            mElan.rawState = login(mElan);
            ElanDao.updateAuthToken(mElan.rawState, mElan.rowId);
            success = false;
            repeat = true;
          } else if (getErrorCode(cloudResponse) != 404) {
            mUnauthorized = true;
            success = true;
          }
        }

      } catch (Exception e) {
        e.printStackTrace();
        Application.logDebug(
            dateFormat.format(new Date()) + "\tgetSchedule(): " + e.toString());
        success = false;
      }

      sleep(250);

      if (!repeat) attempts++;
    } while (((!success && attempts != 3) || repeat));

  }

  public final void getAutomat(String url) {
    boolean success = false;
    boolean repeat = false;
    int attempts = 0;

    do {
      repeat = false;

      if (url == null) {
        url = "http://" + baseUrl + "/api/automat/schedules";
      }

      try {
        JSONObject cloudResponse = request(url);

        if (!cloudResponse.has("result")) {//no error code

          Iterator keys = cloudResponse.keys();

          while (keys.hasNext()) {
            String currentKey = (String) keys.next();
            String urlAutomat = url + "/" + currentKey;
            getSingleAutomat(urlAutomat, currentKey);
            automatTempList.add(currentKey);
          }

          if (n == elanList.size() - 1) {
            // DELETE REDUNDANT AUTOMATS
            if (mConfigurationChanged) {
              List<Schedule> schedules = DeviceScheduleTable.getAll();
              for (Schedule schedule : schedules) {
                if (!automatTempList.contains(schedule.autoshId)) {
                  automatTempList.add(schedule.autoshId);
                }
              }
            }
            DeviceScheduleTable.deleteServerIdsExcept(automatTempList);
            automatTempList.clear();
          }

          success = true;
          repeat = false;
        } else {
          if (getErrorCode(cloudResponse) == 3) {
            mElan.rawState = login(mElan);
            ElanDao.updateAuthToken(mElan.rawState, mElan.rowId);
            success = false;
            repeat = true;
          } else if (getErrorCode(cloudResponse) != 404) {
            mUnauthorized = true;
            success = true;
          }
        }

      } catch (Exception e) {
        e.printStackTrace();
        Application.logDebug(
            dateFormat.format(new Date()) + "\tgetAutomat(): " + e.toString());
        success = false;
      }

      sleep(250);

      if (!repeat) attempts++;
    } while (((!success && attempts != 3) || repeat));
  }

  /**
   * Returns the integer at errorResponse.error.code when request() stored a parsed error body with
   * that path, and 404 in every other case. Callers treat 3 as a reason to log in again, 404 as a
   * retry and any other value as unauthorized.
   */
  public final int getErrorCode(JSONObject cloudResponse) {
    try {
      if (cloudResponse.has("errorResponse")) {
        return cloudResponse.getJSONObject("errorResponse")
                            .getJSONObject("error")
                            .getInt("code");
      } else if (cloudResponse.has("status")) {
        if (cloudResponse.getInt("status") == 403 ||
            cloudResponse.getInt("status") == 404) {
          return 404;
        } else {
          return 404;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return 404;
  }

  /**
   * Posts a form body to /login and returns the first Set-Cookie header, or an empty string when
   * none arrives. The name is elan.hardwareVersion and the key is the SHA-1 of the SHA-1 of
   * elan.firmwareVersion. Up to three tries are made with 7-second timeouts, but only timeouts,
   * ProtocolExceptions and a status left at 0 lead to another try; any other HTTP status ends the
   * loop.
   */
  public static String login(Device2 elan) {
    String loginUrl = "http://" + elan.ip + ":" + elan.port + "/login";
    String data = "name=" + elan.hardwareVersion + "&" +
        "key=" + CommonUtils.sha1(CommonUtils.sha1(elan.firmwareVersion));
    Log.d("RequestService.java", "eLAN LOGIN - START " + loginUrl);
    String cookie = "";
    boolean repeat = false;

    for (int counter = 0; counter < 3; counter++) {
      repeat = true;
      try {
        URL url = new URL(loginUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(7000);
        conn.setConnectTimeout(7000);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        // A cookie already held by the device is sent along with the login.
        if (!TextUtils.isEmpty(elan.rawState)) {
          conn.setRequestProperty("Cookie", elan.rawState);
        }

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(data);
        writer.flush();
        writer.close();
        os.close();

        int responseCode = 0;
        try {
          responseCode = conn.getResponseCode();
          conn.getResponseMessage();
        } catch (ProtocolException e) {
          e.printStackTrace();
          Log.d(RequestService.class.toString(), "mBaseUrl: " + loginUrl);
        }
        Log.d(RequestService.class.toString(), "response code: " + responseCode);
        if (responseCode >= 200 && responseCode < 400) {
          Log.d("RequestService.java",
                "eLAN LOGIN " + loginUrl + " SUCCESS STATUS CODE " + responseCode);
          repeat = false;

          Map<String, List<String>> headerFields = conn.getHeaderFields();
          if (headerFields != null && headerFields.containsKey("Set-Cookie")) {
            cookie = headerFields.get("Set-Cookie").get(0);
          }
        } else if (responseCode != 0) {
          repeat = false;
        }
      } catch (Exception e) {
        e.printStackTrace();
        Log.d("RequestService.java", "eLAN LOGIN " + loginUrl + " ERROR " + e.getMessage());
        if (e instanceof SocketTimeoutException
            || e.getMessage().contains("timed out")
            || e instanceof ProtocolException) {
          repeat = true;
        } else {
          repeat = false;
        }
      }
      if (repeat) {
        sleep(250);
        Log.d("RequestService.java", "eLAN LOGIN " + loginUrl + " REPEAT=" + counter);
      } else {
        break;
      }
    }
    Log.d("RequestService.java", "eLAN LOGIN - END " + loginUrl);

    return cookie;
  }

  /**
   * Pauses the calling thread; an interruption is swallowed, so the pause may end early without
   * notice.
   */
  public static void sleep(long interval) {
    try {
      Thread.sleep(interval);
    } catch (Exception ignored) {

    }
  }
}
