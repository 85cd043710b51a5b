package app.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import app.device.Device;
import app.device.DeviceChannel2;
import app.device.DeviceState;
import app.device.FunctionValue;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

// Channels of the devices in the cloud rooms (table cloud_room_devices)
public class ChannelEvents implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseProvider.authority + "/cloud_room_devices");
    public static final Uri contentUri = CONTENT_URI;

    public static final String POSITION = "position";
    public static final String NAME = "name";
    public static final String ROOM_NAME = "room_name";
    public static final String MAC_ADDRESS = "mac_address";
    public static final String TYPE = "type";
    public static final String ICON_TYPE = "icon_type";
    public static final String STATES = "states";
    public static final String OLD_STATES = "old_states";
    public static final String ADDRESSES = "addresses";
    public static final String READ_ONLY = "read_only";
    public static final String IS_WIDGET = "isWidget";
    public static final String SERVER_ID = "server_id";

    public static DeviceChannel2 readCursor(Cursor cursor) {
        DeviceChannel2 channel = new DeviceChannel2();
        channel.id = cursor.getLong(cursor.getColumnIndex(_ID));
        channel.index = cursor.getInt(cursor.getColumnIndex(POSITION));
        channel.label = cursor.getString(cursor.getColumnIndex(NAME));
        channel.serialNumber = cursor.getString(cursor.getColumnIndex(ROOM_NAME));
        channel.address = cursor.getString(cursor.getColumnIndex(MAC_ADDRESS));
        channel.type = DeviceChannel2.DeviceType.fromLabel(cursor.getString(cursor.getColumnIndex(TYPE)));
        channel.config = Device.DeviceIcon.fromLabel(cursor.getString(cursor.getColumnIndex(ICON_TYPE)));
        channel.writeDataPoints = (DeviceState[]) DeviceTable.deserialize(cursor.getBlob(cursor.getColumnIndex(STATES)));
        channel.readDataPoints = (DeviceState[]) DeviceTable.deserialize(cursor.getBlob(cursor.getColumnIndex(OLD_STATES)));
        channel.valueFields = (FunctionValue[]) DeviceTable.deserialize(cursor.getBlob(cursor.getColumnIndex(ADDRESSES)));
        channel.disabled = cursor.getInt(cursor.getColumnIndex(READ_ONLY)) > 0;
        channel.inWidget = cursor.getInt(cursor.getColumnIndex(IS_WIDGET)) > 0;
        channel.deviceId = cursor.getString(cursor.getColumnIndex(SERVER_ID));
        return channel;
    }

    public static List<DeviceChannel2> getAll() {
        return query(null, null);
    }

    public static List<DeviceChannel2> getChannels() {
        return getAll();
    }

    // the channel of the eLAN with this MAC address and this device id
    public static DeviceChannel2 findChannel(String mac, String deviceId) {
        List<DeviceChannel2> channels = query(MAC_ADDRESS + "=? AND " + SERVER_ID + "=?", new String[]{mac, deviceId});
        return channels.isEmpty() ? null : channels.get(0);
    }

    public static DeviceChannel2 getChannel(String mac, String deviceId) {
        return findChannel(mac, deviceId);
    }

    public static DeviceChannel2[] findWidgets(ContentResolver contentResolver) {
        List<DeviceChannel2> channels = new ArrayList<>();
        Cursor cursor = contentResolver.query(CONTENT_URI, null, IS_WIDGET + ">0", null, NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                channels.add(readCursor(cursor));
            }
            cursor.close();
        }
        return channels.toArray(new DeviceChannel2[channels.size()]);
    }

    public static void setWidget(boolean inWidget, long id) {
        ContentValues values = new ContentValues();
        values.put(IS_WIDGET, inWidget);
        Application.getAppContentResolver().update(CONTENT_URI, values, _ID + "=?", new String[]{String.valueOf(id)});
    }

    // keeps the states the channel had before it was switched off, so the last level can be restored
    public static void notifyChanged(DeviceChannel2 channel) {
        ContentValues values = new ContentValues();
        values.put(OLD_STATES, DeviceTable.serialize(channel.writeDataPoints));
        Application.getAppContentResolver().update(CONTENT_URI, values, SERVER_ID + "=?", new String[]{channel.deviceId});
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

    public static List<DeviceChannel2> query(String selection, String[] selectionArgs) {
        List<DeviceChannel2> channels = new ArrayList<>();
        Cursor cursor = Application.getAppContentResolver().query(CONTENT_URI, null, selection, selectionArgs, POSITION + " ASC");
        if (cursor == null) return channels;
        while (cursor.moveToNext()) {
            channels.add(readCursor(cursor));
        }
        cursor.close();
        return channels;
    }
}
