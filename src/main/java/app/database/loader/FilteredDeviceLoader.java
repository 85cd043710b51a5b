/*
 * Loads device rows whose product type is outside an excluded set and wraps them in
 * FilteredCursor. The wrapper hides rows that fail isVisible and numbers the rest from zero. The
 * cursor field holds the result last stored by b, and a replaced result is closed only after the
 * new one is stored. The observer registered in z lets data changes reach the loader.
 */
package app.database.loader;

import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.SparseIntArray;

import app.device.Device;
import app.device.DeviceChannel;
import app.database.DeviceTable;

public class FilteredDeviceLoader extends AsyncTaskLoader<FilteredDeviceLoader.FilteredCursor> {

    public final Loader.ForceLoadContentObserver observer = new Loader.ForceLoadContentObserver();
    public FilteredCursor cursor;

    public FilteredDeviceLoader(Context context) {
        super(context);
    }

    public final void closeCursor() {
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override public void b(FilteredCursor data) {
        if (i()) {
            // An async query came in while the loader is stopped
            data.close();
            return;
        }

        // The new cursor is stored before the old one is closed. The close is skipped when the
        // same cursor comes in again, as happens when p passes the cached cursor back to b.
        FilteredCursor oldCursor = cursor;
        cursor = data;

        if (j()) {
            super.b(data);
        }

        if (oldCursor != null && oldCursor != data) {
            oldCursor.close();
        }
    }

    @Override public void o() {
        // Ensure the loader is stopped
        q();

        // Forgetting the cursor means a later p() finds nothing cached and calls e().
        if (cursor != null) {
            closeCursor();
        }
        cursor = null;
    }

    @Override public void p() {
        if (cursor != null) {
            b(cursor);
        }
        if (v() || cursor == null) {
            e();
        }
    }

    @Override public void c(FilteredCursor cursor) {
        if (cursor != null) cursor.close();
    }

    @Override
    public FilteredCursor z() {
        // "IR" is bound as the argument, while the other excluded product types are literals in
        // the selection.
        Cursor cursor = f().getContentResolver().query(DeviceTable.contentUri,
                null,
                "product_type!=? AND " +
                        "product_type!='RFSTI-11B' AND " +
                        "product_type!='RFSTI-11G' AND " +
                        "product_type!='7' AND " +
                        "product_type!='8' AND " +
                        "product_type!='9' AND " +
                        "product_type!='10' AND " +
                        "product_type!='12'",
                new String[] {"IR"},
                "name ASC");

        FilteredCursor filteredCursor = new FilteredCursor(cursor);

        // Register the observer
        filteredCursor.registerContentObserver(observer);

        return filteredCursor;
    }

    public static class FilteredCursor extends CursorWrapper {

        public SparseIntArray visiblePositions;

        /**
         * Scans every row once, mapping each visible index to its row in the wrapped cursor.
         * Example: four rows where only rows 1 and 3 pass isVisible give {0→1, 1→3}, so getCount
         * is 2 and visible position 1 reads row 3.
         */
        public FilteredCursor(Cursor cursor) {
            super(cursor);

            int count = cursor.getCount();
            visiblePositions = new SparseIntArray();
            int index = 0;
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                Device device = DeviceTable.fromCursor(cursor);
                if (isVisible(device)) {
                    visiblePositions.put(index, i);
                    index++;
                }
            }
            cursor.moveToFirst();
        }

        /**
         * A device is visible only when it has at least one action, lacks at least one of the two
         * open-window settings, and is not locked. Example: an unlocked device with both
         * openWindowOffTime and openWindowSensitivity is hidden.
         */
        public final boolean isVisible(Device device) {
            DeviceChannel[] actions;
            boolean hasOpenWindow = false;
            boolean visible = false;

            actions = device.actions;
            if (actions != null && actions.length > 0) {
                hasOpenWindow = device.findActionByKey(DeviceChannel.ChannelAction.openWindowOffTime) != null
                        && device.findActionByKey(DeviceChannel.ChannelAction.openWindowSensitivity) != null;
                if (!hasOpenWindow) {
                    visible = true;
                }
            }
            visible = visible && !device.isLocked();

            return visible;
        }

        @Override
        public int getCount() {
            return visiblePositions.size();
        }

        @Override
        public int getPosition() {
            // This is a reverse lookup by linear search over the map values. When the wrapped
            // cursor sits on a hidden row or before the first row, -1 is returned, so moveToNext
            // then goes to visible position 0.
            int index = visiblePositions.indexOfValue(super.getPosition());
            if (index < 0) {
                return -1;
            }
            return visiblePositions.keyAt(index);
        }

        /**
         * Every relative move goes through moveToPosition, so it stays in visible-index space.
         */
        @Override
        public boolean move(int offset) {
            return moveToPosition(getPosition() + offset);
        }

        @Override
        public boolean moveToFirst() {
            return moveToPosition(0);
        }

        @Override
        public boolean moveToLast() {
            return moveToPosition(getCount() - 1);
        }

        @Override
        public boolean moveToNext() {
            return moveToPosition(getPosition() + 1);
        }

        @Override
        public boolean moveToPosition(int position) {
            // An out-of-range position returns false and leaves the wrapped cursor where it was. A
            // plain cursor would instead move before the first or after the last row.
            if (position >= getCount() || position < 0) {
                return false;
            }
            return super.moveToPosition(visiblePositions.get(position));
        }

        @Override
        public boolean moveToPrevious() {
            return moveToPosition(getPosition() - 1);
        }
    }
}
