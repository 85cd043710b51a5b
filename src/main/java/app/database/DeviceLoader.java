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

    public synchronized void releaseCursor() {
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public Device z() {
        Cursor newCursor = f().getContentResolver().query(DeviceTable.contentUri, getProjection(),
                DeviceTable.COLUMN_SERVER_ID + "=?", new String[] {serverId}, null);
        Device retval = null;
        if (newCursor != null) {
            newCursor.registerContentObserver(observer);
            if (newCursor.moveToFirst()) {
                retval = DeviceTable.fromCursor(newCursor);
            }
        }
        synchronized (this) {
            if (cursor != null) {
                cursor.close();
            }
            cursor = newCursor;
        }
        return retval;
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
