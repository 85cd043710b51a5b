/*
 * Keeps unique room-type names in the provider's roomTypes table. add inserts a name only after
 * exists finds no row with it, deleteExcept removes the names outside a given list, and
 * getAllNames returns the stored names as an array in cursor order.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import java.util.ArrayList;

public class RoomTypeTable {

    public static final Uri roomTypesUri = Uri.parse("content://" + DatabaseProvider.authority + "/roomTypes");

    /**
     * True when at least one row has exactly this name; the finally block closes the cursor even
     * though the return happens inside the try.
     */
    public static boolean exists(String name) {
        Cursor cursor = Application.getAppContentResolver().query(roomTypesUri,
                new String[]{"name"},
                "name=?",
                new String[]{String.valueOf(name)}, null);

        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public static void deleteAll() {
        Application.getAppContentResolver().delete(roomTypesUri, null, null);
    }

    /**
     * Builds one "name!=?" clause per name, joined by AND, with the names bound in list order; for
     * ["Kitchen","Hall"] the loop gives "name!=? AND name!=? AND ", and cutting the last " AND "
     * leaves "name!=? AND name!=?". With an empty list the selection stays empty and no arguments
     * are bound.
     */
    public static void deleteExcept(ArrayList<String> names) {
        String selection = "";
        for (String name : names) {
            selection += "name!=? AND ";
        }

        if (selection.contains(" AND ")) {
            selection = selection.substring(0, selection.lastIndexOf(" AND "));
        }

        Application.getAppContentResolver().delete(roomTypesUri,
                selection, names.toArray(new String[0]));
    }

    /**
     * A name already present is not inserted again, so repeated adds store it once.
     */
    public static void add(String name) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);

        if (!exists(String.valueOf(name))) {
            Application.getAppContentResolver().insert(roomTypesUri, contentValues);
        }
    }

    public static String[] getAllNames() {
        Cursor cursor = Application.getAppContentResolver().query(roomTypesUri,
                new String[]{"name"},
                null, null, null);

        // The array is sized from the row count before reading, and each name is written at its
        // cursor position, so index i holds row i.
        String[] retval = new String[cursor.getCount()];

        try {
            if (cursor.moveToFirst()) {
                do {
                    retval[cursor.getPosition()] = cursor.getString(cursor.getColumnIndex("name"));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return retval;
    }
}
