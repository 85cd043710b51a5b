package app.database;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import app.device.ChannelInfo;
import app.device.Room;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

// Rooms read from the cloud eLANs (table cloud_rooms)
public class CameraStore implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseProvider.authority + "/cloud_rooms");

    public static final String NAME = "name";
    public static final String POSITION = "position";
    public static final String MAC_ADDRESS = "mac_address";
    public static final String TYPE = "type";
    public static final String SERVER_ID = "server_id";

    public static List<ChannelInfo> getAll() {
        List<ChannelInfo> rooms = new ArrayList<>();
        Cursor cursor = Application.getAppContentResolver().query(CONTENT_URI, null, null, null, POSITION + " ASC");
        if (cursor == null) return rooms;
        while (cursor.moveToNext()) {
            rooms.add(fromCursor(cursor));
        }
        cursor.close();
        return rooms;
    }

    public static ChannelInfo getByLabelAndUnit(String label, String mac) {
        Cursor cursor = Application.getAppContentResolver().query(CONTENT_URI, null, NAME + "=? AND " + MAC_ADDRESS + "=?", new String[]{label, mac}, null);
        if (cursor == null) return null;
        try {
            if (cursor.moveToFirst()) {
                return fromCursor(cursor);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    public static ChannelInfo fromCursor(Cursor cursor) {
        ChannelInfo room = new ChannelInfo();
        room.label = cursor.getString(cursor.getColumnIndex(NAME));
        room.value = cursor.getString(cursor.getColumnIndex(SERVER_ID));
        room.unit = cursor.getString(cursor.getColumnIndex(MAC_ADDRESS));
        room.index = cursor.getInt(cursor.getColumnIndex(POSITION));
        String type = cursor.getString(cursor.getColumnIndex(TYPE));
        if (type != null) room.valueType = Room.RoomType.fromNameOrLabel(type);
        return room;
    }

    public static void deleteByMac(String mac) {
        Application.getAppContentResolver().delete(CONTENT_URI, MAC_ADDRESS + "=?", new String[]{mac});
    }

    public static void deleteAll() {
        Application.getAppContentResolver().delete(CONTENT_URI, null, null);
    }

    public static void clear() {
        deleteAll();
    }
}
