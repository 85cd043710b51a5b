/*
 * Stores rooms behind a content provider URI and maps rows to Room objects and back. save is an
 * upsert keyed on server_id through existsByServerId, and each method returning Room objects
 * builds them with fromCursor, which treats the Elan IP, Elan type, Elan MAC and JSON columns as
 * optional. getAll and listFromCursor also hide cloud rooms unless ElanDao reports their cloud as
 * selected. The delete methods prune rows by server id, Elan IP, Elan MAC, cloud flag, a keep-list
 * or all at once.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import app.device.Room;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomTable implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseProvider.authority + "/rooms");

    public static void deleteByServerId(String serverId) {
        Application.getAppContentResolver().delete(CONTENT_URI, "server_id=?", new String[]{serverId});
    }

    public static void deleteByElanIp(String elanIp) {
        Application.getAppContentResolver().delete(CONTENT_URI, "elanIp=?", new String[]{elanIp});
    }

    public static void deleteByElanMac(String elanMac) {
        // Only cloud rows (isCloud=1) with this MAC are removed; local rooms with the same value
        // stay.
        Application.getAppContentResolver().delete(CONTENT_URI, "elan_mac=? AND isCloud=1", new String[]{elanMac});
    }

    public static boolean existsByServerId(String serverId) {
        Cursor cursor = Application.getAppContentResolver().query(CONTENT_URI, new String[]{"server_id"}, "server_id=?", new String[]{String.valueOf(serverId)}, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Walks all matches and keeps the last one, so null means no room has that server id.
     */
    public static Room getByServerId(String serverId) {
        Room room = null;
        String[] proj = new String[]{"_id", "name", "server_id", "floorplan", "type", "floorplan", "temp_source", "elanIp", "elan_type", "isCloud", "elan_mac", "jsonInfo"};
        Cursor cursor = Application.getAppContentResolver().query(CONTENT_URI, proj, "server_id=?", new String[]{serverId}, null);
        while (cursor.moveToNext()) {
            room = fromCursor(cursor);
        }
        cursor.close();
        return room;
    }

    /**
     * As with getByServerId, the last row whose name matches wins, or null when none does.
     */
    public static Room getByName(String name2) {
        Room room = null;
        String[] proj = new String[]{"_id", "name", "server_id", "floorplan", "type", "floorplan", "temp_source", "elanIp", "elan_type", "isCloud", "elan_mac", "jsonInfo"};
        Cursor cursor = Application.getAppContentResolver().query(CONTENT_URI, proj, "name=?", new String[]{name2}, null);
        while (cursor.moveToNext()) {
            room = fromCursor(cursor);
        }
        cursor.close();
        return room;
    }


    public static List<Room> getByElanIp(String elanIp) {
        List<Room> rooms = new ArrayList<>();
        String[] proj = new String[]{"_id", "name", "server_id", "floorplan", "type", "floorplan", "temp_source", "elanIp", "elan_type", "isCloud", "elan_mac", "jsonInfo"};
        Cursor cursor = Application.getAppContentResolver().query(CONTENT_URI, proj, "elanIp=?", new String[]{elanIp}, "name ASC");
        while (cursor.moveToNext()) {
            rooms.add(fromCursor(cursor));
        }
        cursor.close();
        return rooms;
    }

    public static void deleteAll() {
        Application.getAppContentResolver().delete(CONTENT_URI, null, null);
    }

    /**
     * Loader over all rooms sorted by name, with the same columns fromCursor reads.
     */
    public static CursorLoader loaderForRooms(Context context) {
        String[] proj = new String[]{"_id", "name", "server_id", "floorplan", "type", "floorplan", "temp_source", "elanIp", "elan_type", "isCloud", "elan_mac", "jsonInfo"};
        return new CursorLoader(context, CONTENT_URI, proj, null, null, "name ASC");
    }

    /**
     * Selects count(*) as the only column, so the single result row holds the total number of
     * rooms in column 0.
     */
    public static int count3() {
        Cursor cursor = Application.getAppContentResolver().query(CONTENT_URI, new String[]{"count(*) AS count"}, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }

    }

    public static void deleteByCloud(boolean cloud) {
        Application.getAppContentResolver().delete(CONTENT_URI, CommonUtils.cloudFilter(cloud), null);
    }

    /**
     * Points the room with this server id at a temperature source id; fromCursor reads it back as
     * roomId.
     */
    public static void updateTempSource(long tempId, String serverId) {
        ContentValues values = new ContentValues();
        values.put("temp_source", tempId);
        Application.getAppContentResolver().update(CONTENT_URI, values, "server_id=?", new String[]{serverId});
    }

    // Cloud rooms are only listed when their cloud is selected.
    public static List<Room> getAll() {
        List<Room> rooms = new ArrayList<>();
        // The cloud flag comes from isCloud into isCreated, and ElanDao is asked with the elan_mac
        // value held in floorId.
        String[] proj = new String[]{"_id", "name", "server_id", "floorplan", "type", "floorplan", "temp_source", "elanIp", "elan_type", "isCloud", "elan_mac", "jsonInfo"};
        Cursor cursor = Application.getAppContentResolver().query(CONTENT_URI, proj, null, null, "name ASC");
        while (cursor.moveToNext()) {
            Room room = fromCursor(cursor);
            if (room.isCreated) {
                if (ElanDao.hasSelectedCloud(room.floorId)) {
                    rooms.add(room);
                }
            } else {
                rooms.add(room);
            }
        }
        cursor.close();
        return rooms;
    }


    public static void save(Room room) {
        ContentValues values = new ContentValues();
        values.put("name", room.label);
        values.put("server_id", room.key);
        values.put("type", room.type.getDisplayName());
        values.put("floorplan", room.imageUrl);
        // temp_source is reset to 0 on every save, so re-saving an existing room clears what
        // updateTempSource set.
        values.put("temp_source", 0);
        values.put("elanIp", room.houseId);
        // isCloud is stored from the boolean isCreated; fromCursor reads back any value above zero
        // as true.
        values.put("isCloud", room.isCreated);
        // Optional fields are written only when set, so an update leaves those columns out of the
        // values.
        if (room.protocol != null) values.put("elan_type", room.protocol);
        if (room.floorId != null) values.put("elan_mac", room.floorId);
        if (room.json != null) values.put("jsonInfo", room.json);

        if (!existsByServerId(room.key))
            Application.getAppContentResolver().insert(CONTENT_URI, values);
        else
            Application.getAppContentResolver().update(CONTENT_URI, values, "server_id=?", new String[]{String.valueOf(room.key)});
    }

    public static List<Room> getByCloud(boolean isCloud) {
        List<Room> rooms = new ArrayList<>();
        // The cloud flag goes straight into the where clause as 1 or 0; an exception while reading
        // is printed and the rooms read so far are returned.
        Cursor cursor = Application.getAppContentResolver().query(CONTENT_URI, null, "isCloud=" + (isCloud ? "1" : "0"), null, null);
        try {
            while (cursor.moveToNext()) {
                rooms.add(fromCursor(cursor));
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rooms;
    }

    public static Room fromCursor(Cursor cursor) {
        Room room = new Room();
        room.label = cursor.getString(cursor.getColumnIndex("name"));
        room.key = cursor.getString(cursor.getColumnIndex("server_id"));
        room.type = Room.RoomType.fromNameOrLabel(cursor.getString(cursor.getColumnIndex("type")));
        room.imageUrl = cursor.getString(cursor.getColumnIndex("floorplan"));
        // roomId is filled from temp_source and isCreated from isCloud; the six columns read
        // before the optional checks must be present in the cursor.
        room.roomId = cursor.getLong(cursor.getColumnIndex("temp_source"));
        room.isCreated = cursor.getInt(cursor.getColumnIndex("isCloud")) > 0;

        // These four columns are only read when the cursor has them, so narrower projections leave
        // the fields unset.
        if (cursor.getColumnIndex("elanIp") != -1)
            room.houseId = cursor.getString(cursor.getColumnIndex("elanIp"));

        if (cursor.getColumnIndex("elan_type") != -1)
            room.protocol = cursor.getString(cursor.getColumnIndex("elan_type"));

        if (cursor.getColumnIndex("elan_mac") != -1)
            room.floorId = cursor.getString(cursor.getColumnIndex("elan_mac"));

        if (cursor.getColumnIndex("jsonInfo") != -1) {
            room.json = cursor.getString(cursor.getColumnIndex("jsonInfo"));
        }

        return room;
    }

    public static CursorLoader loaderForNonIr(Context ctx) {
        String[] proj = new String[]{"_id", "name", "server_id", "floorplan", "type", "floorplan", "temp_source", "elanIp", "elan_type", "isCloud", "elan_mac", "jsonInfo"};
        // Drops rows whose elan_type is ir; rows with a NULL elan_type are dropped too, since NULL
        // != 'ir' is not true in SQL.
        return new CursorLoader(ctx, CONTENT_URI, proj, "elan_type!=?", new String[]{"ir"}, "name ASC");
    }

    /**
     * Takes ownership of the cursor: it is closed in finally even after an error, so callers must
     * not reuse it; the same cloud filter as getAll applies.
     */
    public static List<Room> listFromCursor(Cursor cursor) {
        List<Room> rooms = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Room room = fromCursor(cursor);
                if (room.isCreated) {
                    if (ElanDao.hasSelectedCloud(room.floorId)) {
                        rooms.add(room);
                    }
                } else {
                    rooms.add(room);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return rooms;
    }

    // Deletes every room whose server id is not in the given list.
    public static void deleteExcept(ArrayList<String> roomServerIds) {
        // Copies ids into an array while building one server_id!=? term each; e.g. ids 5 and 9
        // give "server_id!=? AND server_id!=?" with arguments {5, 9}.
        int size = roomServerIds.size();
        String[] arr = new String[size];
        String where = "";
        for (int i = 0; i < size; i++) {
            where += "server_id!=? AND ";
            arr[i] = roomServerIds.get(i);
        }
        if (where.contains(" AND "))
            where = where.substring(0, where.lastIndexOf(" AND "));
        Application.getAppContentResolver().delete(CONTENT_URI, where, arr);
    }
}
