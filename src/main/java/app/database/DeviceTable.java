/*
 * Maps Device objects to and from rows of the devices table behind a content provider, and every
 * read, write and delete goes through a ContentResolver at contentUri. Rows are found by _ID or by
 * the server id ("action") string. The actions, current state, previous state and temperature
 * sensor are stored as Java-serialized blobs through serialize and deserialize. fromCursor
 * rebuilds a Device from any projection and fills optional fields only when their columns are
 * present. save inserts or updates by server id. applyStateFromJson also keeps alarm bookkeeping
 * in Preferences before it writes the new state.
 */
package app.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;
import cz.dratemex.ihcmarf.widget.ActivityWidget;

import app.device.Device;
import app.device.DeviceChannel;
import app.device.DeviceParameter;
import app.util.CommonUtils;
import app.util.Preferences;

import android.support.v4.content.CursorLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Implementing BaseColumns supplies the _ID column name that the id-based selections and
 * fromCursor use.
 */
public class DeviceTable implements BaseColumns {
    /**
     * Built from the provider authority plus the "/devices" path; every method here targets this
     * single URI.
     */
    public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.authority + "/devices");

    /**
     * Updates only the row whose _ID matches; the Boolean goes into ContentValues and is stored by
     * SQLite as an integer.
     */
    public static void setFavourite(long id, boolean isFavourite) {
        ContentValues values = new ContentValues();

        values.put(DeviceTable.COLUMN_FAVOURITE, isFavourite);

        Application.getAppContentResolver().update(contentUri, values, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Serializes the whole parameter array into the state blob of every row with this server id,
     * with no comparison against the stored value (unlike applyStateFromJson).
     */
    public static void updateState(DeviceParameter[] data, String action) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATE, serialize(data));

        // String.valueOf on a null action yields the text "null", so the selection then matches a
        // server id spelled that way.
        Application.getAppContentResolver().update(contentUri, values, COLUMN_SERVER_ID + "=?",
                new String[]{String.valueOf(action)});
    }

    /**
     * Returns heat/cool area rows sorted by name and read with all columns, so fromCursor fills
     * every optional field.
     */
    public static List<Device> getHeatCoolAreas(ContentResolver contentResolver){
        List<Device> heatAreas = new ArrayList<>();
        // The product type is matched against a literal inside the SQL, not through a selection
        // argument.
        Cursor cursor = contentResolver.query(contentUri, null, COLUMN_PRODUCT_TYPE + " ='HeatCoolArea'",
                null, COLUMN_NAME +" ASC");
        while (cursor.moveToNext()) {
            heatAreas.add(fromCursor(cursor));
        }
        cursor.close();

        return heatAreas;
    }

    /**
     * Projects only the server id, because presence is all that matters; the finally block closes
     * the cursor even on the early return.
     */
    public static boolean exists(String action){
        Cursor cursor = Application.getAppContentResolver().query(contentUri, new String[]{COLUMN_SERVER_ID},
                COLUMN_SERVER_ID + "=?", new String[]{String.valueOf(action)}, null);

        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Gets device by server id (action code)
     * @param action device server id (action)
     */
    public static Device getByServerId(String action){
        // Reads all columns; when several rows share the server id, only the first one the cursor
        // returns is used.
        Cursor cursor = Application.getAppContentResolver().query(contentUri, null, COLUMN_SERVER_ID + "=?"
                , new String[]{action}, null);

        try {

            if (cursor.moveToFirst()) {
                return fromCursor(cursor);
            } else {
                return null;
            }

        } finally {
            cursor.close();
        }
    }

    /**
     * Exact match on the name column; the first matching row wins, and null means none.
     */
    public static Device getByName(String deviceName){
        Cursor cursor = Application.getAppContentResolver().query(contentUri, null, COLUMN_NAME + "=?"
                , new String[]{deviceName}, null);

        try {
            if (cursor.moveToFirst()) {
                return fromCursor(cursor);
            } else {
                return null;
            }

        } finally {
            cursor.close();
        }
    }

    /**
     * Returns every row whose COLUMN_CLOUD_ID equals elanIp. The projection omits isWidget and the
     * optional heating and schedule columns, so those Device fields keep their defaults.
     */
    public static Device[] getByElanIp(String elanIp){
        String [] projection = {COLUMN_NAME, COLUMN_TYPE,
                COLUMN_SERVER_ID, COLUMN_PRODUCT_TYPE, COLUMN_CLOUD_ID,
                COLUMN_ADDRESS, COLUMN_STATE, COLUMN_OLD_STATE, COLUMN_ACTIONS, COLUMN_ACTIONS_INFO, _ID,
                COLUMN_IS_CLOUD, COLUMN_RAW_JSON};

        Cursor cursor = Application.getAppContentResolver().query(contentUri, projection,
                COLUMN_CLOUD_ID + "=?",
                new String[]{String.valueOf(elanIp)}, null);

        // The array is sized from the row count and filled by cursor position (0 to count-1), so
        // element order follows the cursor.
        Device [] devices = new Device[cursor.getCount()];


        if (cursor.moveToFirst()) {
            do {
                devices[cursor.getPosition()] = fromCursor(cursor);
            } while (cursor.moveToNext());
        }

        return devices;
    }

    /**
     * Same as getByElanIp but matches the MAC column and reads every column.
     */
    public static Device[] getByElanMac(String elanMac){
        Cursor cursor = Application.getAppContentResolver().query(contentUri, null,
                COLUMN_MAC + "=?",
                new String[]{String.valueOf(elanMac)}, null);

        Device [] devices = new Device[cursor.getCount()];


        if (cursor.moveToFirst()) {
            do {
                devices[cursor.getPosition()] = fromCursor(cursor);

            } while (cursor.moveToNext());
        }

        return devices;
    }


    /**
     * Returns id and device type for a given action (server id)
     */
    public static Device getIdAndType(String action) {
        // Reads only _ID and type. When no row matches, the returned Device still exists but keeps
        // its default deviceId and icon.
        String[] fields = {_ID, COLUMN_TYPE};
        Cursor cursor = Application.getAppContentResolver().query(contentUri, fields, COLUMN_SERVER_ID + "=?"
                , new String[]{action}, null);

        Device device = new Device();

        if (cursor.moveToFirst()) {
            device.deviceId = cursor.getLong(cursor.getColumnIndex(_ID));
            device.icon = Device.DeviceIcon.fromLabel(cursor.getString(cursor.getColumnIndex(COLUMN_TYPE)));
        }

        cursor.close();

        return device;
    }

    /**
     * Returns the raw serialized state bytes without deserializing them, or null when no row has
     * this server id.
     */
    public static byte [] getStateBlob( String action) {
        Cursor cursor = Application.getAppContentResolver().query(contentUri, new String [] {
            COLUMN_STATE},
                COLUMN_SERVER_ID + "=?", new String[]{String.valueOf(action)}, null);

        try {
            if (cursor.moveToFirst()) {
                return cursor.getBlob(cursor.getColumnIndex(COLUMN_STATE));
            } else {
                return null;
            }

        } finally {
            cursor.close();
        }
    }

    /**
     * Returns devices that carry only their server id, for the given server ids (all devices when null)
     */
    public static Device[] getServerIds(ContentResolver resolver, String... actions) {
        // Returns Devices holding only deviceNumber. A null actions array leaves the selection
        // null, so every row comes back.
        String[] projection = {COLUMN_SERVER_ID};

        String whereClause = null;

        if (actions != null) {
            whereClause = "";

            for (String action : actions) {
                // Adds one placeholder per action so that actions can be passed directly as
                // selection arguments. For example, {"a","b"} builds "server_id=? OR server_id=?
                // OR ".
                whereClause += COLUMN_SERVER_ID + "=? OR ";
            }

            // Cuts the clause at the last " OR ", so the example becomes "server_id=? OR
            // server_id=?". An empty array leaves an empty string.
            if (whereClause.contains("OR")) {
                whereClause = whereClause.substring(0, whereClause.lastIndexOf(" OR "));
            }
        }

        Cursor cursor = resolver.query(contentUri, projection, whereClause, actions, null);
        Device [] devices = new Device[cursor.getCount()];

        if (cursor.moveToFirst()) {
            do {
                // Only the server id column was projected, so fromCursor could not be used here.
                Device device = new Device();
                device.deviceNumber = cursor.getString(cursor.getColumnIndex(COLUMN_SERVER_ID));
                devices[cursor.getPosition()] = device;
            } while (cursor.moveToNext());
        }

        return devices;
    }

    /**
     * Selects rows whose isWidget column equals 1 and passes a null projection to the query, so
     * all columns are read.
     */
    public static Device[] getWidgetDevices(ContentResolver resolver) {
        String [] projection = {COLUMN_NAME, COLUMN_TYPE,
                COLUMN_SERVER_ID, COLUMN_PRODUCT_TYPE, COLUMN_CLOUD_ID,
                COLUMN_ADDRESS, COLUMN_STATE, COLUMN_ACTIONS, COLUMN_ACTIONS_INFO, _ID,
                COLUMN_OLD_STATE, COLUMN_IS_WIDGET, COLUMN_IS_CLOUD, COLUMN_RAW_JSON};

        Cursor cursor = resolver.query(contentUri, null, COLUMN_IS_WIDGET + "=1", null, null);
        Device [] devices = new Device[cursor.getCount()];

        if (cursor.moveToFirst()) {
            do {
                devices[cursor.getPosition()] = fromCursor(cursor);
            } while (cursor.moveToNext());
        }

        return devices;
    }

    /**
     * Counts rows whose serialized temperature sensor column is not SQL NULL and returns the count
     * from the first column of the result.
     */
    public static int countTemperatureSensors() {
        Cursor cursor = Application.getAppContentResolver().query(contentUri, new String [] {"count(*) AS count"},
                COLUMN_TEMPERATURE_SENSOR + " NOT NULL", null, null);

        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
                return 0;
            }

        } finally {
            if(cursor != null){
                cursor.close();
            }

        }


    }

    /**
     * Rows whose product type is NULL also drop out, because SQL "!=" against NULL is not true.
     * Any exception while reading is printed, and the devices read so far are returned.
     */
    public static List<Device> getNonHeatCoolAreas() {
        List<Device> devices = new ArrayList<>();
        Cursor cursor = Application.getAppContentResolver().query(contentUri, null, COLUMN_PRODUCT_TYPE + " !='HeatCoolArea'",
                null, null);
        try {
            while (cursor.moveToNext()) {
                devices.add(fromCursor(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return devices;
    }

    /**
     * Returns every row that has a temperature sensor blob, read with all columns.
     */
    public static Device[] getTemperatureSensors(ContentResolver resolver) {
        String [] projection = {COLUMN_NAME, COLUMN_TYPE,
                COLUMN_SERVER_ID, COLUMN_PRODUCT_TYPE,
                COLUMN_ADDRESS, COLUMN_STATE, COLUMN_OLD_STATE, COLUMN_ACTIONS, _ID,
                COLUMN_IS_CLOUD, COLUMN_RAW_JSON};

        Cursor cursor = resolver.query(contentUri, null, COLUMN_TEMPERATURE_SENSOR + " NOT NULL"
                , null, null);

        Device [] temperatures = new Device[cursor.getCount()];

        if (cursor.moveToFirst()) {
            do {
                temperatures[cursor.getPosition()] = fromCursor(cursor);
            } while (cursor.moveToNext());
        }

        return temperatures;
    }

    /**
     * Deletes every row whose COLUMN_CLOUD_ID equals the given value, whatever the row's cloud
     * flag.
     */
    public static void deleteByElanIp(String elanIp) {
        Application.getAppContentResolver().delete(contentUri, DeviceTable.COLUMN_CLOUD_ID + "=?",
                new String[]{elanIp});
    }

    /** Deletes cloud devices with the given MAC address */
    public static void deleteByElanMac(String elanMac) {
        // ANDs the MAC match with the clause that CommonUtils.cloudFilter(true) returns.
        Application.getAppContentResolver().delete(contentUri, COLUMN_MAC + "=? AND " + CommonUtils.cloudFilter(true),
                new String[]{elanMac});
    }

    /**
     * The id is a long concatenated into the selection, so only its digits reach the SQL; the flag
     * is stored as an integer and read back as getInt > 0.
     */
    public static void setWidget(boolean widget,  long idDevice) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_IS_WIDGET, widget);
        Application.getAppContentResolver().update(contentUri, values, _ID + "=" + idDevice,
                null);
    }

    /**
     * Applies JSON state on selected {@link Device}
     * @param JsonState JSON of device state
     */
    public static void applyStateFromJson(JSONObject JsonState, String action) {

        byte[] state = getStateBlob(action);

        // Read before any write, so device.stateArray still holds the stored state that is
        // compared against the parsed one below.
        Device device = getByServerId(action);

        DeviceParameter[] parsedStates = Device.parseStates(JsonState);

        ContentValues values = new ContentValues();

        // The serialized new state is prepared here but written only in the update branches
        // further down.
        values.put(DeviceTable.COLUMN_STATE, serialize(parsedStates));

        boolean hasAlarm = false;
        boolean alarmState = false;
        boolean disarmState = false;
        boolean hasBattery = false;

        for (DeviceParameter parameter : parsedStates) {
            if (parameter.type == DeviceParameter.ParamType.locked) {
                boolean locked = parameter.flag;
            }

            if (parameter.type == DeviceParameter.ParamType.tamper) {
                String tamper = parameter.value;
            }

            // hasAlarm records that an alarm parameter exists at all. If several are present, the
            // last one's flag decides alarmState, and likewise for disarm.
            if (parameter.type == DeviceParameter.ParamType.alarm) {
                alarmState = parameter.flag;
                hasAlarm = true;

            }
            if (parameter.type == DeviceParameter.ParamType.disarm) {
                disarmState = parameter.flag;
            }

            // Any battery parameter triggers the broadcast at the end, whatever its value.
            if (parameter.type == DeviceParameter.ParamType.battery) {
                hasBattery = true;
            }


        }

        // The alarm bookkeeping lives in two preferences: a counter of active detectors and
        // alarmsOn, a string of server ids each followed by ";".
        if (hasAlarm) {
            int numberInAlarm = Preferences.INSTANCE.readInteger(Application.getInstance().getString(R.string.numberOfDetectorsActive));
            String alarmsOn = Preferences.INSTANCE.readString(Application.getInstance().getString(R.string.alarmsOn));

            if (alarmState) {
                // Prefixing ";" lets contains match whole ids, the first entry included. With
                // alarmsOn "12;34;" and action "3", ";12;34;" has no ";3;", so the detector counts
                // as new; with action "34" it is already listed.
                if (!disarmState && !(";" + alarmsOn).contains(";" + action + ";")) {
                    // A newly alarmed detector clears the mute flag, raises the counter and is
                    // appended. A disarmed detector, or one already listed, changes nothing.
                    Preferences.INSTANCE.writeBoolean(Application.getInstance().getString(R.string.muteAlarmAndVibrator), false);
                    Preferences.INSTANCE.writeInteger(Application.getInstance().getString(R.string.numberOfDetectorsActive),
                            Integer.valueOf(numberInAlarm + 1));
                    alarmsOn = alarmsOn + action + ";";
                }
            } else {
                // An id is removed only when the counter is positive and the id is listed. For
                // "12;34;" and action "12", ";12;34;" becomes ";34;" after the replace, and
                // substring(1) leaves "34;".
                if ((numberInAlarm > 0) && (";" + alarmsOn).contains(";" + action + ";")) {
                    Preferences.INSTANCE.writeInteger(Application.getInstance().getString(R.string.numberOfDetectorsActive),
                            Integer.valueOf(numberInAlarm - 1));
                    alarmsOn = (";" + alarmsOn).replace(";" + action + ";", ";").substring(1);
                }
            }

            // Collapses doubled separators in one replace pass, so that the contains checks above
            // keep working on later calls.
            if (alarmsOn.contains(";;")) {
                alarmsOn = alarmsOn.replace(";;", ";");
            }
            Preferences.INSTANCE.writeString(Application.getInstance().getString(R.string.alarmsOn), alarmsOn);

            // The counter is read back after the writes above. A positive count starts the alarm
            // only when this update is not disarmed; a count of zero or less always stops the
            // alarm. Both paths broadcast the same intent.
            if (Preferences.INSTANCE.readInteger(Application.getInstance().getString(R.string.numberOfDetectorsActive)) > 0) {
                if (!disarmState) {
                    Application.startAlarm();
                    Application.getInstance().sendBroadcast(new Intent("detector_active_notification"));
                }
            } else {
                Application.stopAlarm();
                Application.getInstance().sendBroadcast(new Intent("detector_active_notification"));
            }


        }

        // For a known device, the state is written only when it differs from the stored one and
        // the device is not a cloud device; save writes cloud devices' state from
        // device.stateArray.
        if (device != null) {
            DeviceParameter[] oldStateArray = device.stateArray;

            if (Device.hasDifferentValues(oldStateArray, parsedStates) && !device.cloud) {
                Application.getAppContentResolver().update(contentUri, values, COLUMN_SERVER_ID + "=?",
                        new String[]{String.valueOf(action)});
            } else {
                Log.d("insertOrUpdateState", "no update state");
            }
            // getByServerId reads all columns, so widgetUpdate reflects the row's isWidget column
            // here.
            if (device.widgetUpdate) {
                Intent intent = new Intent(Application.getInstance(), ActivityWidget.class)
                        .setAction(ActivityWidget.ACTION_UPDATE_WIDGET);
                Application.getInstance().sendBroadcast(intent);
            }
        } else {
            // When no row was read, the new state is written with no change check.
            Application.getAppContentResolver().update(contentUri, values, COLUMN_SERVER_ID + "=?",
                    new String[]{String.valueOf(action)});
        }
        if (hasBattery) {
            Intent sendLowBatterySignal = new Intent("battery_notification");
            Application.getInstance().sendBroadcast(sendLowBatterySignal);
        }
    }

    /**
     * Writes the oldState column, which fromCursor loads into device.states.
     */
    public static void updateOldState(DeviceParameter[] JsonState, String serverID) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_OLD_STATE, serialize(JsonState));
        Application.getAppContentResolver().update(contentUri, values, COLUMN_SERVER_ID + "=?",
                new String[]{String.valueOf(serverID)});
    }


    /**
     * Looks up a row by its _ID and returns null when the id is absent.
     */
    public static Device getById(long idDevice) {
        Cursor cursor = Application.getAppContentResolver().query(contentUri, null, _ID + "=?"
                , new String[]{String.valueOf(idDevice)}, null);

        try {

            if (cursor.moveToFirst()) {
                return fromCursor(cursor);
            } else {
                return null;
            }

        } finally {
            cursor.close();
        }
    }

    /**
     * Creates cursor loader for the list of devices, IR devices excluded
     * @param context {@link Context}
     * @return Cursor loader of devices
     */
    public static CursorLoader createLoader(Context context) {
        // Because the projection lacks isWidget and the heating and schedule columns, Devices
        // built from this loader's rows keep those fields at their defaults. Rows with a NULL
        // product type are filtered out too, because "!=" with NULL is not true.
        String[] projection = {COLUMN_NAME, COLUMN_TYPE,
                COLUMN_SERVER_ID, COLUMN_PRODUCT_TYPE, COLUMN_CLOUD_ID,
                COLUMN_ADDRESS, COLUMN_STATE, COLUMN_ACTIONS, COLUMN_ACTIONS_INFO, _ID,
                COLUMN_OLD_STATE, COLUMN_IS_CLOUD, COLUMN_RAW_JSON};

        return new CursorLoader(context, contentUri, projection, COLUMN_PRODUCT_TYPE + "!='IR'",
                null, COLUMN_NAME + " ASC");
    }

    /**
     * Loads rows with the given ids, sorted by name. Ids are concatenated into the SQL, so ids 3
     * and 5 give "_id=3 OR _id=5". With no ids the selection is an empty string.
     */
    public static CursorLoader createLoaderByIds(Context context, Long... ids) {
        String[] projection = {COLUMN_NAME, COLUMN_TYPE,
                COLUMN_SERVER_ID, COLUMN_PRODUCT_TYPE, COLUMN_CLOUD_ID,
                COLUMN_ADDRESS, COLUMN_STATE, COLUMN_ACTIONS, COLUMN_ACTIONS_INFO, _ID,
                COLUMN_OLD_STATE, COLUMN_IS_CLOUD, COLUMN_RAW_JSON};

        String whereClause = "";

        for (Long id : ids) {
            whereClause += _ID + "=" + id + " OR ";
        }

        if (whereClause.contains("OR")) {
            whereClause = whereClause.substring(0, whereClause.lastIndexOf(" OR "));
        }

        return new CursorLoader(context, contentUri, projection, whereClause, null, COLUMN_NAME
                + " ASC");
    }


    /**
     * Loads all {@link Device}s from DB
     */

    public static Device[] getAll(ContentResolver resolver) {
        // Passes no selection and no projection, so every row is read with every column.
        String [] projection = {COLUMN_NAME, COLUMN_TYPE,
                COLUMN_SERVER_ID, COLUMN_PRODUCT_TYPE, COLUMN_CLOUD_ID,
                COLUMN_ADDRESS, COLUMN_STATE, COLUMN_ACTIONS, COLUMN_ACTIONS_INFO, _ID,
                COLUMN_OLD_STATE, COLUMN_IS_CLOUD, COLUMN_RAW_JSON};

        Cursor cursor = resolver.query(contentUri, null, null, null, null);
        Device [] devices = new Device[cursor.getCount()];

        if (cursor.moveToFirst()) {
            do {
                devices[cursor.getPosition()] = fromCursor(cursor);
            } while (cursor.moveToNext());
        }

        return devices;
    }

    /**
     * Returns matching devices in the order of the actions argument. With actions {"b","a","b"}
     * and rows read as a then b, the result is [b, a]. With null actions, all rows come back in
     * cursor order.
     */
    public static Device[] getByServerIdsOrdered(ContentResolver resolver, String [] actions) {
        String[] projection = {COLUMN_NAME, COLUMN_TYPE,
                COLUMN_SERVER_ID, COLUMN_PRODUCT_TYPE, COLUMN_CLOUD_ID,
                COLUMN_ADDRESS, COLUMN_STATE, COLUMN_OLD_STATE, COLUMN_ACTIONS, COLUMN_ACTIONS_INFO, _ID,
                COLUMN_IS_WIDGET, COLUMN_IS_CLOUD, COLUMN_RAW_JSON};

        String whereClause = null;

        if (actions != null) {
            whereClause = "";

            for (String action : actions) {
                // The leading space in each clause does not affect the SQL; the trimming below
                // works as in getServerIds.
                whereClause += " " + COLUMN_SERVER_ID + "=? OR ";
            }

            if (whereClause.contains("OR")) {
                whereClause = whereClause.substring(0, whereClause.lastIndexOf(" OR "));
            }
        }

        Cursor cursor = resolver.query(contentUri, projection, whereClause, actions, null);
        Device [] devices = new Device[cursor.getCount()];
        // Sized by row count: every row matched some action, so each row is placed exactly once
        // below.
        Device [] devicesToReturn = new Device[cursor.getCount()];

        if (cursor.moveToFirst()) {
            do {
                devices[cursor.getPosition()] = fromCursor(cursor);

            } while (cursor.moveToNext());
        }


        if (actions == null) {
            return devices;
        }

        int position = 0;

        // LinkedHashSet drops repeated actions but keeps their first-seen order, so a repeated
        // action does not place its rows twice.
        Set<String> set = new LinkedHashSet<>();

        set.addAll(Arrays.asList(actions));

        for (String action : set) {
            for (Device device : devices) {
               // deviceNumber comes from the server id column, which is in the projection and
               // matched the selection. Rows that share a server id are placed next to each other.
               if (device.deviceNumber.equals(action)) {
                   devicesToReturn[position] = device;
                   position++;
               }
            }
        }

        return devicesToReturn;

    }

    /**
     * Returns Devices that carry only deviceId and the deserialized current state, for the given
     * _ID values.
     */
    public static List<Device> getStatesByIds(Long ... names) {

        final List<Device> devices = new ArrayList<>();

        // With no ids, the method returns before any query is built, so no empty selection is ever
        // sent.
        if (names.length == 0) {
            return devices;
        }

        String[] devicesProjection = {_ID, COLUMN_STATE, COLUMN_ZONE};

        String whereClause = "";

        for (Long name : names) {
            // The ids are concatenated in the same way as in createLoaderByIds, for example "_id=7
            // OR _id=9".
            whereClause += _ID + "=" + name + " OR ";
        }

        if (whereClause.contains("OR")) {
            whereClause = whereClause.substring(0, whereClause.lastIndexOf(" OR "));
        }

        Cursor cursor = Application.getAppContentResolver().query(contentUri, devicesProjection, whereClause, null, null);

        Device device;

        while (cursor.moveToNext()) {
            device = new Device();
            device.deviceId = cursor.getLong(cursor.getColumnIndex(_ID));
            // A NULL state blob becomes a null stateArray, because deserialize returns null for
            // null data.
            device.stateArray = (DeviceParameter[]) deserialize(cursor.getBlob(cursor.getColumnIndex(COLUMN_STATE)));
            devices.add(device);
        }

        cursor.close();

        return devices;

    }

    /**
     * The cursor must contain the nine columns read directly below. Every later field is read only
     * when getColumnIndex finds its column, so a narrower projection leaves those fields at their
     * Device defaults.
     */
    public static Device fromCursor(Cursor cursor) {
        Device device = new Device();
        device.actions = (DeviceChannel[]) deserialize(cursor.getBlob(cursor.getColumnIndex(COLUMN_ACTIONS)));
        // Note the mapping: the oldState column fills device.states, and the state column fills
        // device.stateArray.
        device.states = (DeviceParameter[]) deserialize(cursor.getBlob(cursor.getColumnIndex(DeviceTable.COLUMN_OLD_STATE)));
        device.stateArray = (DeviceParameter[]) deserialize(cursor.getBlob(cursor.getColumnIndex(DeviceTable.COLUMN_STATE)));
        device.address = cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_ADDRESS));
        device.label = cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_NAME));
        device.icon = Device.DeviceIcon.fromLabel(cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_TYPE)));
        device.deviceNumber = cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_SERVER_ID));
        device.productType = cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_PRODUCT_TYPE));
        device.deviceId = cursor.getLong(cursor.getColumnIndex(_ID));

        // Boolean flags are stored as integers, and any value above zero counts as true.
        if (cursor.getColumnIndex(DeviceTable.COLUMN_IS_CLOUD) != -1) {
            device.cloud = cursor.getInt(cursor.getColumnIndex(DeviceTable.COLUMN_IS_CLOUD)) > 0;
        }

        if (cursor.getColumnIndex(DeviceTable.COLUMN_IS_WIDGET) != -1) {
            device.widgetUpdate = cursor.getInt(cursor.getColumnIndex(DeviceTable.COLUMN_IS_WIDGET)) > 0;
        }

        if (cursor.getColumnIndex(DeviceTable.COLUMN_STYLE_CONTROLL) != -1) {
            device.styleControl = cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_STYLE_CONTROLL));
        }

        if (cursor.getColumnIndex(DeviceTable.COLUMN_CLOUD_ID) != -1) {
            device.cloudId = cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_CLOUD_ID));
        }
        if (cursor.getColumnIndex(DeviceTable.COLUMN_ACTIONS_INFO) != -1) {
            device.actionsInfo = cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_ACTIONS_INFO));
        }
        if (cursor.getColumnIndex(DeviceTable.COLUMN_PRODUCT) != -1) {
            device.product = cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_PRODUCT));
        }
        if (cursor.getColumnIndex(DeviceTable.COLUMN_VENDOR) != -1) {
            device.vendor = cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_VENDOR));
        }
        if (cursor.getColumnIndex(DeviceTable.COLUMN_DESCRIPTION) != -1) {
            device.description = cursor.getString(cursor.getColumnIndex(DeviceTable.COLUMN_DESCRIPTION));
        }
        // The sensor is deserialized and cast; a NULL column gives a null temperatureSensor.
        if (cursor.getColumnIndex(DeviceTable.COLUMN_TEMPERATURE_SENSOR) != -1) {
            device.temperatureSensor = (Device.TempSensor) deserialize
                    (cursor.getBlob(cursor.getColumnIndex(COLUMN_TEMPERATURE_SENSOR)));
        }
        if (cursor.getColumnIndex(DeviceTable.COLUMN_OFFSET) != -1) {
            device.offset = cursor.getDouble(cursor.getColumnIndex(COLUMN_OFFSET));
        }
        if (cursor.getColumnIndex(DeviceTable.COLUMN_OFFSET_OUT) != -1) {
            device.secondOffset = cursor.getDouble(cursor.getColumnIndex(COLUMN_OFFSET_OUT));
        }
        if (cursor.getColumnIndex(DeviceTable.COLUMN_MAX_TEMP) != -1) {
            device.maxTemp = cursor.getDouble(cursor.getColumnIndex(COLUMN_MAX_TEMP));
        }
        if (cursor.getColumnIndex(DeviceTable.COLUMN_COOLING_DEVICES) != -1) {
            device.coolingDevices = cursor.getString(cursor.getColumnIndex(COLUMN_COOLING_DEVICES));
        }
        if (cursor.getColumnIndex(DeviceTable.COLUMN_HEATING_DEVICES) != -1) {
            device.heatingDevices = cursor.getString(cursor.getColumnIndex(COLUMN_HEATING_DEVICES));
        }
        if (cursor.getColumnIndex(DeviceTable.COLUMN_PRIMARY_ACTIONS) != -1) {
            device.primaryActions = cursor.getString(cursor.getColumnIndex(COLUMN_PRIMARY_ACTIONS));
        }
        if (cursor.getColumnIndex(DeviceTable.COLUMN_SECONDARY_ACTIONS) != -1) {
            device.secondaryActions = cursor.getString(cursor.getColumnIndex(COLUMN_SECONDARY_ACTIONS));
        }
        if (cursor.getColumnIndex(DeviceTable.COLUMN_SCHEDULE) != -1) {
            device.schedule = cursor.getString(cursor.getColumnIndex(COLUMN_SCHEDULE));
        }
        if (cursor.getColumnIndex(DeviceTable.COLUMN_HOLIDAY_SCHEDULE) != -1) {
            // The holiday_schedule column fills secondarySchedule, the reverse of what save
            // writes.
            device.secondarySchedule = cursor.getString(cursor.getColumnIndex(COLUMN_HOLIDAY_SCHEDULE));
        }
        if (cursor.getColumnIndex(DeviceTable.COLUMN_MAC) != -1) {
            device.mac = cursor.getString(cursor.getColumnIndex(COLUMN_MAC));
        }

        if (cursor.getColumnIndex(DeviceTable.COLUMN_RAW_JSON) != -1) {
            device.rawJson = cursor.getString(cursor.getColumnIndex(COLUMN_RAW_JSON));
        }

        return device;

    }

    /**
     * A null selection deletes every row in the table.
     */
    public static void deleteAll() {
        Application.getAppContentResolver().delete(contentUri, null, null);
    }

    /**
     * The selection comes entirely from CommonUtils.cloudFilter, called with the given flag.
     */
    public static void deleteWhere(boolean cloud) {
        Application.getAppContentResolver().delete(contentUri, CommonUtils.cloudFilter(cloud), null);
    }

    /**
     * Deletes every row with this server id.
     */
    public static void deleteByServerId(String action) {
        Application.getAppContentResolver().delete(contentUri, COLUMN_SERVER_ID + "=?", new String[] { action });
    }

        /**
         * Updates {@link Device} in DB when its server id already exists, inserts it otherwise
         * @param device
         */

    public static void save(Device device) {
        // Upserts by server id: exists decides between update and insert, so deviceNumber must
        // identify the row.
        ContentValues values = new ContentValues();

        values.put(COLUMN_ACTIONS, serialize(device.actions));
        values.put(COLUMN_ACTIONS_INFO, device.actionsInfo);
        values.put(COLUMN_NAME, device.label);
        // device.icon must be non-null here, because its label is taken without a check.
        values.put(DeviceTable.COLUMN_TYPE, device.icon.getLabel());
        values.put(DeviceTable.COLUMN_PRODUCT, device.product);
        values.put(DeviceTable.COLUMN_CLOUD_ID, device.cloudId);
        values.put(DeviceTable.COLUMN_VENDOR, device.vendor);
        values.put(DeviceTable.COLUMN_DESCRIPTION, device.description);
        values.put(DeviceTable.COLUMN_SERVER_ID, device.deviceNumber);
        values.put(DeviceTable.COLUMN_PRODUCT_TYPE, device.productType);
        values.put(DeviceTable.COLUMN_ADDRESS, device.address);
        values.put(COLUMN_PRIMARY_ACTIONS, device.primaryActions);
        values.put(COLUMN_SECONDARY_ACTIONS, device.secondaryActions);
        values.put(COLUMN_SCHEDULE, device.schedule);
        values.put(COLUMN_HOLIDAY_SCHEDULE, device.secondarySchedule);
        values.put(COLUMN_HEATING_DEVICES, device.heatingDevices);
        values.put(COLUMN_COOLING_DEVICES, device.coolingDevices);

        // Booleans go in as integers and the offsets and maximum temperature as doubles, which
        // fromCursor reads back with getInt and getDouble.
        values.put(COLUMN_IS_CLOUD, device.cloud);
        values.put(COLUMN_OFFSET, device.offset);
        values.put(COLUMN_OFFSET_OUT, device.secondOffset);
        values.put(COLUMN_MAX_TEMP, device.maxTemp);

        Device.TempSensor temp = device.temperatureSensor;

        // The sensor is written only when present, so updating a device that has no sensor keeps
        // the stored blob.
        if (temp != null) {
            values.put(COLUMN_TEMPERATURE_SENSOR, serialize(temp));
        }

        boolean widget = device.widgetUpdate;

        // Only a false flag is written. A device with widgetUpdate true leaves the stored isWidget
        // as it is on update and omits it on insert; setWidget sets it to true.
        if (!widget) {
            values.put(DeviceTable.COLUMN_IS_WIDGET, widget);
        }

        String styleControll = device.styleControl;

        // Style, MAC and raw JSON are likewise written only when non-null, so null values never
        // clear what is already stored.
        if (styleControll != null) {
            values.put(DeviceTable.COLUMN_STYLE_CONTROLL, styleControll);
        }

        if (device.mac != null) {
            values.put(COLUMN_MAC, device.mac);
        }



        // The state blob is written only for cloud devices. Other devices get their state through
        // updateState or applyStateFromJson.
        if (device.cloud) {
            DeviceParameter [] state = device.stateArray;
            if (state != null) {
                values.put(COLUMN_STATE, serialize(state));
            }

        }

        if (device.rawJson != null) {
            values.put(COLUMN_RAW_JSON, device.rawJson);
        }


        // The same server id drives both the existence check and the update selection.
        if (exists((device.deviceNumber))) {
            Application.getAppContentResolver().update(contentUri, values, COLUMN_SERVER_ID + "=?",
                    new String[]{String.valueOf(device.deviceNumber)});
        } else {
            Application.getAppContentResolver().insert(contentUri, values);
        }
    }
    
    /**
     * Uses Java serialization, so the object must be Serializable. writeObject(null) still
     * produces bytes that deserialize reads back as null. On IOException the trace is printed and
     * whatever bytes were written so far are returned.
     */
    public static byte [] serialize(Object object) {
            
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            
            ObjectOutput out;
            
            try {
                out = new ObjectOutputStream(bos);
                out.writeObject(object);
                out.flush();
                // Closing after the flush makes sure all buffered object data is in bos before
                // toByteArray copies it.
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            return bos.toByteArray();
        }
        
    /**
     * Returns null for null data, for unreadable bytes and for an unknown class; each error is
     * printed. Callers cast the result, so a blob holding another type fails at their cast.
     */
    public static Object deserialize(byte [] data) {
            
            if (data == null) {
                return null;
            }
            
            
            Object result = null;    
            
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                
                ObjectInput in = new ObjectInputStream(bis);
                
                result = in.readObject();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            
            return result;
        }
    
    

    

    /** Deletes all devices whose server IDs are not in the given list */
    public static void deleteAllExcept(ArrayList<String> deviceServerIds) {
        // Deletes rows whose server id differs from every listed id. For example, ["a","b"] builds
        // "server_id!=? AND server_id!=?" with those two arguments.
        String whereClause = "";

        for (String deviceServerId : deviceServerIds) {
            // One placeholder per id keeps the placeholders and deviceServerIds.toArray aligned
            // one-to-one.
            whereClause += DeviceTable.COLUMN_SERVER_ID + "!=? AND ";
        }

        if (whereClause.contains(" AND ")) {
            whereClause = whereClause.substring(0, whereClause.lastIndexOf(" AND "));
        }

        // Rows with a NULL server id are not deleted, because "!=" with NULL is not true in SQL.
        Application.getAppContentResolver().delete(contentUri, whereClause, deviceServerIds.toArray(new String[0]));
    }





    /** Device server id (action) */
    public static final String COLUMN_SERVER_ID = "server_id";
    /** Serialized device states */
    public static final String COLUMN_STATE = "state";
    /** Serialized previous device states */
    public static final String COLUMN_OLD_STATE = "oldState";
    /** Product label */
    public static final String COLUMN_PRODUCT_TYPE = "product_type";
    /** Device eLAN IP */
    public static final String COLUMN_CLOUD_ID = "elan_ip";
    /** Device address */
    public static final String COLUMN_ADDRESS = "address";
    /** Serialized device actions */
    public static final String COLUMN_ACTIONS = "actions";
    /** Serialized temperature sensor */
    public static final String COLUMN_TEMPERATURE_SENSOR = "temperatureSensor";
    /** Temperature offset */
    public static final String COLUMN_OFFSET = "temperatureOffset";
    /** Device is shown in widget */
    public static final String COLUMN_IS_WIDGET = "isWidget";
    /** Second temperature offset */
    public static final String COLUMN_OFFSET_OUT = "temperatureOffsetOut";
    /** Maximum temperature */
    public static final String COLUMN_MAX_TEMP = "combiMaxTemp";
    /** Device style */
    public static final String COLUMN_STYLE_CONTROLL = "styleControll";
    /** Device actions info */
    public static final String COLUMN_ACTIONS_INFO = "actionsInfo";
    /**
     * Projected in getStatesByIds; fromCursor never reads it.
     */
    public static final String COLUMN_ZONE = "zone";

    /**
     * Stores Device.label and is the sort key for the list queries.
     */
    public static final String COLUMN_NAME = "name";
    /**
     * Holds the icon label written through DeviceIcon.getLabel and read back with
     * DeviceIcon.fromLabel.
     */
    public static final String COLUMN_TYPE = "type";
    /**
     * Written by setFavourite; fromCursor does not read it.
     */
    public static final String COLUMN_FAVOURITE = "favourite";

    /**
     * These string columns are copied as they are between save and fromCursor.
     */
    public static final String COLUMN_PRIMARY_ACTIONS = "primaryActions";
    public static final String COLUMN_SECONDARY_ACTIONS = "secondaryActions";
    public static final String COLUMN_SCHEDULE = "schedule";
    /**
     * Read into Device.secondarySchedule.
     */
    public static final String COLUMN_HOLIDAY_SCHEDULE = "holiday_schedule";
    public static final String COLUMN_HEATING_DEVICES = "heatingDevices";
    public static final String COLUMN_COOLING_DEVICES = "coolingDevices";
    public static final String COLUMN_PRODUCT = "product";
    public static final String COLUMN_VENDOR = "vendor";
    public static final String COLUMN_DESCRIPTION = "description";

    /**
     * Queried by getByElanMac and deleteByElanMac, and read into Device.mac, which filterByAddress
     * compares for cloud devices.
     */
    public static final String COLUMN_MAC = "elan_mac";

    /**
     * Integer flag separating cloud devices from the others; fromCursor treats any positive value
     * as cloud.
     */
    public static final String COLUMN_IS_CLOUD = "isCloud";

    /**
     * Holds Device.rawJson; save writes it only when non-null.
     */
    public static final String COLUMN_RAW_JSON = "jsonInfo";

    /**
     * Delegates to setWidget with the same arguments.
     */
    public static void setWidgetState(boolean widget, long idDevice) {
        setWidget(widget, idDevice);
    }

    /**
     * Filters list of devices: cloud devices by MAC address, others by eLAN IP address
     * @param cursor cursor of devices, closed afterwards
     * @param address eLAN IP address
     * @param macAddress eLAN MAC address
     * @return matching devices
     */
    public static List<Device> filterByAddress(Cursor cursor, String address, String macAddress) {
        List<Device> listOfDevices = new ArrayList<>();

        // Reading starts from the cursor's current position, so a fresh cursor is read in full and
        // the cursor is closed at the end.
        while (cursor.moveToNext()) {
            Device tempDevice = fromCursor(cursor);
            if (tempDevice.cloud) {
                // Cloud rows need a non-null mac and other rows a non-null cloudId, since equals
                // is called on the stored value.
                if (tempDevice.mac.equals(macAddress)) {
                    // A matching row is built a second time from the same cursor position, so the
                    // list holds a new Device equal in content to tempDevice.
                    listOfDevices.add(fromCursor(cursor));
                }
            } else {
                if (tempDevice.cloudId.equals(address)) {
                    listOfDevices.add(fromCursor(cursor));
                }
            }
        }

        cursor.close();

        return listOfDevices;
    }

}
