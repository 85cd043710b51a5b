/*
 * Stores and retrieves controller records in the elan table of the app's content provider, turning
 * each row into a Device2 with fromCursor and writing Device2 fields back with save and several
 * narrower update methods. Rows fall into groups by three integer flags: isSelected, isCloud and
 * isRfpm. Most readers filter on these flags, and the list readers also filter on the name
 * promoPanel. Callers usually classify a discovered device with resolveSaveState or
 * resolveSaveStateRfpm before saving it. The list readers getSelected and getSelectedList return
 * every non-RFPM row instead when the isPromo preference reads "true".
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import android.support.v4.content.CursorLoader;
import app.device.Device2;
import app.util.CommonUtils;
import app.util.Preferences;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so the class is used without an instance. Implementing BaseColumns only
 * brings in the standard _id and _count name constants, and the selections here write "_id" out
 * literally.
 */
public class ElanDao implements BaseColumns {

    /**
     * Every query, insert, update and delete in this class goes to this one URI under the
     * provider's authority, and createCursorLoader watches the same URI.
     */
    public static final Uri contentUri = Uri.parse(
            "content://" + DatabaseProvider.authority + "/elan");

    /**
     * Copies the current cursor row into a new Device2 without moving the cursor. Each optional
     * column is looked up by name and skipped when getColumnIndex returns -1, so a field whose
     * column is missing from the projection keeps its Device2 default. Callers can therefore pass
     * narrower projections, such as the one in getRfpmList, which has no mac_address or username.
     */
    public static Device2 fromCursor(Cursor c) {

        Device2 device = new Device2();
        // The name, ip, isSelected, isCloud and port columns are read without an index check, as
        // is rememberPassword at the end, so every projection passed here must include these six
        // columns. Boolean flags are stored as integers and read back as true when greater than
        // zero.
        device.label = c.getString(c.getColumnIndex("name"));
        device.ip = c.getString(c.getColumnIndex("ip"));
        device.visible = c.getInt(c.getColumnIndex("isSelected")) > 0;
        device.fromCloud = c.getInt(c.getColumnIndex("isCloud")) > 0;
        device.port = c.getInt(c.getColumnIndex("port"));
        if (c.getColumnIndex("_id") != -1)
            device.rowId = c.getInt(c.getColumnIndex("_id"));

        if (c.getColumnIndex("fw_version") != -1)
            device.version = c.getString(c.getColumnIndex("fw_version"));

        if (c.getColumnIndex("fw_type") != -1)
            device.description = c.getString(c.getColumnIndex("fw_type"));

        if (c.getColumnIndex("hw_version") != -1)
            device.deviceType = c.getInt(c.getColumnIndex("hw_version"));

        if (c.getColumnIndex("mac_address") != -1)
            device.mac = c.getString(c.getColumnIndex("mac_address"));

        // From here on, the column names and Device2 field names do not line up: api_version fills
        // alias, ws_url fills userName, password fills firmwareVersion, and so on. save writes the
        // same pairs in reverse, so a change to any pairing must be made in both methods.
        if (c.getColumnIndex("api_version") != -1)
            device.alias = c.getString(c.getColumnIndex("api_version"));

        if (c.getColumnIndex("changes_counter") != -1)
            device.group = c.getInt(c.getColumnIndex("changes_counter"));

        if (c.getColumnIndex("ws_url") != -1)
            device.userName = c.getString(c.getColumnIndex("ws_url"));

        if (c.getColumnIndex("configuration_url") != -1)
            device.password = c.getString(c.getColumnIndex("configuration_url"));

        if (c.getColumnIndex("devices_url") != -1)
            device.token = c.getString(c.getColumnIndex("devices_url"));

        if (c.getColumnIndex("rooms_url") != -1)
            device.cloudId = c.getString(c.getColumnIndex("rooms_url"));

        if (c.getColumnIndex("floorplan_url") != -1)
            device.region = c.getString(c.getColumnIndex("floorplan_url"));

        if (c.getColumnIndex("scenes_url") != -1)
            device.country = c.getString(c.getColumnIndex("scenes_url"));

        if (c.getColumnIndex("ir_url") != -1)
            device.city = c.getString(c.getColumnIndex("ir_url"));

        if (c.getColumnIndex("energy_url") != -1)
            device.street = c.getString(c.getColumnIndex("energy_url"));

        if (c.getColumnIndex("giom_url") != -1)
            device.zip = c.getString(c.getColumnIndex("giom_url"));

        if (c.getColumnIndex("temperature_url") != -1)
            device.locale = c.getString(c.getColumnIndex("temperature_url"));

        if (c.getColumnIndex("active_energy") != -1)
            device.retryCount = c.getInt(c.getColumnIndex("active_energy"));

        if (c.getColumnIndex("active_giom") != -1)
            device.pollInterval = c.getInt(c.getColumnIndex("active_giom"));

        if (c.getColumnIndex("temp_sources") != -1)
            device.createdAt = c.getString(c.getColumnIndex("temp_sources"));

        if (c.getColumnIndex("temp_schedules") != -1)
            device.updatedAt = c.getString(c.getColumnIndex("temp_schedules"));

        if (c.getColumnIndex("elan_type") != -1)
            device.protocol = c.getString(c.getColumnIndex("elan_type"));

        if (c.getColumnIndex("isAvailable") != -1)
            device.connected = c.getInt(c.getColumnIndex("isAvailable")) > 0;

        if (c.getColumnIndex("isRfpm") != -1)
            device.remote = c.getInt(c.getColumnIndex("isRfpm")) > 0;

        // lastAuthRefresh is the only column read as a long, matching the long that save writes
        // into it.
        if (c.getColumnIndex("lastAuthRefresh") != -1)
            device.lastUpdate = c.getLong(c.getColumnIndex("lastAuthRefresh"));

        if (c.getColumnIndex("authToken") != -1)
            device.rawState = c.getString(c.getColumnIndex("authToken"));

        if (c.getColumnIndex("password") != -1)
            device.firmwareVersion = c.getString(c.getColumnIndex("password"));

        if (c.getColumnIndex("username") != -1)
            device.hardwareVersion = c.getString(c.getColumnIndex("username"));

        if (c.getColumnIndex("currentTime") != -1)
            device.serialNumber = c.getString(c.getColumnIndex("currentTime"));

        if (c.getColumnIndex("timezone") != -1)
            device.timeoutSeconds = c.getInt(c.getColumnIndex("timezone"));

        if (c.getColumnIndex("weatherData") != -1)
            device.passphrase = c.getString(c.getColumnIndex("weatherData"));

        // Read without an index check, so a projection that omits rememberPassword cannot be used
        // with this method even though the other late columns are optional.
        device.encrypted = c.getInt(c.getColumnIndex("rememberPassword")) > 0;

        return device;
    }

    /**
     * Sets only the weatherData column, on the row whose _id equals the value passed as timestamp.
     * The number is concatenated into the selection, so a value matching no row changes nothing.
     */
    public static void updateWeatherData(String weatherData, long timestamp) {
        ContentValues cv = new ContentValues();
        cv.put("weatherData", weatherData);

        Application.getAppContentResolver().update(contentUri, cv, "_id=" + timestamp, null);
    }

    /**
     * Returns true when at least one row has this mac and is both selected and a cloud row. A null
     * cursor or an empty result gives false.
     */
    public static boolean hasSelectedCloud(String mac) {
        Cursor c = Application.getAppContentResolver().query(contentUri,
                null,
                "mac_address =? AND " +
                        "isSelected =1 AND " +
                        "isCloud =1",
                new String[]{mac},
                null);

        // The cursor is closed on both the match and no-match paths before returning.
        if (c != null) {
            if (c.moveToFirst()) {
                c.close();
                return true;
            }
            c.close();
        }

        return false;
    }

    /**
     * Inserts or updates one row from a Device2. Most optional fields are written only when they
     * differ from a sentinel (null for strings, 0 for port, deviceType and pollInterval, -1 for
     * group), so an update leaves those stored columns untouched. The block at the end is always
     * written, even when its fields are null or 0.
     */
    public static void save(Device2 device) {

        ContentValues cv = new ContentValues();

        if (device.ip != null) {
            cv.put("ip", device.ip);
        }
        if (device.label != null) {
            cv.put("name", device.label);
        }
        // A port of 0 is treated as unknown and left out. A new row inserted without a port then
        // gets whatever default the table declares.
        if (device.port != 0) {
            cv.put("port", device.port);
        }
        if (device.mac != null) {
            cv.put("mac_address", device.mac);
        }
        if (device.version != null) {
            cv.put("fw_version", device.version);
        }

        if (device.description != null) {
            cv.put("fw_type", device.description);
        }

        if (device.deviceType != 0) {
            cv.put("hw_version", device.deviceType);
        }

        // isSelected is written here only when the device is neither a cloud device nor visible,
        // so the value is always false. Selecting a local device goes through updateSelected, and
        // cloud devices get their selection only on insert, further down.
        if (!device.fromCloud && !device.visible) {
            cv.put("isSelected", device.visible);
        }

        if (device.alias != null) {
            cv.put("api_version", device.alias);
        }
        // group is skipped only at -1, so a group of 0 is still written to changes_counter.
        if (device.group != -1) {
            cv.put("changes_counter", device.group);
        }
        if (device.userName != null) {
            cv.put("ws_url", device.userName);
        }
        if (device.password != null) {
            cv.put("configuration_url", device.password);
        }
        if (device.token != null) {
            cv.put("devices_url", device.token);
        }
        if (device.cloudId != null) {
            cv.put("rooms_url", device.cloudId);
        }
        if (device.region != null) {
            cv.put("floorplan_url", device.region);
        }
        if (device.country != null) {
            cv.put("scenes_url", device.country);
        }
        if (device.city != null) {
            cv.put("ir_url", device.city);
        }
        if (device.street != null) {
            cv.put("energy_url", device.street);
        }
        if (device.zip != null) {
            cv.put("giom_url", device.zip);
        }
        if (device.locale != null) {
            cv.put("temperature_url", device.locale);
        }
        // Only 0 and 1 are stored in active_energy. For example, a retryCount of 1 is written,
        // while a retryCount of 5 is left out and the stored value stays as it was.
        if (device.retryCount == 0 || device.retryCount == 1) {
            cv.put("active_energy", device.retryCount);
        }
        if (device.pollInterval != 0) {
            cv.put("active_giom", device.pollInterval);
        }
        if (device.createdAt != null) {
            cv.put("temp_sources", device.createdAt);
        }
        if (device.updatedAt != null) {
            cv.put("temp_schedules", device.updatedAt);
        }
        if (device.protocol != null) {
            cv.put("elan_type", device.protocol);
        }
        if (device.passphrase != null) {
            cv.put("weatherData", device.passphrase);
        }

        // These ten columns are written on every save, overwriting stored values even when the
        // Device2 holds null, 0 or false, so a partially filled Device2 clears them.
        cv.put("isAvailable", device.connected);
        cv.put("isRfpm", device.remote);
        cv.put("lastAuthRefresh", device.lastUpdate);
        cv.put("authToken", device.rawState);
        cv.put("password", device.firmwareVersion);
        cv.put("username", device.hardwareVersion);
        cv.put("currentTime", device.serialNumber);
        cv.put("timezone", device.timeoutSeconds);
        cv.put("rememberPassword", device.encrypted);
        cv.put("isCloud", device.fromCloud);

        // Rows with a known id are updated by id; others are matched by ip/port (local) or mac (cloud)
        if (device.remote) {
            // A rowId above -1 means the row is already known, so it is updated by _id. A remote
            // row without an id is always inserted, with no duplicate check, unlike the local and
            // cloud branch below.
            if (device.rowId > -1) {
                Application.getAppContentResolver().update(contentUri, cv, "_id=" + device.rowId, null);
            } else {
                Application.getAppContentResolver().insert(contentUri, cv);
            }
        } else {
            if (device.rowId > -1) {
                Application.getAppContentResolver().update(contentUri, cv, "_id=" + device.rowId, null);
            } else {
                // The existence check matches local rows by ip and port and cloud rows by mac.
                // Only when neither matches is a new row inserted.
                if (!existsByIpPortOrMac(device.ip, String.valueOf(device.port), device.mac, device.fromCloud)) {
                    if (device.fromCloud) {
                        // A new cloud row takes its selection from visible. An update of an
                        // existing cloud row never changes its isSelected, so a user's choice
                        // survives later saves.
                        cv.put("isSelected", device.visible);
                    }
                    Application.getAppContentResolver().insert(contentUri, cv);
                } else if (device.fromCloud) {
                    // Every cloud row with this mac is updated. String.valueOf turns a null mac
                    // into the text "null", so the selection then matches only rows holding that
                    // literal.
                    Application.getAppContentResolver().update(contentUri, cv, "mac_address=? AND isCloud=1",
                            new String[]{String.valueOf(device.mac)});
                } else {
                    // The local row is found by ip and port. The ip is bound as an argument, and
                    // the port is inserted into the selection as a quoted number.
                    Application.getAppContentResolver().update(contentUri, cv, "ip=? AND " +
                            "port='" + device.port + "'", new String[]{String.valueOf(device.ip)});
                }
            }
        }
    }


    /**
     * Writes only isAvailable, as 1 or 0.
     */
    public static void updateAvailability(Device2 device) {

        ContentValues cv = new ContentValues();

        if (device.connected)
            cv.put("isAvailable", 1);
        else
            cv.put("isAvailable", 0);

        if (TextUtils.isEmpty(device.ip) && device.fromCloud)
            Application.getAppContentResolver().update(contentUri, cv, "mac_address=?", new String[]{String.valueOf(device.mac)});
        else
            Application.getAppContentResolver().update(contentUri, cv, "ip=?", new String[]{String.valueOf(device.ip)});

    }

    /**
     * Writes only isSelected, as 1 or 0, choosing the row the same way as updateAvailability. The
     * difference is that local rows are matched by ip and port together, so other ports on the
     * same ip are left alone.
     */
    public static void updateSelected(Device2 device) {

        ContentValues cv = new ContentValues();

        if (device.visible)
            cv.put("isSelected", 1);
        else
            cv.put("isSelected", 0);

        if (TextUtils.isEmpty(device.ip) && device.fromCloud)
            Application.getAppContentResolver().update(contentUri, cv, "mac_address=?", new String[]{String.valueOf(device.mac)});
        else
            Application.getAppContentResolver().update(contentUri, cv, "ip=? AND " +
                    "port='" + device.port + "'", new String[]{String.valueOf(device.ip)});

    }

    /**
     * Returns every non-RFPM row, selected or not, cloud or local, including promoPanel rows, each
     * converted with fromCursor. The list is empty when no row matches.
     */
    public static List<Device2> getAll() {
        List<Device2> devices = new ArrayList<>();

        String[] projection = {
                "_id",
                "name",
                "ip",
                "port",
                "isSelected",
                "changes_counter",
                "ws_url",
                "configuration_url",
                "devices_url",
                "rooms_url",
                "floorplan_url",
                "scenes_url",
                "ir_url",
                "energy_url",
                "giom_url",
                "temperature_url",
                "active_energy",
                "active_giom",
                "temp_sources",
                "temp_schedules",
                "elan_type",
                "isAvailable",
                "fw_type",
                "fw_version",
                "isRfpm",
                "lastAuthRefresh",
                "mac_address",
                "password",
                "username",
                "currentTime",
                "timezone",
                "rememberPassword",
                "weatherData",
                "authToken",
                "isCloud"
        };

        // The cursor is used without a null check, so a provider that returns null here makes the
        // loop fail.
        Cursor c = Application.getAppContentResolver().query(contentUri, projection, "isRfpm=0", null, null);

        while (c.moveToNext()) {
            devices.add(fromCursor(c));
        }

        c.close();

        return devices;
    }

    /**
     * Returns the first row that is both selected and RFPM, or null when none matches. The null
     * projection fetches all columns, which satisfies fromCursor's fixed reads.
     */
    public static Device2 getSelectedRfpm() {

        Device2 device = null;
        Cursor c = Application.getAppContentResolver().query(contentUri, null, "isSelected=1 AND isRfpm=1", null, null);

        try {
            if (c != null && c.moveToFirst()) {
                device = fromCursor(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return device;
    }

    /**
     * Returns the _id of the first selected row of any kind (cloud, local or RFPM), or -1 when
     * nothing is selected. When several rows are selected, which one comes first depends on the
     * provider's default order.
     */
    public static long getSelectedId() {
        Cursor c = Application.getAppContentResolver().query(contentUri, new String[]{"_id"}, "isSelected=1", null, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            } else {
                return -1;
            }
        } finally {
            c.close();
        }
    }

    /**
     * Removes every cloud row, whatever its selection state.
     */
    public static void deleteCloud() {
        Application.getAppContentResolver().delete(contentUri, "isCloud=1", null);
    }

    /**
     * Looks up a single row by _id, with the value passed as timestamp bound as the argument, and
     * returns null when no row has that id.
     */
    public static Device2 getById(long timestamp) {

        Cursor c = Application.getAppContentResolver().query(contentUri,
                null,
                "_id=?",
                new String[]{String.valueOf(timestamp)},
                null);

        // The finally block closes the cursor on the early return as well as on the fall-through
        // to null.
        try {
            if (c.moveToFirst()) {
                return fromCursor(c);
            }
        } finally {
            c.close();
        }

        return null;
    }

    /**
     * Clears isSelected on each row returned by getSelectedList(false), one update per _id. When
     * the isPromo preference is "true", that list is all non-RFPM rows, so all of them are
     * deselected.
     */
    public static void deselectAll() {
        ContentValues cv = new ContentValues();

        List<Device2> devices = getSelectedList(false);

        cv.put("isSelected", false);

        for (Device2 device : devices) {
            Application.getAppContentResolver().update(contentUri, cv, "_id=" + device.rowId, null);
        }
    }

    /**
     * Returns the selected, non-RFPM rows other than promoPanel. The comparison name!='promoPanel'
     * is not true for a NULL name in SQL, so rows without a name are left out as well.
     */
    public static List<Device2> getSelected() {
        List<Device2> devices = new ArrayList<>();

        String[] projection = {
                "_id",
                "name",
                "ip",
                "port",
                "isSelected",
                "changes_counter",
                "ws_url",
                "configuration_url",
                "devices_url",
                "rooms_url",
                "floorplan_url",
                "scenes_url",
                "ir_url",
                "energy_url",
                "giom_url",
                "temperature_url",
                "active_energy",
                "active_giom",
                "temp_sources",
                "temp_schedules",
                "elan_type",
                "isAvailable",
                "fw_type",
                "fw_version",
                "isRfpm",
                "lastAuthRefresh",
                "mac_address",
                "password",
                "username",
                "currentTime",
                "timezone",
                "rememberPassword",
                "weatherData",
                "authToken",
                "isCloud"
        };

        Cursor c = Application.getAppContentResolver().query(contentUri,
                projection,
                "isSelected=1 AND " +
                        "name!='promoPanel' AND " +
                        "isRfpm=0",
                null,
                null);

        while (c.moveToNext()) {
            devices.add(fromCursor(c));
        }

        // In promo mode, the filtered result is thrown away and replaced by getAll, which also
        // returns unselected and promoPanel rows.
        if (Preferences.INSTANCE.readString("isPromo").equalsIgnoreCase("true")) {
            devices.clear();
            devices = getAll();
        }

        // The cursor is closed only after the promo check. getAll opens and closes its own cursor,
        // so the two cursors are independent.
        c.close();

        return devices;
    }

    /**
     * Returns the selected RFPM rows other than promoPanel. The projection has no mac_address or
     * username, so in these results mac and hardwareVersion keep their Device2 defaults.
     */
    public static List<Device2> getRfpmList() {
        List<Device2> devices = new ArrayList<>();

        String[] projection = {
                "_id",
                "name",
                "ip",
                "port",
                "isSelected",
                "changes_counter",
                "ws_url",
                "configuration_url",
                "devices_url",
                "rooms_url",
                "floorplan_url",
                "scenes_url",
                "ir_url",
                "energy_url",
                "giom_url",
                "temperature_url",
                "active_energy",
                "active_giom",
                "temp_sources",
                "temp_schedules",
                "elan_type",
                "isAvailable",
                "fw_type",
                "fw_version",
                "isRfpm",
                "lastAuthRefresh",
                "password",
                "currentTime",
                "timezone",
                "rememberPassword",
                "weatherData",
                "authToken",
                "isCloud"
        };

        Cursor c = Application.getAppContentResolver().query(contentUri,
                projection,
                "isSelected=1 AND " +
                        "name!='promoPanel' AND " +
                        "isRfpm=1",
                null,
                null);

        while (c.moveToNext()) {
            devices.add(fromCursor(c));
        }

        c.close();

        return devices;
    }

    /**
     * Returns the first row with this ip, of any port, type or selection state, or null when none
     * matches. mac_address is not in the projection, so the returned device has no mac.
     */
    public static Device2 getByIp(String ip) {

        Device2 device = null;

        String[] projection = {
                "_id",
                "name",
                "ip",
                "port",
                "isSelected",
                "changes_counter",
                "ws_url",
                "configuration_url",
                "devices_url",
                "rooms_url",
                "floorplan_url",
                "scenes_url",
                "ir_url",
                "energy_url",
                "giom_url",
                "temperature_url",
                "active_energy",
                "active_giom",
                "temp_sources",
                "temp_schedules",
                "elan_type",
                "isAvailable",
                "fw_type",
                "fw_version",
                "isRfpm",
                "lastAuthRefresh",
                "password",
                "username",
                "currentTime",
                "timezone",
                "rememberPassword",
                "weatherData",
                "authToken",
                "isCloud"
        };

        Cursor c = Application.getAppContentResolver().query(contentUri,
                projection,
                "ip=?",
                new String[]{String.valueOf(ip)},
                null);

        try {
            // Only the first matching row is converted. Later rows with the same ip are ignored.
            if (c != null && c.moveToFirst()) {
                device = fromCursor(c);
            }
        } finally {
            if (c != null) {
                c.close();
                c.close();
            }
        }

        return device;
    }

    /**
     * Returns the first RFPM row with this ip and port, or null. The port is bound as text, for
     * example 8080 becomes "8080".
     */
    public static Device2 getRfpmByIpPort(String ip, int port) {

        Device2 device = null;

        String[] projection = {
                "_id",
                "name",
                "ip",
                "port",
                "isSelected",
                "changes_counter",
                "ws_url",
                "configuration_url",
                "devices_url",
                "rooms_url",
                "floorplan_url",
                "scenes_url",
                "ir_url",
                "energy_url",
                "giom_url",
                "temperature_url",
                "active_energy",
                "active_giom",
                "temp_sources",
                "temp_schedules",
                "elan_type",
                "isAvailable",
                "fw_type",
                "fw_version",
                "isRfpm",
                "lastAuthRefresh",
                "password",
                "username",
                "currentTime",
                "timezone",
                "rememberPassword",
                "weatherData",
                "authToken",
                "isCloud"
        };

        Cursor c = Application.getAppContentResolver().query(contentUri,
                projection,
                "ip=? AND port=? AND " +
                        "isRfpm=1",
                new String[]{String.valueOf(ip), String.valueOf(port)},
                null);

        try {
            if (c != null && c.moveToFirst()) {
                device = fromCursor(c);
            }
        } finally {
            if (c != null) {
                c.close();
                c.close();
            }
        }

        return device;
    }

    /**
     * Same lookup as getRfpmByIpPort, except that it requires isSelected=1 instead of isRfpm=1, so
     * it can return local, cloud or RFPM rows.
     */
    public static Device2 getSelectedByIpPort(String ip, int port) {

        Device2 device = null;

        String[] projection = {
                "_id",
                "name",
                "ip",
                "port",
                "isSelected",
                "changes_counter",
                "ws_url",
                "configuration_url",
                "devices_url",
                "rooms_url",
                "floorplan_url",
                "scenes_url",
                "ir_url",
                "energy_url",
                "giom_url",
                "temperature_url",
                "active_energy",
                "active_giom",
                "temp_sources",
                "temp_schedules",
                "elan_type",
                "isAvailable",
                "fw_type",
                "fw_version",
                "isRfpm",
                "lastAuthRefresh",
                "password",
                "username",
                "currentTime",
                "timezone",
                "rememberPassword",
                "weatherData",
                "authToken",
                "isCloud"
        };

        Cursor c = Application.getAppContentResolver().query(contentUri,
                projection,
                "ip=? AND port=? AND " +
                        "isSelected=1",
                new String[]{String.valueOf(ip), String.valueOf(port)},
                null);

        try {
            if (c != null && c.moveToFirst()) {
                device = fromCursor(c);
            }
        } finally {
            if (c != null) {
                c.close();
                c.close();
            }
        }

        return device;
    }


    public static Device2.DeviceUpdate resolveSaveState(Device2 newDevice) {

        String[] projection = {
                "_id",
                "name",
        };

        Cursor c = Application.getAppContentResolver().query(contentUri,
                projection,
                "mac_address=?" + " AND " +
                        "ip=?" + " AND " +
                        "port=?",
                new String[]{newDevice.mac, newDevice.ip, String.valueOf(newDevice.port)},
                null);

        Device2.DeviceUpdate update = new Device2.DeviceUpdate();

        try {
            // An exact match on all three values wins. The second query runs only when this one
            // finds nothing.
            if (c.moveToFirst()) {
                update.setState(Device2.UpdateState.saved);
                update.setId(c.getLong(0));
                update.setName(c.getString(1));
                return update;
            }
        } finally {
            c.close();
        }

        // Same mac and port under another ip means the controller's address changed
        Cursor updateCursor = Application.getAppContentResolver().query(contentUri,
                projection,
                "mac_address=?" + " AND " +
                        "ip!=?" + " AND " +
                        "port=?",
                new String[]{newDevice.mac, newDevice.ip, String.valueOf(newDevice.port)},
                null);

        try {
            if (updateCursor.moveToFirst()) {
                update.setState(Device2.UpdateState.updated);
                update.setId(updateCursor.getLong(0));
                update.setName(updateCursor.getString(1));
                return update;
            }
        } finally {
            updateCursor.close();
        }

        // No id or name is set in this state, so callers must not read them when the state is
        // newest.
        update.setState(Device2.UpdateState.newest);

        return update;
    }

    /**
     * Counts the rows other than promoPanel that pass CommonUtils.cloudFilter for the given flag.
     * An aggregate count always yields exactly one row, so moveToFirst succeeds even when the
     * table is empty and the result is 0.
     */
    public static int countNonPromo(boolean isCloud) {

        Cursor c = Application.getAppContentResolver().query(contentUri,
                new String[]{"count(*) AS count"},
                "name!='promoPanel' AND " + CommonUtils.cloudFilter(isCloud),
                null,
                null);

        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /**
     * The RFPM counterpart of resolveSaveState. Here the first step matches on ip and port alone
     * among RFPM rows, ignoring the mac, so a different controller at the same address is reported
     * as saved.
     */
    public static Device2.DeviceUpdate resolveSaveStateRfpm(Device2 newDevice) {

        String[] projection = {
                "_id",
                "name",
        };

        Cursor c = Application.getAppContentResolver().query(contentUri,
                projection,
                "isRfpm=1" + " AND " +
                        "ip=?" + " AND " +
                        "port=?",
                new String[]{newDevice.ip, String.valueOf(newDevice.port)},
                null);

        Device2.DeviceUpdate update = new Device2.DeviceUpdate();

        try {
            if (c.moveToFirst()) {
                update.setState(Device2.UpdateState.saved);
                update.setId(c.getLong(0));
                update.setName(c.getString(1));
                return update;
            }
        } finally {
            c.close();
        }

        // The changed-address lookup needs a mac, so a device with an empty or null mac goes
        // straight from no ip/port match to newest.
        if(!TextUtils.isEmpty(newDevice.mac)) {
            Cursor updateCursor = Application.getAppContentResolver().query(contentUri,
                    projection,
                    "isRfpm=1" + " AND " +
                            "mac_address=?" + " AND " +
                            "ip!=?" + " AND " +
                            "port=?",
                    new String[]{newDevice.mac, newDevice.ip, String.valueOf(newDevice.port)},
                    null);

            try {
                if (updateCursor.moveToFirst()) {
                    update.setState(Device2.UpdateState.updated);
                    update.setId(updateCursor.getLong(0));
                    update.setName(updateCursor.getString(1));
                    return update;
                }
            } finally {
                updateCursor.close();
            }
        }

        update.setState(Device2.UpdateState.newest);

        return update;
    }

    /**
     * Builds a loader over the non-RFPM rows other than promoPanel that pass the cloud filter,
     * sorted by name ascending. The null projection returns all columns, so each row can be passed
     * to fromCursor.
     */
    public static CursorLoader createCursorLoader(Context context, boolean isCloud) {

        CursorLoader cursor = new CursorLoader(context,
                contentUri,
                null,
                "name!='promoPanel' AND " +
                        "isRfpm=0 AND " +
                        CommonUtils.cloudFilter(isCloud),
                null,
                "name ASC");

        return cursor;
    }

    /**
     * Returns the selected, non-RFPM rows other than promoPanel that pass
     * CommonUtils.cloudFilter(isCloud). Both deselectAll and resetDeviceValues call this with
     * false.
     */
    public static List<Device2> getSelectedList(boolean isCloud) {
        List<Device2> devices = new ArrayList<>();

        String[] projection = {
                "_id",
                "name",
                "ip",
                "port",
                "isSelected",
                "changes_counter",
                "ws_url",
                "configuration_url",
                "devices_url",
                "rooms_url",
                "floorplan_url",
                "scenes_url",
                "ir_url",
                "energy_url",
                "giom_url",
                "temperature_url",
                "active_energy",
                "active_giom",
                "temp_sources",
                "temp_schedules",
                "elan_type",
                "isAvailable",
                "fw_type",
                "fw_version",
                "isRfpm",
                "lastAuthRefresh",
                "mac_address",
                "password",
                "username",
                "currentTime",
                "timezone",
                "rememberPassword",
                "weatherData",
                "authToken",
                "isCloud"
        };

        Cursor c = Application.getAppContentResolver().query(contentUri,
                projection,
                "isSelected=1 AND " +
                        "name!='promoPanel' AND " +
                        "isRfpm=0 AND " +
                        CommonUtils.cloudFilter(isCloud),
                null,
                null);

        while (c.moveToNext()) {
            devices.add(fromCursor(c));
        }

        // As in getSelected, promo mode replaces the filtered list with getAll, which ignores both
        // the selection and the cloud flag.
        if (Preferences.INSTANCE.readString("isPromo").equalsIgnoreCase("true")) {
            devices.clear();
            devices = getAll();
        }

        c.close();

        return devices;
    }

    /**
     * Returns every selected cloud row, with no RFPM or promoPanel filter. fw_version is not in
     * the projection, so version keeps its Device2 default in these results.
     */
    public static List<Device2> getCloudSelected() {
        List<Device2> devices = new ArrayList<>();

        String[] projection = {
                "_id",
                "name",
                "ip",
                "port",
                "isSelected",
                "changes_counter",
                "ws_url",
                "configuration_url",
                "devices_url",
                "rooms_url",
                "floorplan_url",
                "scenes_url",
                "ir_url",
                "energy_url",
                "giom_url",
                "temperature_url",
                "active_energy",
                "active_giom",
                "temp_sources",
                "temp_schedules",
                "elan_type",
                "isAvailable",
                "fw_type",
                "isRfpm",
                "lastAuthRefresh",
                "password",
                "username",
                "currentTime",
                "timezone",
                "rememberPassword",
                "weatherData",
                "authToken",
                "isCloud",
                "mac_address"
        };

        Cursor c = Application.getAppContentResolver().query(contentUri,
                projection,
                "isCloud=1 AND isSelected=1",
                null,
                null);

        while (c.moveToNext()) {
            devices.add(fromCursor(c));
        }

        c.close();

        return devices;
    }

    /**
     * Returns the selected, non-RFPM rows other than promoPanel whose elan_type equals the
     * argument. A null argument becomes the text "null" through String.valueOf.
     */
    public static List<Device2> getSelectedByElanType(String elanType) {
        List<Device2> devices = new ArrayList<>();

        String[] projection = {
                "_id",
                "name",
                "ip",
                "port",
                "isSelected",
                "changes_counter",
                "ws_url",
                "configuration_url",
                "devices_url",
                "rooms_url",
                "floorplan_url",
                "scenes_url",
                "ir_url",
                "energy_url",
                "giom_url",
                "temperature_url",
                "active_energy",
                "active_giom",
                "temp_sources",
                "temp_schedules",
                "elan_type",
                "isAvailable",
                "fw_type",
                "isRfpm",
                "lastAuthRefresh",
                "password",
                "username",
                "currentTime",
                "timezone",
                "rememberPassword",
                "weatherData",
                "authToken",
                "isCloud",
                "mac_address"
        };

        Cursor c = Application.getAppContentResolver().query(contentUri,
                projection,
                "isSelected=1 AND " +
                        "elan_type=? AND " +
                        "name!='promoPanel' AND " +
                        "isRfpm=0",
                new String[]{String.valueOf(elanType)},
                null);

        while (c.moveToNext()) {
            devices.add(fromCursor(c));
        }

        c.close();

        return devices;
    }

    /**
     * Overwrites only the authToken column of the row with this _id. fromCursor reads that column
     * into rawState.
     */
    public static void updateAuthToken(String authToken, long id) {
        ContentValues cv = new ContentValues();
        cv.put("authToken", authToken);
        Application.getAppContentResolver().update(contentUri, cv, "_id=" + id, null);
    }

    /**
     * Deletes the row with this _id, and nothing else.
     */
    public static void deleteById(long id) {
        Application.getAppContentResolver().delete(contentUri, "_id=" + id, null);
    }

    /**
     * Sets the listed columns to NULL on each row that getSelectedList(false) returns, which
     * clears the values that fromCursor reads into group, the *_url-backed fields, retryCount,
     * pollInterval, createdAt, updatedAt and passphrase. ws_url and the connection columns (name,
     * ip, port, mac) are kept.
     */
    public static void resetDeviceValues() {
        ContentValues cv = new ContentValues();

        List<Device2> devices = getSelectedList(false);

        cv.putNull("changes_counter");
        cv.putNull("configuration_url");
        cv.putNull("devices_url");
        cv.putNull("rooms_url");
        cv.putNull("floorplan_url");
        cv.putNull("scenes_url");
        cv.putNull("ir_url");
        cv.putNull("energy_url");
        cv.putNull("giom_url");
        cv.putNull("temperature_url");
        cv.putNull("active_energy");
        cv.putNull("active_giom");
        cv.putNull("temp_sources");
        cv.putNull("temp_schedules");
        cv.putNull("weatherData");

        for (Device2 device : devices) {
            // Each update matches by ip alone, so other rows with the same ip are cleared too,
            // even if they are not in the selected list.
            Application.getAppContentResolver().update(contentUri, cv, "ip=?", new String[]{String.valueOf(device.ip)});
        }
    }

    /**
     * Returns the first row with this mac that passes CommonUtils.cloudFilter(isCloud), or null
     * when none matches.
     */
    public static Device2 getByMac(String mac, boolean isCloud) {

        Device2 device = null;

        String[] projection = {
                "_id",
                "name",
                "ip",
                "port",
                "isSelected",
                "changes_counter",
                "ws_url",
                "configuration_url",
                "devices_url",
                "rooms_url",
                "floorplan_url",
                "scenes_url",
                "ir_url",
                "energy_url",
                "giom_url",
                "temperature_url",
                "active_energy",
                "active_giom",
                "temp_sources",
                "temp_schedules",
                "elan_type",
                "isAvailable",
                "fw_type",
                "fw_version",
                "isRfpm",
                "lastAuthRefresh",
                "password",
                "username",
                "currentTime",
                "timezone",
                "rememberPassword",
                "weatherData",
                "authToken",
                "isCloud",
                "mac_address"
        };

        Cursor c = Application.getAppContentResolver().query(contentUri,
                projection,
                "mac_address=? AND " + CommonUtils.cloudFilter(isCloud),
                new String[]{String.valueOf(mac)},
                null);

        try {
            if (c != null && c.moveToFirst()) {
                device = fromCursor(c);
            }
        } finally {
            if (c != null) {
                c.close();
                c.close();
            }
        }

        return device;
    }

    /**
     * Returns the first row with this ip and port, of any type or selection state, or null.
     */
    public static Device2 getByIpPort(String ip, int port) {

        Device2 device = null;

        String[] projection = {
                "_id",
                "name",
                "ip",
                "port",
                "isSelected",
                "changes_counter",
                "ws_url",
                "configuration_url",
                "devices_url",
                "rooms_url",
                "floorplan_url",
                "scenes_url",
                "ir_url",
                "energy_url",
                "giom_url",
                "temperature_url",
                "active_energy",
                "active_giom",
                "temp_sources",
                "temp_schedules",
                "elan_type",
                "isAvailable",
                "fw_type",
                "fw_version",
                "isRfpm",
                "lastAuthRefresh",
                "password",
                "username",
                "currentTime",
                "timezone",
                "rememberPassword",
                "weatherData",
                "authToken",
                "isCloud"
        };

        Cursor c = Application.getAppContentResolver().query(contentUri,
                projection,
                "ip=? AND port=?",
                new String[]{String.valueOf(ip), String.valueOf(port)},
                null);

        try {
            if (c != null && c.moveToFirst()) {
                device = fromCursor(c);
            }
        } finally {
            if (c != null) {
                c.close();
                c.close();
            }
        }

        return device;
    }

    /**
     * Returns the _id of the first row matching this device's mac, ip and port, or -1 when none
     * matches. All three must match exactly, so a device whose ip has changed is not found here.
     */
    public static long getRowId(Device2 device) {
        Cursor c = Application.getAppContentResolver().query(contentUri,
                new String[]{"_id"},
                "mac_address=?" + " AND " +
                        "ip=?" + " AND " +
                        "port=?",
                new String[]{device.mac, device.ip, String.valueOf(device.port)}, null);

        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            } else {
                return -1;
            }
        } finally {
            c.close();
        }
    }

    public static boolean existsByIpPortOrMac(String ip, String port, String mac, boolean isCloud) {

        // Local rows are matched by ip and port, cloud rows by mac
        Cursor c = Application.getAppContentResolver().query(contentUri,
                new String[]{"ip"},
                "ip=? AND port=? AND " +
                        "isCloud=0 OR mac_address=? AND " +
                        "isCloud=1",
                new String[]{String.valueOf(ip), String.valueOf(port), String.valueOf(mac)},
                null);

        try {
            // Only whether a first row exists matters. The single projected column is never read.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    // Deletes every cloud row whose mac is not among the given devices
    public static void deleteByMacs(List<Device2> devices) {

        // Each device contributes one mac, in list order, and these become the bind arguments.
        // Duplicate macs just repeat a condition.
        List<String> macs = new ArrayList<>();
        for (Device2 device : devices) {
            macs.add(device.mac);
        }

        String query = "isCloud=1 AND ";

        // Adds one placeholder per mac. For two macs the selection becomes isCloud=1 AND
        // mac_address!=? AND mac_address!=? once the trailing AND is cut off.
        for (int i = 0; i < macs.size(); i++) {
            query += "mac_address!=? AND ";
        }

        // The initial text always contains " AND ", so the last one is always removed. With an
        // empty list, only isCloud=1 remains and every cloud row is deleted.
        if (query.contains(" AND "))
            query = query.substring(0, query.lastIndexOf(" AND "));

        // The number of bind arguments always equals the number of placeholders, because both come
        // from the same macs list.
        Application.getAppContentResolver().delete(contentUri, query, macs.toArray(new String[0]));
    }
}
