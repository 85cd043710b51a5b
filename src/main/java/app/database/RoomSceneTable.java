/*
 * Wraps the provider's room_scenes table, which places scenes in rooms at an x/y position, behind
 * static helpers that each go through the application's content resolver. insert2 writes one
 * ItemRecord's room key, coordinates and scene row id. getAll and createLoader read rows back with
 * extra prefixed columns beyond the table's own, and fromCursor turns each such row into an
 * ItemRecord. The delete helpers clear every row or one room's rows.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import app.device.ItemRecord;

import android.support.v4.content.CursorLoader;

import java.util.ArrayList;
import java.util.List;

public class RoomSceneTable implements BaseColumns {

    public static final Uri roomScenesUri = Uri.parse("content://" + DatabaseProvider.authority + "/room_scenes");

    public static void deleteAll() {
        Application.getAppContentResolver().delete(roomScenesUri, null, null);
    }

    /**
     * Latitude is stored as coordx and longitude as coordy, and fromCursor reads them back the
     * same way, so coordinates keep their order across a round trip; the record's key becomes
     * id_room and its rowId becomes id_scene.
     */
    public static void insert2(ItemRecord itemRecord) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id_room", itemRecord.key);
        contentValues.put("coordx", Double.valueOf(itemRecord.latitude));
        contentValues.put("coordy", Double.valueOf(itemRecord.longitude));
        contentValues.put("id_scene", itemRecord.rowId);
        Application.getAppContentResolver().insert(roomScenesUri, contentValues);
    }

    /**
     * Only rows whose rs.id_room equals roomId are loaded, sorted by s.name; String.valueOf turns
     * a null roomId into the text "null" rather than binding null.
     */
    public static CursorLoader createLoader(Context context, String roomId) {
        String[] projection = new String[] {
                "s.elan_ip",
                "s.server_id",
                "r.name",
                "rs.id_room",
                "rs.id_scene",
                "rs.coordx",
                "rs.coordy"
        };
        return new CursorLoader(context, roomScenesUri, projection,
                "rs.id_room=?", new String[] {String.valueOf(roomId)}, "s.name");
    }

    public static List<ItemRecord> getAll() {
        String[] projection = new String[] {
                "s.elan_ip",
                "s.server_id",
                "r.name",
                "r.elan_type",
                "rs.id_room",
                "rs.id_scene",
                "rs.coordx",
                "rs.coordy"
        };
        Cursor cursor = Application.getAppContentResolver().query(roomScenesUri, projection, null, null, null);

        List<ItemRecord> retval = new ArrayList<>();

        // An exception while reading ends the loop and returns the rows built so far, and the
        // finally block closes the cursor either way.
        try {
            while (cursor.moveToNext()) {
                retval.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return retval;
    }

    /**
     * Columns are looked up by underscore names such as rs_id_room and s_server_id, not the dotted
     * names used in the projections, so the cursor must expose them under those names.
     */
    public static ItemRecord fromCursor(Cursor cursor) {
        ItemRecord retval = new ItemRecord();

        retval.sceneId = cursor.getColumnIndex("_id");
        retval.key = cursor.getString(cursor.getColumnIndex("rs_id_room"));
        retval.title = cursor.getString(cursor.getColumnIndex("r_name"));
        retval.rowId = cursor.getLong(cursor.getColumnIndex("rs_id_scene"));
        retval.latitude = cursor.getDouble(cursor.getColumnIndex("rs_coordx"));
        retval.longitude = cursor.getDouble(cursor.getColumnIndex("rs_coordy"));
        retval.id = cursor.getString(cursor.getColumnIndex("s_server_id"));
        retval.sceneName = cursor.getString(cursor.getColumnIndex("s_elan_ip"));

        return retval;
    }

    /**
     * Filters on the bare id_room column, while createLoader filters on rs.id_room.
     */
    public static void deleteByRoom(String roomId) {
        Application.getAppContentResolver().delete(roomScenesUri, "id_room=?", new String[] {roomId});
    }
}
