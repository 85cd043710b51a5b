/*
 * Stores named boolean settings as rows in a content-provider table, using a name column and a
 * bool_value column, through the application's content resolver.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

public class SettingsTable implements BaseColumns {

	public static final Uri uri = Uri.parse("content://" + DatabaseProvider.authority + "/settings_helper");


	/**
	 * Works as an upsert: it updates the row when the name is already present and inserts one
	 * otherwise. Each name therefore keeps a single row as long as all writes come through this
	 * method.
	 */
	public static void setBool(String str, Boolean bool) {
		ContentValues values = new ContentValues();
		values.put("name", str);
		values.put("bool_value", bool);
		if (existsByName(str)) {
			Application.getAppContentResolver().update(uri, values, "name =?", new String[]{str});
		} else {
			Application.getAppContentResolver().insert(uri, values);
		}
	}

	public static Boolean getBool(String str) {
		Cursor query = Application.getAppContentResolver().query(uri, new String[]{"name", "bool_value"}, "name=?", new String[]{String.valueOf(str)}, null);
		boolean z = false;
		if (query != null) {
			// The result is false when the cursor is null, when no row matches, or when the stored
			// value is 0 or less. Any positive stored integer reads as true.
			if (query.moveToFirst() && query.getInt(query.getColumnIndex("bool_value")) > 0) {
				z = true;
			}
			query.close();
		}
		return Boolean.valueOf(z);
	}

	public static boolean existsByName(String str) {
		boolean z = false;
		Cursor query = Application.getAppContentResolver().query(uri, new String[]{"name"}, "name=?", new String[]{String.valueOf(str)}, null);
		if (query != null) {
			z = query.moveToFirst();
			query.close();
		}
		return z;
	}
}
