/*
 * Builds, off the main thread, the list of devices whose cloud id contains the filter, that offer
 * at least one of three named actions, and that are neither listed in the heat-source table nor
 * linked as a heating or cooling device of another sensor. loadInBackground opens three cursors
 * and turns the heat-source and sensor cursors into two exclusion sets. It then walks the device
 * cursor against those sets. Results are cached in results and passed on through deliverResult.
 * The reading flag keeps releaseCursors from closing cursors while they are being iterated.
 */
package app.database.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.util.Log;

import app.device.Device;
import app.database.DeviceTable;
import app.database.HeatSourceTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveDeviceLoader extends AsyncTaskLoader<List<Device>> {

    public Cursor deviceCursor;
    public Cursor groupCursor;
    public Cursor sensorCursor;
    public String filter;

    public HashSet<String> excludedGroupIds;
    public HashSet<String> excludedSensorIds;

    public String serverId;
    public boolean reading = false;

    public List<Device> results;

    public final Loader.ForceLoadContentObserver observer = new Loader.ForceLoadContentObserver();

    public ActiveDeviceLoader(Context context, String serverId, String filter) {
        super(context);

        this.serverId = serverId;
        this.filter = filter;
    }

    /**
     * Collects the "id" of every object in the heatingDevices and coolingDevices JSON arrays
     * (columns 0 and 1) of each sensor row. A parse error drops only the rest of that one array,
     * and ids already added stay. Example: a heating value of [{"id":"4"},{"id":"7"}] with an
     * empty cooling array gives {4, 7}.
     */
    public final HashSet<String> readSensorIds() {
        String heatingDevices;
        String coolingDevices;
        HashSet<String> retval = new HashSet<>();

        if (sensorCursor.moveToFirst()) {
            do {
                heatingDevices = sensorCursor.getString(0);
                coolingDevices = sensorCursor.getString(1);
                String serverId;

                try {
                    JSONArray array = new JSONArray(heatingDevices);
                    int count = array.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        serverId = obj.getString("id");

                        retval.add(serverId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONArray array = new JSONArray(coolingDevices);
                    int count = array.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        serverId = obj.getString("id");

                        retval.add(serverId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } while (sensorCursor.moveToNext());
        }

        return retval;
    }

    /**
     * Reads column 0, the heat-source device column, of every row. Duplicates collapse in the set,
     * and an empty cursor gives an empty set.
     */
    public final HashSet<String> readGroupIds() {
        HashSet<String> retval = new HashSet<>();
        String id;

        if (groupCursor.moveToFirst()) {
            do {
                id = groupCursor.getString(0);
                retval.add(id);
            } while (groupCursor.moveToNext());
        }

        return retval;
    }

    /**
     * Does nothing while reading is set, so a release arriving during a read loop cannot close the
     * cursor being walked. sensorCursor is not handled here because loadInBackground closes it
     * itself.
     */
    public final void releaseCursors() {
        if (!reading) {
            if (deviceCursor != null) {
                deviceCursor.close();
            }

            if (groupCursor != null) {
                groupCursor.close();
            }

            if (excludedGroupIds != null) {
                excludedGroupIds.clear();
            }
            excludedGroupIds = null;
        }
    }

    @Override
    public void onReset() {
        onStopLoading();

        if (results != null) {
            releaseCursors();
        }

        // Clearing the cache makes the next onStartLoading force a fresh load.
        results = null;
    }

    @Override
    public void onStartLoading() {
        if (results != null) {
            deliverResult(results);
        }

        // Cached data is delivered first so the caller gets it at once. A reload still runs when
        // the observer has flagged changed content or nothing is cached yet.
        if (takeContentChanged() || results == null) {
            forceLoad();
        }
    }

    @Override
    public List<Device> loadInBackground() {
        List<Device> retval = new ArrayList<>();
        Device device;

        // serverId is bound as a selection argument in the sensor query, so null is replaced by an
        // empty string.
        if (serverId == null) {
            serverId = "";
        }

        String[] projection = new String[] {
                "name",
                "type",
                "server_id",
                "product_type",
                "address",
                "state",
                "actions",
                "_id",
                "oldState",
                "elan_ip"
        };

        // Closes the cursors left from a previous load before the fields are overwritten.
        releaseCursors();

        // The row whose server_id equals serverId is left out, so that device's own linked lists
        // exclude nothing.
        sensorCursor = getContext().getContentResolver().query(DeviceTable.contentUri,
                new String[]{
                        "heatingDevices",
                        "coolingDevices"
                },
                "temperatureSensor NOT NULL AND server_id!=?",
                new String[]{serverId},
                "name ASC");

        deviceCursor = getContext().getContentResolver().query(DeviceTable.contentUri,
                projection,
                null,
                null,
                "name ASC");

        groupCursor = getContext().getContentResolver().query(HeatSourceTable.CONTENT_URI,
                new String[] {HeatSourceTable.DEVICE},
                null,
                null,
                HeatSourceTable.NAME + " ASC");

        if (!groupCursor.isClosed()) {
            reading = true;
            excludedGroupIds = readGroupIds();
            excludedSensorIds = readSensorIds();
            reading = false;
        }

        sensorCursor.close();

        if (!deviceCursor.isClosed()) {
            reading = true;

            if (deviceCursor.moveToFirst()) {
                do {
                    device = DeviceTable.fromCursor(deviceCursor);

                    // A device is kept only when filter is non-null and contained in its cloudId,
                    // and its deviceNumber is in neither exclusion set, so a null filter yields an
                    // empty list. Example: filter "ab", cloudId "xaby" and deviceNumber "3", with
                    // "3" in excludedSensorIds, is dropped.
                    if (filter != null && device.cloudId.contains(filter) && !excludedGroupIds.contains(device.deviceNumber) && !excludedSensorIds.contains(device.deviceNumber)) {

                        if (device.findActionByName("delayed off: set time") != null
                                || device.findActionByName("requested temperature") != null
                                || device.findActionByName("safe on") != null) {

                            retval.add(device);
                        }
                    }
                } while (deviceCursor.moveToNext());
            }

            // A later change to the underlying data forces a reload, or while stopped is flagged
            // for takeContentChanged in onStartLoading.
            deviceCursor.registerContentObserver(observer);
        }

        groupCursor.registerContentObserver(observer);
        reading = false;

        Log.e(ActiveDeviceLoader.class.toString(), retval.toString());

        return retval;
    }

    @Override
    public void onCanceled(List<Device> data) {
        releaseCursors();
    }

    @Override
    public void deliverResult(List<Device> data) {
        // Data arriving after reset is dropped and its cursors released. Otherwise it is cached
        // and passed on only while the loader is started.
        if (isReset()) {
            releaseCursors();
            return;
        }

        results = data;

        if (isStarted()) {
            super.deliverResult(data);
        }
    }

}
