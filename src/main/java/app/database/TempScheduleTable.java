/*
 * Keeps heating schedules in the tempSchedule table, one row per server id. save takes the
 * schedule as a JSONObject and stores its modes and schedule objects as JSON text, and readCursor
 * parses that text back into HeatingSchedule steps and days. save upserts through
 * existsByServerId, and the delete methods remove rows by server id, by elan_ip, or all at once.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import app.device.HeatingSchedule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TempScheduleTable implements BaseColumns{
	
	public static final Uri uri = Uri.parse("content://" + DatabaseProvider.authority + "/" + "tempSchedule");

	/**
	 * Column names used by the queries, readCursor and save. They are non-final static fields, so
	 * reassigning one changes every statement built afterwards.
	 */
	public static String nameColumn = "name";
	public static String hysteresisColumn = "hysteresis";
	public static String modesColumn = "modes";
	public static String serverIdColumn = "server_id";
	public static String scheduleColumn = "schedule";
	public static String elanIpColumn = "elan_ip";
	
	public static HeatingSchedule readCursor(Cursor cursor) {
		HeatingSchedule heatingSchedule = new HeatingSchedule();

		heatingSchedule.title = cursor.getString(cursor.getColumnIndex(nameColumn));
		// The server id goes into type and the elan_ip value into version; save fills those
		// columns from its str and elanIp arguments.
		heatingSchedule.type = cursor.getString(cursor.getColumnIndex(serverIdColumn));
		heatingSchedule.hysteresis = cursor.getDouble(cursor.getColumnIndex(hysteresisColumn));
		heatingSchedule.version = cursor.getString(cursor.getColumnIndex(elanIpColumn));
		// If either JSON column fails to parse, the error is printed and the schedule is still
		// returned, with fields not yet set left at their defaults. A failure in parseSteps also
		// skips parseDays.
		try {
			heatingSchedule.temperatureSteps = HeatingSchedule.parseSteps(cursor.getString(cursor.getColumnIndex(modesColumn)));
			heatingSchedule.days = HeatingSchedule.parseDays(cursor.getString(cursor.getColumnIndex(scheduleColumn)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (cursor.getColumnIndex("elan_mac") != -1) {
			heatingSchedule.updated = cursor.getString(cursor.getColumnIndex("elan_mac"));
		}
		return heatingSchedule;
	}
	
	public static void deleteByElanIp(String elanIp) {
		Application.getAppContentResolver().delete(uri, elanIpColumn + "=?", new String[]{elanIp});
	}
	
	public static boolean existsByServerId(String heatingScheduleId) {
		Cursor cursor = Application.getAppContentResolver().query(uri, new String[]{ serverIdColumn }, serverIdColumn + "=?", new String[]{String.valueOf(heatingScheduleId)}, null);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}
	
	public static HeatingSchedule findByServerId(String heatingScheduleId) {
		// A null id returns null before any query is made.
		if (heatingScheduleId == null) {
			return null;
		}
		HeatingSchedule heatingSchedule;
		Cursor cursor = Application.getAppContentResolver().query(uri, null, serverIdColumn + "=?", new String[]{heatingScheduleId}, null);
		try {
			if (cursor.moveToFirst()) {
				heatingSchedule = readCursor(cursor);
			} else {
				heatingSchedule = null;
			}
			return heatingSchedule;
		} finally {
			cursor.close();
		}
	}
	
	public static List<HeatingSchedule> findAll() {
		ArrayList arrayList = new ArrayList();
		Cursor cursor = Application.getAppContentResolver().query(uri, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				arrayList.add(readCursor(cursor));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrayList;
	}
	
	public static void save(JSONObject jSONObject, String str, String elanIp, String elanMac) throws JSONException {
		ContentValues values = new ContentValues();
		// getString, getJSONObject and getDouble throw JSONException when a key is missing or has
		// the wrong type, so a malformed object fails before anything is written.
		values.put(nameColumn, jSONObject.getString("label"));
		values.put(modesColumn, jSONObject.getJSONObject("modes").toString());
		values.put(hysteresisColumn, jSONObject.getDouble("hysteresis"));
		values.put(scheduleColumn, jSONObject.getJSONObject("schedule").toString());
		values.put(serverIdColumn, str);
		values.put(elanIpColumn, elanIp);
		if (elanMac != null) {
			values.put("elan_mac", elanMac);
		}
		// Upsert: inserts when no row has this server id, otherwise updates that row. elan_mac is
		// written only when given, so an update with null keeps the old value.
		if (!existsByServerId(str)) {
			Application.getAppContentResolver().insert(uri, values);
		} else {
			Application.getAppContentResolver().update(uri, values, serverIdColumn + "=?", new String[]{String.valueOf(str)});
		}
	}
	
	public static void deleteAll() {
		Application.getAppContentResolver().delete(uri, null, null);
	}
	
	public static void deleteByServerId(String serverId) {
		Application.getAppContentResolver().delete(uri, serverIdColumn + "=?", new String[]{serverId});
	}
	
	/**
	 * Deletes every row whose server_id is not in the list. For ids a and b the selection is
	 * server_id!=? AND server_id!=?, with arguments a and b.
	 */
	public static void deleteNotIn(ArrayList<String> scheduleIdList) {
		String queryParams = "";
		int size = scheduleIdList.size();
		for (int i = 0; i < size; i++) {
			queryParams += serverIdColumn + "!=? AND ";
		}
		if (queryParams.contains(" AND ")) {
			queryParams = queryParams.substring(0, queryParams.lastIndexOf(" AND "));
		}
		Application.getAppContentResolver().delete(uri, queryParams, (String[]) scheduleIdList.toArray(new String[0]));
	}
}
