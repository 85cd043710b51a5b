/*
 * Maps rows of the room_devices content URI, each linking a room id to a device id with x and y
 * coordinates, to and from LocationItem objects. Reads go through the app content resolver with
 * projections that prefix columns by d., r. and rd., and fromCursor turns each returned row into a
 * LocationItem. Inserts and deletes use the bare column names. The loader methods hand
 * CursorLoaders to callers, while getAll, findByRoomAndDevice and getDeviceUrls query
 * synchronously and close their cursors themselves.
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

import app.device.Device;
import app.device.DeviceChannel;
import app.device.DeviceParameter;
import app.device.LocationItem;

import java.util.ArrayList;
import java.util.List;

public class RoomDeviceTable implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseProvider.authority + "/room_devices");

    public static void deleteByRoomId(String id) {
        // Deletes every row whose id_room equals the given id.
        Application.getAppContentResolver().delete(CONTENT_URI, "id_room=?", new String[]{id});
    }

    public static CursorLoader loaderForRoom(Context ctx, String roomName) {
        // Same columns as getAll minus r.elan_type, so a cursor from this loader can still be
        // passed to fromCursor; rows are sorted by device name.
        String[] proj = new String[]{"d.actions", "d.actionsInfo", "d.address", "d.favourite", "d.name", "d.product_type", "d.elan_ip", "d.server_id", "d.state", "d.oldState", "d.type", "d.primaryActions", "d.secondaryActions", "d.heatingDevices", "d.coolingDevices", "d.holiday_schedule", "d.styleControll", "d.isCloud", "d.elan_mac", "r.name", "rd.id_room", "rd.id_device", "rd.coordx", "rd.coordy"};
        String where = "rd.id_room=?";
        return new CursorLoader(ctx, CONTENT_URI, proj, where, new String[]{String.valueOf(roomName)}, "d.name");
    }

    public static void deleteAll() {
        Application.getAppContentResolver().delete(CONTENT_URI, null, null);
    }

    public static void deleteByCloud(boolean isCloud) {
        List<LocationItem> items = getAll();

        for (LocationItem location : items) {
            // True when the item's cloud flag equals isCloud. Since fromCursor puts rd_id_room
            // into name, each match deletes all rows of that room, and a room with several matches
            // is deleted again with no further effect.
            if (location.cloud && isCloud || !location.cloud && !isCloud) {
                deleteByRoomId(location.name);
            }
        }
    }

    public static List<LocationItem> getAll() {
        String[] proj = new String[]{
                "d.actions", "d.actionsInfo", "d.address", "d.favourite", "d.name", "d.product_type",
                "d.elan_ip", "d.server_id", "d.state", "d.oldState", "d.type",
                "d.primaryActions", "d.secondaryActions", "d.heatingDevices",
                "d.coolingDevices", "d.holiday_schedule", "d.styleControll", "d.isCloud", "d.elan_mac",
                "r.name", "r.elan_type", "rd.id_room", "rd.id_device", "rd.coordx", "rd.coordy"};


        // No selection, so every link row is returned.
        Cursor cursor = Application.getAppContentResolver().query(CONTENT_URI, proj, null, null, null);
        List<LocationItem> items = new ArrayList<>();
        // An exception while reading ends the loop and the rows read so far are still returned;
        // the finally block closes the cursor either way.
        try {
            while (cursor.moveToNext()) {
                items.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return items;
    }

    public static void addDevice(LocationItem location) {
        ContentValues values = new ContentValues();
        // The column mapping mirrors fromCursor: name is the room id, latitude goes to coordx and
        // longitude to coordy.
        values.put("id_room", location.name);
        values.put("coordx", location.latitude);
        values.put("coordy", location.longitude);

        values.put("id_device", location.deviceId);


        Application.getAppContentResolver().insert(CONTENT_URI, values);
    }

    public static String[] getDeviceUrls(String roomName) {
        String[] proj = new String[]{"id_device"};
        Cursor cursor = Application.getAppContentResolver().query(CONTENT_URI, proj, "id_room=?", new String[]{roomName}, null);
        // The array is sized by the row count and filled by cursor position, so urls[i] belongs to
        // row i.
        String[] urls = new String[cursor.getCount()];
        while (cursor.moveToNext()) {
            LocationItem location = new LocationItem();
            location.rowId = cursor.getLong(cursor.getColumnIndex("id_device"));

            // Each row costs a separate DeviceTable lookup by the linked device id.
            Device device = DeviceTable.getById(location.rowId);

            // The URL uses the device's cloudId as host and its deviceNumber as the last segment
            // under /api/devices/.
            urls[cursor.getPosition()] = "http://" + device.cloudId + "/api/devices/" + device.deviceNumber;
        }
        cursor.close();

        return urls;
    }

    public static CursorLoader loaderForRoomCoords(Context context, String roomName2) {
        // Only the columns fromCursorPosition reads, with no sort order.
        String[] proj = new String[]{"d.server_id", "rd.coordx", "rd.coordy", "d.type"};
        String where = "rd.id_room=?";
        return new CursorLoader(context, CONTENT_URI, proj, where, new String[]{String.valueOf(roomName2)}, null);
    }

    public static LocationItem findByRoomAndDevice(String name, long id) {
        LocationItem item = null;
        String[] proj = new String[]{
                "d.actions", "d.actionsInfo", "d.address", "d.favourite", "d.name", "d.product_type",
                "d.elan_ip", "d.server_id", "d.state", "d.oldState", "d.type",
                "d.primaryActions", "d.secondaryActions", "d.heatingDevices", "d.coolingDevices",
                "d.holiday_schedule", "d.styleControll", "d.isCloud", "d.elan_mac",
                "r.name", "r.elan_type", "rd.id_room", "rd.id_device", "rd.coordx", "rd.coordy"};
        // The room name is bound as an argument, while the id is a long concatenated into the
        // clause, so it is always numeric text.
        String where = "rd.id_room=? AND rd.id_device=" + id;

        Cursor cursor = Application.getAppContentResolver().query(CONTENT_URI, proj, where, new String[]{String.valueOf(name)}, null);
        // Returns null when the cursor is null or has no rows; only the first matching row is
        // used.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = fromCursor(cursor);
            }
            cursor.close();
        }
        return item;
    }

    // Columns of the joined query come back aliased as "<table>_<column>".
    public static LocationItem fromCursor(Cursor c) {
        LocationItem location = new LocationItem();


        // The three blobs are deserialized by DeviceTable and cast to the array types the
        // LocationItem fields hold.
        location.actions = (DeviceChannel[]) DeviceTable.deserialize(c.getBlob(c.getColumnIndex("d_actions")));
        location.stateArray = (DeviceParameter[]) DeviceTable.deserialize(c.getBlob(c.getColumnIndex("d_state")));
        location.states = (DeviceParameter[]) DeviceTable.deserialize(c.getBlob(c.getColumnIndex("d_oldState")));
        location.address = c.getString(c.getColumnIndex("d_address"));
        location.label = c.getString(c.getColumnIndex("d_name"));
        location.icon = Device.DeviceIcon.fromLabel(c.getString(c.getColumnIndex("d_type")));
        location.productType = c.getString(c.getColumnIndex("d_product_type"));

        location.primaryActions = c.getString(c.getColumnIndex("d_primaryActions"));
        location.secondaryActions = c.getString(c.getColumnIndex("d_secondaryActions"));
        // rd_id_device is read twice, as an int into deviceId here and as a long into rowId below.
        location.deviceId = c.getInt(c.getColumnIndex("rd_id_device"));
        location.name = c.getString(c.getColumnIndex("rd_id_room"));
        location.label2 = c.getString(c.getColumnIndex("r_name"));
        location.rowId = c.getLong(c.getColumnIndex("rd_id_device"));


        location.latitude = c.getDouble(c.getColumnIndex("rd_coordx"));
        location.longitude = c.getDouble(c.getColumnIndex("rd_coordy"));
        location.deviceNumber = c.getString(c.getColumnIndex("d_server_id"));
        location.cloudId = c.getString(c.getColumnIndex("d_elan_ip"));
        location.secondarySchedule = c.getString(c.getColumnIndex("d_holiday_schedule"));
        location.styleControl = c.getString(c.getColumnIndex("d_styleControll"));
        // Stored as an integer; any positive value counts as cloud.
        location.cloud = c.getInt(c.getColumnIndex("d_isCloud")) > 0;
        location.mac = c.getString(c.getColumnIndex("d_elan_mac"));

        // these columns may be missing from the projection
        try {
            // getColumnIndexOrThrow raises IllegalArgumentException for an absent column; the
            // empty catch leaves the field at its LocationItem default.
            location.coolingDevices = c.getString(c.getColumnIndexOrThrow("d_coolingDevices"));
        } catch (IllegalArgumentException ex) {
        }
        try {
            location.actionsInfo = c.getString(c.getColumnIndexOrThrow("d_actionsInfo"));
        } catch (IllegalArgumentException ex) {
        }
        try {
            location.heatingDevices = c.getString(c.getColumnIndexOrThrow("d_heatingDevices"));
        } catch (IllegalArgumentException ex) {
        }
        return location;
    }

    public static LocationItem fromCursorPosition(Cursor c) {
        // Reads only the four columns loaderForRoomCoords projects, giving position, server id and
        // icon without the blobs or room columns.
        LocationItem location = new LocationItem();
        location.latitude = c.getDouble(c.getColumnIndex("rd_coordx"));
        location.longitude = c.getDouble(c.getColumnIndex("rd_coordy"));
        location.deviceNumber = c.getString(c.getColumnIndex("d_server_id"));
        location.icon = Device.DeviceIcon.fromLabel(c.getString(c.getColumnIndex("d_type")));
        return location;
    }
}
