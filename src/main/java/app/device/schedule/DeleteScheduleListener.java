/*
 * Success callback for deleting a schedule through its local address. Before dropping the stored
 * copy, it switches off automatic mode on each of the schedule's devices that reports it on. It
 * then removes the schedule from the local table and returns to the device settings screen.
 */
package app.device.schedule;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceSettings;

import app.database.DeviceScheduleTable;
import app.device.Device;
import app.device.DeviceChannel;
import app.device.DeviceParameter;
import app.device.Schedule;
import app.network.CloudRequestManager;

import org.json.JSONObject;

public class DeleteScheduleListener implements Response.Listener<JSONObject> {
    public final DeleteScheduleRunnable parent;
    public final String scheduleId;

    public DeleteScheduleListener(DeleteScheduleRunnable parent, String scheduleId) {
        this.parent = parent;
        this.scheduleId = scheduleId;
    }

    @Override
    public void onResponse(JSONObject response) {
        // This read must come before the delete below, because the cleanup needs the stored
        // schedule's device list.
        Schedule storedSchedule = DeviceScheduleTable.getByServerId(scheduleId);

        if (storedSchedule != null) {
            for (Device device : storedSchedule.devices) {
                DeviceParameter state = device.findStateByKey(DeviceParameter.ParamType.automat);

                // Only devices whose automat state flag is set get a command, so devices already
                // in manual mode cause no request.
                if (state != null && state.flag) {
                    DeviceChannel action = device.findActionByKey(DeviceChannel.ChannelAction.automat);

                    // Sends the automat action with false to switch that mode off.
                    CloudRequestManager.INSTANCE.sendDeviceActionSilent(
                            device.deviceNumber,
                            new DeviceChannel[]{action},
                            false
                    );
                }
            }
        }

        // The local row goes only after the server confirmed the delete.
        DeviceScheduleTable.deleteByServerId(scheduleId);
        Activity activity = parent.holder.host.activity;
        activity.startActivity(new Intent(activity, ActivityDeviceSettings.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
