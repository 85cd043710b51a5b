/*
 * Provides static helpers over a content-provider table of scene type names: check for a name,
 * insert it once, read all names, and delete every name not in a given list. Each helper goes
 * through the application's content resolver.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import java.util.ArrayList;

public class SceneTypeTable implements BaseColumns {

	public static final Uri uri = Uri.parse("content://" + DatabaseProvider.authority + "/sceneTypes");

	public static boolean existsByName(String str) {
		Cursor query = Application.getAppContentResolver().query(uri, new String[]{"name"}, "name=?", new String[]{String.valueOf(str)}, null);
		try {
			return query.moveToFirst();
		} finally {
			query.close();
		}
	}

	public static void insertIfAbsent(String str) {
		ContentValues values = new ContentValues();
		values.put("name", str);
		// Skips the insert when a row with this name already exists.
		if (!existsByName(String.valueOf(str))) {
			Application.getAppContentResolver().insert(uri, values);
		}
	}

	public static String[] getNames() {
		Cursor query = Application.getAppContentResolver().query(uri, new String[]{"name"}, null, null, null);
		// The array is sized from the cursor's row count and filled by cursor position, so it
		// follows the provider's default order; no sort order is requested.
		String[] strArr = new String[query.getCount()];
		try {
			if (query.moveToFirst()) {
				do {
					strArr[query.getPosition()] = query.getString(query.getColumnIndex("name"));
				} while (query.moveToNext());
			}
		} finally {
			query.close();
		}
		return strArr;
	}

	public static void deleteExcept(ArrayList<String> arrayList) {
		String str = "";
		for (String str2 : arrayList) {
			// Adds one placeholder clause per kept name. For ["a","b"] this builds "name!=? AND
			// name!=? AND ", and the trim below turns it into "name!=? AND name!=?", which matches
			// the two selection arguments.
			str = str + "name!=? AND ";
		}
		if (str.contains(" AND ")) {
			str = str.substring(0, str.lastIndexOf(" AND "));
		}
		Application.getAppContentResolver().delete(uri, str, (String[]) arrayList.toArray(new String[0]));
	}
}
