/*
 * Stores schedule rows through the app's content provider at the deviceSchedule URI and turns them
 * back into Schedule objects. Server JSON goes in through insertSchedule or saveSchedule, and each
 * read path passes its cursor rows through fromCursor. An isCloud flag separates rows inserted
 * from server JSON (0) from rows saved with an active schedule (1). The bulk-delete methods then
 * prune rows by elan IP, elan MAC, server id or that flag.
 */
package app.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import app.device.Device;
import app.device.Schedule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceScheduleTable implements BaseColumns {

	// Content Provider
	public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.authority + "/deviceSchedule");

	// Columns
    public static String nameColumn = "name";
    public static String modesColumn = "modes";
	public static String serverIdColumn = "server_id";
    public static String scheduleColumn = "schedule";
	public static String typeColumn = "type";
	public static String devicesColumn = "devices";
	public static String elanIpColumn = "elanIP";
	
	/**
	 * Builds a Schedule from the cursor's current row, which must already be positioned. isCloud
	 * becomes active when greater than zero, and position becomes scheduleId. elanIP and elan_mac
	 * are copied only when the cursor includes those columns.
	 */
	public static Schedule fromCursor(Cursor cursor) {
		Schedule schedule = new Schedule();
		schedule.label = cursor.getString(cursor.getColumnIndex(nameColumn));
		schedule.autoshId = cursor.getString(cursor.getColumnIndex(serverIdColumn));
		schedule.schedule = cursor.getString(cursor.getColumnIndex(scheduleColumn));
		schedule.type = Device.DeviceKind.parseSimpleKind(cursor.getString(cursor.getColumnIndex(typeColumn)));
		schedule.active = cursor.getInt(cursor.getColumnIndex("isCloud")) > 0;
        schedule.scheduleId = cursor.getInt(cursor.getColumnIndex("position"));
		if (cursor.getColumnIndex(elanIpColumn) != -1)
			schedule.description = cursor.getString(cursor.getColumnIndex(elanIpColumn));
		if (cursor.getColumnIndex("elan_mac") != -1)
			schedule.mac = cursor.getString(cursor.getColumnIndex("elan_mac"));
		// The parse steps share one try with an empty catch, so a failure leaves that field and
		// every later one at its default. For example, if parseDays throws, devices and macAddress
		// stay unset, and the partly filled Schedule is still returned.
		try {
            schedule.settings = Schedule.parseSettings(cursor.getString(cursor.getColumnIndex(modesColumn)), schedule.type, schedule.active);
            schedule.days = Schedule.parseDays(cursor.getString(cursor.getColumnIndex(scheduleColumn)), schedule.type, schedule.active);
            schedule.devices = Schedule.parseDevices(cursor.getString(cursor.getColumnIndex(devicesColumn)));
            // macAddress receives the raw jsonInfo text, which insertSchedule fills with the whole
            // source JSON object.
            schedule.macAddress = cursor.getString(cursor.getColumnIndex("jsonInfo"));
		} catch (Exception e) {
		}
		return schedule;
	}
	
	/**
	 * Always inserts a new row and never checks for an existing server id. A missing label, modes,
	 * schedule, type or devices key throws JSONException before the insert, so nothing is written.
	 */
	public static void insertSchedule(JSONObject jsonObject, String serverId, String elanIP, String MAC) throws JSONException {
		ContentValues values = new ContentValues();
        values.put(nameColumn, jsonObject.getString("label"));
        values.put(modesColumn, jsonObject.getJSONObject("modes").toString());
        values.put(scheduleColumn, jsonObject.getJSONObject("schedule").toString());
        values.put(serverIdColumn, serverId);
        values.put(typeColumn, jsonObject.getString("type"));
        values.put(devicesColumn, jsonObject.getJSONArray("devices").toString());
        values.put(elanIpColumn, elanIP);
        // Rows inserted here are always marked non-cloud, which deleteServerIdsExcept relies on
        // when it filters on isCloud=0.
        values.put("isCloud", false);
        values.put("jsonInfo", jsonObject.toString());
        if (MAC != null)
            values.put("elan_mac", MAC);

        Application.getAppContentResolver().insert(contentUri, values);
	}
	
	/**
	 * Updates the row with the schedule's autoshId, or inserts a new one when no such row exists.
	 * The label comes from the Schedule, not from the JSON. elanIP and jsonInfo are never written,
	 * so an update keeps their stored values.
	 */
	public static void saveSchedule(JSONObject jsonObject, Schedule schedule) throws JSONException {
		ContentValues values = new ContentValues();
        values.put(nameColumn, schedule.label);
        values.put(modesColumn, jsonObject.getJSONObject("modes").toString());
        values.put(scheduleColumn, jsonObject.getJSONObject("schedule").toString());
        values.put(serverIdColumn, schedule.autoshId);
        // A schedule_type key takes precedence over type when both are present.
        if (jsonObject.has("schedule_type"))
            values.put(typeColumn, jsonObject.getString("schedule_type"));
        else
            values.put(typeColumn, jsonObject.getString("type"));
        values.put(devicesColumn, jsonObject.getJSONArray("devices").toString());
        values.put("isCloud", schedule.active);
        String mac = schedule.mac;
        if (mac != null)
            values.put("elan_mac", mac);

        if (!existsByServerId(schedule.autoshId))
            Application.getAppContentResolver().insert(contentUri, values);
        else
            Application.getAppContentResolver().update(contentUri, values, serverIdColumn + "=?", new String[] { String.valueOf(schedule.autoshId) });
	}

    /**
     * Returns every stored schedule in provider order. If reading fails partway, the trace is
     * printed and the rows read so far are returned.
     */
    public static List<Schedule> getAll() {
		List<Schedule> list = new ArrayList<Schedule>();
		Cursor cursor = Application.getAppContentResolver().query(contentUri, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				list.add(fromCursor(cursor));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static List<Schedule> getByElanIp(String elanIp) {
		List<Schedule> list = new ArrayList<Schedule>();
		Cursor cursor = Application.getAppContentResolver().query(contentUri, null, elanIpColumn + "=?", new String[] { String.valueOf(elanIp) }, null);
		try {
			while (cursor.moveToNext()) {
				list.add(fromCursor(cursor));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns only the first matching row, or null when no row has this server id.
	 */
	public static Schedule getByServerId(String serverid) {
		Cursor cursor = Application.getAppContentResolver().query(
				contentUri, null, serverIdColumn + "=?",
				new String[] { serverid }, null);
		try {
			if (cursor.moveToFirst())
				return fromCursor(cursor);
			else
				return null;
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Projects only the server id column, because a single matching row is enough for the answer.
	 */
	public static boolean existsByServerId(String serverId) {
		Cursor cursor = Application.getAppContentResolver().query(contentUri, new String[] { serverIdColumn }, serverIdColumn + "=?", new String[] { String.valueOf(serverId) }, null);
		try {
			if (cursor.moveToFirst())
				return true;
			else
				return false;
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Uses the caller's resolver rather than the application one. It flattens the device arrays of
	 * all schedules, ordered by schedule name, into one list. Schedules with a null or empty
	 * device array add nothing, and a device listed by two schedules appears twice.
	 */
	public static List<Device> getAllDevices(ContentResolver contentResolver) {
		List<Device> result = new ArrayList<>();
		List<Schedule> scheduleList = new ArrayList<>();
		Cursor cursor = contentResolver.query(contentUri, null, null, null, nameColumn + " ASC");
		while (cursor.moveToNext())
			scheduleList.add(fromCursor(cursor));


		for (Schedule schedule : scheduleList) {
			Device[] devices = schedule.devices;
			if (devices != null && devices.length != 0) {
				for (Device d : devices)
					result.add(d);
			}
		}
		cursor.close();
        return result;
	}
	
	public static void deleteByElanIp(String elanIp) {
        Application.getAppContentResolver().delete(contentUri, elanIpColumn + "=?", new String[] { elanIp });
	}

	/**
	 * Restricted to cloud rows, so non-cloud rows with the same elan MAC survive.
	 */
	public static void deleteCloudByElanMac(String mac) {
        Application.getAppContentResolver().delete(contentUri, "elan_mac=? AND isCloud=1", new String[] { mac });
	}

	/**
	 * true deletes rows with isCloud=1 and false deletes rows with isCloud=0.
	 */
	public static void deleteByCloudFlag(boolean active) {
        Application.getAppContentResolver().delete(contentUri, "isCloud=" + (active ? "1" : "0"), null);
	}
	
	public static void deleteByServerId(String serverId) {
        Application.getAppContentResolver().delete(contentUri, serverIdColumn + "=?", new String[] { serverId });
	}
    public static void deleteByServerIdAndElanMac(String serverId, String mac) {
        Application.getAppContentResolver().delete(contentUri, serverIdColumn + "=? AND elan_mac=?", new String[] { serverId, mac });
	}
	
	// Deletes the local schedules whose server id is not among the given ones
	public static void deleteServerIdsExcept(ArrayList<String> ids) {
		// With ids [a, b], the loop builds "server_id!=? AND isCloud=0 AND server_id!=? AND
		// isCloud=0 AND ". The trailing " AND " is then cut off, so each placeholder lines up with
		// one id. An empty list leaves the selection empty with no arguments.
		String selection = "";
		for (int i = 0; i < ids.size(); i++)
			selection += serverIdColumn + "!=? AND isCloud=0 AND ";
		if (selection.contains(" AND "))
			selection = selection.substring(0, selection.lastIndexOf(" AND "));
        Application.getAppContentResolver().delete(contentUri, selection, ids.toArray(new String[0]));
	}

    // Deletes the cloud schedules that match none of the given name and elan MAC pairs
    public static void deleteCloudExcept(List<Schedule> cloudRules) {
        // Arguments are interleaved as label, then mac for each rule, matching the order of the
        // two placeholders in each parenthesised clause.
        List<String> labels = new ArrayList<>();
        for (Schedule rule : cloudRules) {
            labels.add(rule.label);
            labels.add(rule.mac);
        }

        // A row is deleted only when, for every rule, both its name and its elan_mac differ and
        // isCloud is 1. With rules (A, m1) and (B, m2), a row named A with any MAC survives, and
        // so does a row named C on m2.
        String selection = "";
        for (int i = 0; i < cloudRules.size(); i++)
            selection += "(" + nameColumn + "!=? AND elan_mac!=? AND isCloud=1) AND ";
        if (selection.contains(" AND "))
            selection = selection.substring(0, selection.lastIndexOf(" AND "));
        Application.getAppContentResolver().delete(contentUri, selection, labels.toArray(new String[0]));
    }

}
