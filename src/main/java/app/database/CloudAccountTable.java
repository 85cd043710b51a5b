/*
 * Stores StoredRecord entries as rows of the cloud_accounts table: title goes in username, value
 * in password, and the disabled flag in its own column. save first calls existsByUsername to
 * choose between update and insert, so username acts as the key. findById and readCursor turn rows
 * back into records.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import app.device.StoredRecord;

public class CloudAccountTable implements BaseColumns {

	public static final Uri uri = Uri.parse("content://" + DatabaseProvider.authority + "/" + "cloud_accounts");

	/**
	 * If several rows match, the loop keeps the last one; no match or a null cursor gives null.
	 */
	public static StoredRecord findById(long j) {
		StoredRecord storedRecord = null;
		Cursor query = Application.getAppContentResolver().query(uri, new String[]{"_id", "username", "password", "disabled"}, "_id =?", new String[]{String.valueOf(j)}, null);
		if (query != null) {
			while (query.moveToNext()) {
				storedRecord = readCursor(query);
			}
			query.close();
		}
		return storedRecord;
	}

	public static void save(StoredRecord storedRecord) {
		ContentValues values = new ContentValues();
		values.put("username", storedRecord.title);
		values.put("password", storedRecord.value);
		// The boolean is stored as an integer, and readCursor turns it back into true when it is
		// above zero.
		values.put("disabled", storedRecord.disabled);
		if (existsByUsername(storedRecord)) {
			Application.getAppContentResolver().update(uri, values, "username =?", new String[]{storedRecord.title});
		} else {
			Application.getAppContentResolver().insert(uri, values);
		}
	}

	public static StoredRecord readCursor(Cursor cursor) {
		StoredRecord storedRecord = new StoredRecord();
		// _id is read only when the projection contains it, so cursors without that column still
		// map; rowId then keeps its default.
		if (cursor.getColumnIndex("_id") != -1) {
			storedRecord.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
		}
		storedRecord.title = cursor.getString(cursor.getColumnIndex("username"));
		storedRecord.value = cursor.getString(cursor.getColumnIndex("password"));
		storedRecord.disabled = cursor.getInt(cursor.getColumnIndex("disabled")) > 0;
		return storedRecord;
	}

	public static boolean existsByUsername(StoredRecord storedRecord) {
		boolean z = false;
		Cursor query = Application.getAppContentResolver().query(uri, null, "username =?", new String[]{storedRecord.title}, null);
		if (query != null) {
			if (query.moveToFirst()) {
				z = true;
			}
			query.close();
		}
		return z;
	}

	public static void deleteAll() {
		Application.getAppContentResolver().delete(uri, null, null);
	}

	public static void deleteByUsername(String str) {
		Application.getAppContentResolver().delete(uri, "username =?", new String[]{str});
	}
}
