/*
 * Keeps heat-source rows behind a content provider URI in step with server JSON and turns rows
 * back into Thermostat objects. save is an upsert: it calls existsByServerId, then inserts or
 * updates by server_id, so the server id serves as the row key. The readers share fromCursor,
 * which copies columns into Thermostat fields and parses the stored areas array. The delete
 * methods remove rows by server id, by Elan IP, by a keep-list or all at once.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import app.device.Thermostat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeatSourceTable implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseProvider.authority + "/heatSource");

    public static String NAME = "name";
    public static String SOURCE_TYPE = "source_type";
    public static String AREAS = "areas";
    public static String SERVER_ID = "server_id";
    public static String DEVICE = "device";
    public static String ELAN_IP = "elan_ip";
    public static String CONTINUOUS_REGULATION = "continuous_regulation";
    public static String PERCENT = "percent";

    /**
     * Label, source type, areas and device use the throwing getters, so a missing key raises
     * JSONException before any write; areas is stored as its JSON text.
     */
    public static void save(JSONObject jsonObject, String serverId, String elanIp, String elanMac) throws JSONException {
        ContentValues values = new ContentValues();
        values.put(NAME, jsonObject.getString("label"));
        values.put(SOURCE_TYPE, jsonObject.getString("source type"));
        values.put(AREAS, jsonObject.getJSONArray("areas").toString());
        values.put(DEVICE, jsonObject.getString("device"));

        // linear and percent are optional and are left out of the values when the JSON lacks them.
        if(jsonObject.has("linear")) values.put(CONTINUOUS_REGULATION, jsonObject.getBoolean("linear"));
        if(jsonObject.has("percent")) values.put(PERCENT, jsonObject.getInt("percent"));
        values.put(SERVER_ID, serverId);
        values.put(ELAN_IP, elanIp);
        if(elanMac != null) values.put("elan_mac", elanMac);
        if(!existsByServerId(serverId))
            Application.getAppContentResolver().insert(CONTENT_URI, values);
        else
            Application.getAppContentResolver().update(CONTENT_URI, values, SERVER_ID + "=?", new String[]{String.valueOf(serverId)});
    }

    public static void deleteByServerId(String serverId) {
        Application.getAppContentResolver().delete(CONTENT_URI, SERVER_ID + "=?", new String[]{serverId});
    }

    public static void deleteAll() {
        Application.getAppContentResolver().delete(CONTENT_URI, null, null);
    }

    /**
     * Reports whether at least one row matched; String.valueOf turns a null id into the text
     * "null".
     */
    public static boolean existsByServerId(String serverId) {
        Cursor cursor = Application.getAppContentResolver().query(CONTENT_URI, new String[]{SERVER_ID}, SERVER_ID + "=?", new String[]{String.valueOf(serverId)}, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * A null cursor counts as no match here.
     */
    public static boolean hasDevice(String device) {
        Cursor cursor = Application.getAppContentResolver().query(CONTENT_URI, null, DEVICE + "=?", new String[]{String.valueOf(device)}, null);
        if (cursor == null) return false;
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Rows come sorted by name; the projection omits elan_mac, so zone stays unset on these
     * thermostats.
     */
    public static List<Thermostat> getAll() {
        List<Thermostat> heatSources = new ArrayList<>();
        String[] proj = new String[]{"_id", NAME, SERVER_ID, AREAS, SOURCE_TYPE, DEVICE, ELAN_IP, CONTINUOUS_REGULATION, PERCENT};
        Cursor cursor = Application.getAppContentResolver().query(CONTENT_URI, proj, null, null, NAME + " ASC");
        while(cursor.moveToNext()) {
            heatSources.add(fromCursor(cursor));
        }
        cursor.close();
        return heatSources;
    }

    /**
     * A null projection returns every column, so elan_mac reaches zone if the table has it; no
     * match gives null.
     */
    public static Thermostat getByServerId(String serverId) {
        Cursor cursor = Application.getAppContentResolver().query(CONTENT_URI, null, SERVER_ID + "=?", new String[]{String.valueOf(serverId)}, null);
        try {
            if (cursor.moveToFirst()) {
                return fromCursor(cursor);
            }
            return null;
        } finally {
            cursor.close();
        }
    }


    public static Thermostat fromCursor(Cursor cursor) {
        Thermostat thermostat = new Thermostat();
        // Columns land in these Thermostat fields: row id in lastUpdate, device in
        // temperatureUnit, server id in deviceId, Elan IP in serial, percent in pollInterval.
        thermostat.lastUpdate = cursor.getLong(cursor.getColumnIndex("_id"));
        thermostat.name = cursor.getString(cursor.getColumnIndex(NAME));
        thermostat.temperatureUnit = cursor.getString(cursor.getColumnIndex(DEVICE));
        thermostat.mode = Thermostat.ThermostatMode.fromValue(cursor.getString(cursor.getColumnIndex(SOURCE_TYPE)));
        thermostat.deviceId = cursor.getString(cursor.getColumnIndex(SERVER_ID));
        thermostat.serial = cursor.getString(cursor.getColumnIndex("elan_ip"));
        int continuous = cursor.getInt(cursor.getColumnIndex(CONTINUOUS_REGULATION));
        // Any stored value above zero sets holdEnabled, e.g. 1 gives true and 0 gives false.
        thermostat.holdEnabled = (continuous>0)?true:false;
        thermostat.pollInterval = cursor.getInt(cursor.getColumnIndex(PERCENT));
        // the elan_mac column is not part of every projection
        int elanMacIndex = cursor.getColumnIndex("elan_mac");
        if(elanMacIndex != -1) thermostat.zone = cursor.getString(elanMacIndex);
        try {
            // Text like ["3","7"] becomes presets {"3", "7"}; invalid JSON is printed and presets
            // stays unset, but the thermostat is still returned.
            JSONArray areasJson = new JSONArray(cursor.getString(cursor.getColumnIndex(AREAS)));
            String[] areas = new String[areasJson.length()];
            for (int i = 0, count = areasJson.length(); i < count; i++) {
                areas[i] = areasJson.getString(i);
            }
            thermostat.presets = areas;
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return thermostat;
    }

    // Deletes every heat source whose server id is not in the given list.
    public static void deleteExcept(ArrayList<String> sourceServerIds) {
        // One server_id!=? term per id, joined by AND: ids a and b give "server_id!=? AND
        // server_id!=?" with arguments {a, b}; an empty list leaves the where string empty with no
        // arguments.
        int size = sourceServerIds.size();
        String where = "";
        for (int i = 0; i < size; i++) {
            where += SERVER_ID + "!=? AND ";
        }
        if (where.contains(" AND "))
            where = where.substring(0, where.lastIndexOf(" AND "));
        Application.getAppContentResolver().delete(CONTENT_URI, where, sourceServerIds.toArray(new String[0]));
    }

    public static void deleteByElanIp(String elanIp) {
        Application.getAppContentResolver().delete(CONTENT_URI, ELAN_IP + "=?", new String[]{elanIp});
    }
}
