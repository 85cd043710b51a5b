package app.database;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import app.device.DeviceChannel2;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

// The eLANs known through the cloud (table cloud_devices)
public class ChannelConfig implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseProvider.authority + "/cloud_devices");

    public static final String MAC_ADDRESS = "mac_address";
    public static final String IS_SELECTED = "isSelected";

    // whether the cloud eLAN with this MAC address is selected
    public static boolean isSupported(String mac) {
        Cursor cursor = Application.getAppContentResolver().query(CONTENT_URI, new String[]{MAC_ADDRESS}, MAC_ADDRESS + "=? AND " + IS_SELECTED + ">0", new String[]{mac}, null);
        if (cursor == null) return false;
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    // whether the app knows how to show a channel of this type
    public static boolean isSupportedType(DeviceChannel2.DeviceType type) {
        return type != null && type != DeviceChannel2.DeviceType.notDefined;
    }

    public static void deleteByMac(String mac) {
        Application.getAppContentResolver().delete(CONTENT_URI, MAC_ADDRESS + "=?", new String[]{mac});
    }
}
