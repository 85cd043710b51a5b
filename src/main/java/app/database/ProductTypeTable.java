/*
 * Keeps a list of distinct product type names behind a content provider URI. addName inserts a
 * name only after containsName finds no row for it, deleteExcept drops names missing from a new
 * list, and getAllNames reads the sorted names back.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import java.util.ArrayList;

public class ProductTypeTable implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseProvider.authority + "/productTypes");

    public static void deleteAll() {
        Application.getAppContentResolver().delete(CONTENT_URI, null, null);
    }

    public static void addName(String productType) {
        ContentValues cv = new ContentValues();
        cv.put("name", productType);
        // Skips the insert when the name is already stored, so repeated calls keep one row per
        // name.
        if (!containsName(String.valueOf(productType)))
            Application.getAppContentResolver().insert(CONTENT_URI, cv);
    }

    public static boolean containsName(String name) {
        Cursor cursor = Application.getAppContentResolver().query(CONTENT_URI, new String[]{"name"}, "name=?", new String[]{String.valueOf(name)}, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    // Deletes every product type whose name is not in the given list.
    public static void deleteExcept(ArrayList<String> names) {
        // Names x and y give "name!=? AND name!=?" with arguments {x, y}; an empty list leaves the
        // where string empty.
        int size = names.size();
        String where = "";
        for (int i = 0; i < size; i++) {
            where += "name!=? AND ";
        }
        if (where.contains(" AND "))
            where = where.substring(0, where.lastIndexOf(" AND "));
        Application.getAppContentResolver().delete(CONTENT_URI, where, names.toArray(new String[0]));
    }

    public static String[] getAllNames() {
        Cursor cursor = Application.getAppContentResolver().query(CONTENT_URI, new String[]{"name"}, "name!=?", new String[]{"HeatCoolArea"}, "name ASC");
        // The array is sized from the row count and filled by cursor position, so index i holds
        // the i-th name in ascending order; no rows gives an empty array.
        String[] names = new String[cursor.getCount()];
        try {
            if (cursor.moveToFirst()) {
                do {
                    names[cursor.getPosition()] = cursor.getString(cursor.getColumnIndex("name"));
                } while (cursor.moveToNext());
            }
            return names;
        } finally {
            cursor.close();
        }
    }
}
