/*
 * Success callback for a schedule save request. It first switches off automatic mode on targets
 * that are no longer among the schedule's devices. It then starts RequestService to fetch device
 * states and, when the websocket is not connected, to fetch the schedule configuration from the
 * schedule's host. The schedule is read through the activity's static accessor without a null
 * check, so it must be set when the response arrives.
 */
package app.device.schedule;

import android.content.Intent;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;
import cz.dratemex.ihcmarf.network.RequestService;

import app.device.Device;
import app.device.DeviceChannel;
import app.device.DeviceParameter;
import app.network.CloudRequestManager;
import app.util.Preferences;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ScheduleResponseListener implements Response.Listener<JSONObject> {
    public final ActivityDeviceTimeSchedule activity;

    public ScheduleResponseListener(ActivityDeviceTimeSchedule activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Unlike the check in AlterScheduleReceiver, only a null id is rejected here, so an empty
        // id string still passes; the != is a reference check that skips when devices and targets
        // are the same array.
        if (ActivityDeviceTimeSchedule.getSchedule(activity).autoshId != null
                && ActivityDeviceTimeSchedule.getSchedule(activity).targets != null
                && ActivityDeviceTimeSchedule.getSchedule(activity).devices != ActivityDeviceTimeSchedule.getSchedule(activity).targets) {

            Device[] tmpTargets = ActivityDeviceTimeSchedule.getSchedule(activity).targets;
            List<Device> devices = Arrays.asList(ActivityDeviceTimeSchedule.getSchedule(activity).devices);

            for (Device target : tmpTargets) {
                // List.contains matches through Device.equals rather than by comparing
                // deviceNumber.
                if (devices.contains(target)) continue;

                DeviceParameter state = target.findStateByKey(DeviceParameter.ParamType.automat);

                // Only targets whose automat state is on receive the command, which sends false to
                // switch that mode off.
                if (state != null && state.flag) {
                    DeviceChannel action = target.findActionByKey(DeviceChannel.ChannelAction.automat);

                    CloudRequestManager.INSTANCE.sendDeviceActionSilent(
                            target.deviceNumber,
                            new DeviceChannel[]{action},
                            false
                    );
                }
            }
        }

        // The state refresh is requested every time, whether or not any cleanup ran.
        activity.startService(new Intent(activity, RequestService.class).putExtra("requestType", RequestService.RequestType.states));

        if (!Preferences.INSTANCE.readBoolean("IS_WEBSOCKET_CONNECTED")) {
            activity.startService(new Intent(activity, RequestService.class)
                    .putExtra("requestType", RequestService.RequestType.configuration)
                    .putExtra("url", "http://" + ActivityDeviceTimeSchedule.getSchedule(activity).description + "/api/automat/schedules")
            );
        }
    }
}
