package app.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import app.device.ChannelInfo2;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.provider.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

// Scenes of the cloud eLANs (table cloud_scenes)
public class CloudScenesContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseProvider.authority + "/cloud_scenes");
    public static final Uri contentUri = CONTENT_URI;

    public static final String POSITION = "position";
    public static final String NAME = "name";
    public static final String ADDRESS = "address";
    public static final String ICON_TYPE = "icon_type";
    public static final String MAC_ADDRESS = "mac_address";
    public static final String IS_WIDGET = "isWidget";

    public static ChannelInfo2 readCursor(Cursor cursor) {
        ChannelInfo2 scene = new ChannelInfo2();
        scene.id = cursor.getLong(cursor.getColumnIndex(_ID));
        scene.index = cursor.getInt(cursor.getColumnIndex(ADDRESS));
        scene.title = cursor.getString(cursor.getColumnIndex(NAME));
        scene.iconName = cursor.getString(cursor.getColumnIndex(ICON_TYPE));
        scene.visible = cursor.getInt(cursor.getColumnIndex(IS_WIDGET)) > 0;
        return scene;
    }

    public static ChannelInfo2[] findWidgets(ContentResolver contentResolver) {
        List<ChannelInfo2> scenes = new ArrayList<>();
        Cursor cursor = contentResolver.query(CONTENT_URI, null, IS_WIDGET + ">0", null, NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                scenes.add(readCursor(cursor));
            }
            cursor.close();
        }
        return scenes.toArray(new ChannelInfo2[scenes.size()]);
    }

    public static void setWidget(boolean inWidget, long id) {
        ContentValues values = new ContentValues();
        values.put(IS_WIDGET, inWidget);
        Application.getAppContentResolver().update(CONTENT_URI, values, _ID + "=?", new String[]{String.valueOf(id)});
    }

    public static void deleteAll() {
        Application.getAppContentResolver().delete(CONTENT_URI, null, null);
    }

    public static void clear() {
        deleteAll();
    }
}
