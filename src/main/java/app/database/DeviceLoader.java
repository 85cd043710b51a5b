package app.database;

import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import android.content.Context;
import android.database.Cursor;

import app.device.Device;

// Loads one device of the device table and reloads it whenever its row changes
public class DeviceLoader extends AsyncTaskLoader<Object> {

    public final Loader.ForceLoadContentObserver observer = new Loader.ForceLoadContentObserver();
    public Cursor cursor;
    public String serverId;
    public Device device;

    public DeviceLoader(Context context, String serverId) {
        super(context);
        this.serverId = serverId;
    }

    public String[] getProjection() {
        return null;
    }

    public void releaseCursor() {
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public Device z() {
        Cursor oldCursor = cursor;
        cursor = f().getContentResolver().query(DeviceTable.contentUri, getProjection(),
                DeviceTable.COLUMN_SERVER_ID + "=?", new String[] {serverId}, null);
        if (oldCursor != null) {
            oldCursor.close();
        }
        if (cursor == null) {
            return null;
        }
        cursor.registerContentObserver(observer);
        if (cursor.moveToFirst()) {
            return DeviceTable.fromCursor(cursor);
        }
        return null;
    }

    @Override public void b(Object data) {
        if (i()) {
            releaseCursor();
            return;
        }
        device = (Device) data;
        if (j()) {
            super.b(data);
        }
    }

    @Override public void p() {
        if (device != null) {
            b(device);
        }
        if (v() || device == null) {
            e();
        }
    }

    @Override public void c(Object data) {
        releaseCursor();
    }

    @Override public void o() {
        q();
        releaseCursor();
        device = null;
    }
}
