package app.database;

import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import android.content.Context;
import android.database.Cursor;

import app.device.DeviceChannel2;

// Loads one channel of a cloud room and reloads it whenever its row changes
public class CloudDeviceLoader extends AsyncTaskLoader<Object> {

    public final Loader.ForceLoadContentObserver observer = new Loader.ForceLoadContentObserver();
    public Cursor cursor;
    public String label;
    public String deviceId;
    public DeviceChannel2 channel;

    public CloudDeviceLoader(Context context, String label, String deviceId) {
        super(context);
        this.label = label;
        this.deviceId = deviceId;
    }

    public void releaseCursor() {
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public DeviceChannel2 z() {
        Cursor oldCursor = cursor;
        cursor = f().getContentResolver().query(ChannelEvents.CONTENT_URI, null,
                ChannelEvents.NAME + "=? AND " + ChannelEvents.SERVER_ID + "=?", new String[] {label, deviceId}, null);
        if (oldCursor != null) {
            oldCursor.close();
        }
        if (cursor == null) {
            return null;
        }
        cursor.registerContentObserver(observer);
        if (cursor.moveToFirst()) {
            return ChannelEvents.readCursor(cursor);
        }
        return null;
    }

    @Override public void b(Object data) {
        if (i()) {
            releaseCursor();
            return;
        }
        channel = (DeviceChannel2) data;
        if (j()) {
            super.b(data);
        }
    }

    @Override public void p() {
        if (channel != null) {
            b(channel);
        }
        if (v() || channel == null) {
            e();
        }
    }

    @Override public void c(Object data) {
        releaseCursor();
    }

    @Override public void o() {
        q();
        releaseCursor();
        channel = null;
    }
}
