package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import app.device.Account;

/**
 * Keeps floorplans in Account objects: the name column maps to username, url to password and _id
 * to expiresAt.
 */
public class FloorplanTable implements BaseColumns {
	
	public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.authority + "/floorplans");

	public static void deleteAll() {
		Application.getAppContentResolver().delete(contentUri, null, null);
	}

	/**
	 * Fills an array sized by the cursor's row count, placing each row at its cursor position.
	 */
	public static Account[] getAll() {
		Cursor cursor = Application.getAppContentResolver().query(contentUri, new String[] { "name", "url", "_id" }, null, null, null);
		Account[] floorplans = new Account[cursor.getCount()];
		try {
			if (cursor.moveToFirst()) {
				do {
					Account floorplan = new Account();
					floorplan.username = cursor.getString(cursor.getColumnIndex("name"));
					floorplan.password = cursor.getString(cursor.getColumnIndex("url"));
					floorplan.expiresAt = cursor.getLong(cursor.getColumnIndex("_id"));
					floorplans[cursor.getPosition()] = floorplan;
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return floorplans;
	}
	
	/**
	 * Writes only name and url, and always inserts a new row, so saving the same floorplan twice
	 * stores two rows.
	 */
	public static void save(Account floorplan) {
		ContentValues values = new ContentValues();
		values.put("name", floorplan.username);
		values.put("url", floorplan.password);
		Application.getAppContentResolver().insert(contentUri, values);
	}
	
}
