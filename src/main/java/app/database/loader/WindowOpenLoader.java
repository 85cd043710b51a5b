/*
 * After super.z() returns a device, collects the server ids in its heating and cooling JSON arrays
 * and queries those devices. It keeps the devices whose actions include both open-window settings.
 * Results come back through fields rather than the returned device. windowDevices holds the
 * matching devices, hasOpenWindow records that at least one was found, and windowOpen records that
 * any of their openWindow parameters is flagged. The reading flag stops releaseCursor from closing
 * windowCursor while z() walks it.
 */
package app.database.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.StaleDataException;

import app.device.Device;
import app.device.DeviceChannel;
import app.device.DeviceParameter;
import app.database.DeviceLoader;
import app.database.DeviceTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WindowOpenLoader extends DeviceLoader {

    public Cursor windowCursor;

    public boolean reading = false;

    public List<Device> windowDevices;

    public boolean windowOpen;
    public boolean hasOpenWindow;
    public ArrayList<String> serverIds;

    public WindowOpenLoader(Context context, String payload) {
        super(context, payload);
    }

    @Override
    public String[] getProjection() {
        return new String[] {
                "heatingDevices",
                "coolingDevices",
                "name",
                "type",
                "server_id",
                "product_type",
                "address",
                "state",
                "actions",
                "_id",
                "oldState",
                "temperatureSensor"
        };
    }

    @Override
    public void releaseCursor() {
        super.releaseCursor();

        if (!reading) {
            if (windowCursor != null) {
                windowCursor.close();
            }
        }
    }

    @Override
    public Device z() {
        Device retval = super.z();

        // Both flags are reset before any exit, so an early return or a caught exception leaves
        // them reflecting only the rows read so far.
        windowOpen = false;
        hasOpenWindow = false;

        try {
            serverIds = collectServerIds(retval);

            // With no linked ids no query runs, and both flags stay false.
            if (serverIds.size() == 0) {

                return retval;
            }

            String selection = buildServerIdSelection();

            String[] projection = new String[] { "actions", "state", "server_id" };
            // The selection has one placeholder per id, and the ids are bound in list order.
            windowCursor = f().getContentResolver().query(DeviceTable.contentUri,
                    projection,
                    selection,
                    serverIds.toArray(new String[serverIds.size()]),
                    "name ASC");

            windowDevices = new ArrayList<>();

            if (!windowCursor.isClosed()) {
                reading = true;

                if (windowCursor.moveToFirst()) {
                    do {
                        byte[] deviceActions = windowCursor.getBlob(0);
                        DeviceChannel[] actions = (DeviceChannel[]) DeviceTable.deserialize(deviceActions);
                        // In a do-while, continue jumps to the moveToNext condition. Rows without
                        // actions or without both open-window settings are therefore skipped
                        // without ending the loop.
                        if (actions == null) continue;
                        DeviceChannel windowOffTime = findSetting(DeviceChannel.ChannelAction.openWindowOffTime, actions);
                        DeviceChannel windowSensitivity = findSetting(DeviceChannel.ChannelAction.openWindowSensitivity, actions);
                        if (windowOffTime == null || windowSensitivity == null) continue;

                        hasOpenWindow = true;

                        byte[] deviceState = windowCursor.getBlob(1);
                        DeviceParameter[] state = (DeviceParameter[]) DeviceTable.deserialize(deviceState);
                        Device windowDevice = new Device();
                        windowDevice.actions = actions;
                        windowDevice.stateArray = state;
                        windowDevice.deviceNumber = windowCursor.getString(2);

                        windowDevices.add(windowDevice);

                        if (state == null) break;

                        for (DeviceParameter parameter : state) {
                            if (parameter.type == DeviceParameter.ParamType.openWindow) {
                                // windowOpen is an OR over every openWindow parameter of every
                                // matching device read, so one flagged parameter is enough.
                                windowOpen = windowOpen || parameter.flag;
                            }
                        }
                    } while(windowCursor.moveToNext());
                }

                reading = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (StaleDataException e) {
            e.printStackTrace();
        }

        return retval;
    }

    /**
     * Appends "server_id=? OR " once per id, then cuts at the last " OR ". Example: two ids give
     * "server_id=? OR server_id=?", and an empty list gives "".
     */
    public final String buildServerIdSelection() {
        String selection = "";
        for (String s : serverIds) {
            selection += "server_id=? OR ";
        }
        if (selection.contains("OR")) {
            selection = selection.substring(0, selection.lastIndexOf(" OR "));
        }
        return selection;
    }

    /**
     * Returns the first channel whose action equals type, or null if none does. actions must be
     * non-null.
     */
    public final DeviceChannel findSetting(DeviceChannel.ChannelAction type, DeviceChannel[] actions) {
        for (DeviceChannel a : actions) {
            if (a.action == type) {
                return a;
            }
        }
        return null;
    }

    /**
     * Heating ids come before cooling ids and duplicates are kept, so an id in both lists gets two
     * placeholders. A null device gives an empty list.
     */
    public final ArrayList<String> collectServerIds(Device device) throws JSONException {
        ArrayList<String> retval = new ArrayList<>();
        if (device != null) {
            if (device.heatingDevices != null) {
                addIdsFromJson(retval, device.heatingDevices);
            }
            if (device.coolingDevices != null) {
                addIdsFromJson(retval, device.coolingDevices);
            }
        }
        return retval;
    }

    /**
     * Each array element must be an object with an "id", or a JSONException is thrown. Ids added
     * before the failure stay in the list.
     */
    public final void addIdsFromJson(ArrayList<String> serverIdsCollection, String json) throws JSONException {
        if (json == null) return;
        JSONArray array = new JSONArray(json);
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject object = array.getJSONObject(i);
            String serverId = object.getString("id");
            serverIdsCollection.add(serverId);
        }
    }
}
