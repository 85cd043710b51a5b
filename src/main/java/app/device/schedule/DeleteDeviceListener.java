/*
 * Success callback for the device delete request: it removes the device from the local table by
 * its server id, then reopens the device settings screen so the list is built again.
 */
package app.device.schedule;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Response;

import app.database.DeviceTable;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceSettings;

import org.json.JSONObject;

public class DeleteDeviceListener implements Response.Listener<JSONObject> {
    public final DeleteDeviceRunnable parent;
    public final String deviceId;

    public DeleteDeviceListener(DeleteDeviceRunnable parent, String deviceId) {
        this.parent = parent;
        this.deviceId = deviceId;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The local row is removed only after the server has accepted the delete.
        DeviceTable.deleteByServerId(deviceId);
        Activity activity = parent.holder.host.activity;
        // CLEAR_TOP reuses a settings screen already in the task and finishes anything above it.
        activity.startActivity(new Intent(activity, ActivityDeviceSettings.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
