/*
 * Keeps a single-column list of device type names behind the deviceTypes content URI. It adds
 * names without duplicates, prunes names missing from a given list, and reads all names back as an
 * array.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import java.util.ArrayList;

public class DeviceTypeTable implements BaseColumns {

	private static final String nameColumn = "name";

	public static final Uri contentUri = Uri.parse("content://" + DatabaseProvider.authority + "/deviceTypes");

	public static void deleteAll() {
		Application.getAppContentResolver().delete(contentUri, null, null);
	}

	/**
	 * Inserts only when nameExists finds no row with this name, so repeated calls leave a single
	 * row.
	 */
	public static void addName(String name) {
		ContentValues values = new ContentValues();
		values.put(nameColumn, name);
		if (!nameExists(String.valueOf(name))) {
			Application.getAppContentResolver().insert(contentUri, values);
		}
	}

	public static boolean nameExists(String name) {
		Cursor cursor = Application.getAppContentResolver().query(contentUri, new String[] { nameColumn },
				nameColumn + "=?", new String[] { String.valueOf(name) }, null);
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
	 * With names [x, y], the selection becomes "name!=? AND name!=?", which deletes every row
	 * whose name is neither x nor y.
	 */
	public static void deleteNamesExcept(ArrayList<String> names) {
		String selection = "";
		for (int i = 0; i < names.size(); i++)
			selection += nameColumn + "!=? AND ";
		if (selection.contains(" AND "))
			selection = selection.substring(0, selection.lastIndexOf(" AND "));
		Application.getAppContentResolver().delete(contentUri, selection, names.toArray(new String[0]));
	}

	public static String[] getAllNames() {
		Cursor cursor = Application.getAppContentResolver().query(contentUri, new String[] { nameColumn }, null, null, null);
		// The array is sized from getCount, and each name goes to the cursor's row position, so
		// the array follows provider order.
		String[] devices = new String[cursor.getCount()];
		try {
			if (cursor.moveToFirst()) {
				do {
					devices[cursor.getPosition()] = cursor.getString(cursor.getColumnIndex(nameColumn));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return devices;
	}
}
