/*
 * Handles the broadcast that ends a schedule edit. It marks the screen pending and stops the
 * session, then stores a server-assigned schedule id if the broadcast carries one. Next it
 * switches off automatic mode on targets dropped from the schedule and returns to the device
 * settings screen. The schedule is read and written through static accessors on the owning
 * schedule activity, and it is dereferenced without a null check, so it has to be set before a
 * broadcast arrives.
 */
package app.device.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceSettings;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;

import app.device.Device;
import app.device.DeviceChannel;
import app.util.SessionManager;

import java.util.Arrays;
import java.util.List;

public class AlterScheduleReceiver extends BroadcastReceiver {
    public final ActivityDeviceTimeSchedule activity;

    public AlterScheduleReceiver(ActivityDeviceTimeSchedule activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Setting pending first means SaveFailedRunnable, which acts only while the flag is false,
        // skips its failure report for this save.
        ActivityDeviceTimeSchedule.setPending(activity, true);

        SessionManager.INSTANCE.stopSession();


        if (intent.hasExtra("SCHEDULE_ALTER_SCHEDULE_ID")) {

            // The id arrives as an int extra and is kept as its decimal string, so 17 becomes
            // "17"; the 0 default is never used because the extra is known to exist here.
            ActivityDeviceTimeSchedule.getSchedule(activity).autoshId = String.valueOf(intent.getIntExtra("SCHEDULE_ALTER_SCHEDULE_ID", 0));
            try {
                // Persists the schedule with its new id; a JSON error is only logged, and the
                // cleanup and navigation below still run.
                app.database.DeviceScheduleTable.saveSchedule(ActivityDeviceTimeSchedule.getScheduleJson(activity), ActivityDeviceTimeSchedule.getSchedule(activity));
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }


        }


        // Cleanup needs a non-empty id and a target list; the != compares array references, so
        // nothing happens when devices and targets are the very same array.
        if (!TextUtils.isEmpty(ActivityDeviceTimeSchedule.getSchedule(activity).autoshId)
                && ActivityDeviceTimeSchedule.getSchedule(activity).targets != null
                && ActivityDeviceTimeSchedule.getSchedule(activity).devices != ActivityDeviceTimeSchedule.getSchedule(activity).targets) {

            Device[] tmpTargets = ActivityDeviceTimeSchedule.getSchedule(activity).targets;
            List<Device> devices = Arrays.asList(ActivityDeviceTimeSchedule.getSchedule(activity).devices);

            // switch off automat mode on targets that are no longer among the schedule's devices
            TARGETS_LOOP:
            for (Device target : tmpTargets) {
                for (Device dev : devices) {
                    // Matching is by deviceNumber ignoring case, so "a1" equals "A1"; a match
                    // jumps to the next target through the labeled outer loop.
                    if (dev.deviceNumber.equalsIgnoreCase(target.deviceNumber)) {
                        continue TARGETS_LOOP;
                    }
                }


                // Targets without an automat action are skipped; for the rest, the false value
                // turns that mode off.
                DeviceChannel action = target.findActionByKey(DeviceChannel.ChannelAction.automat);

                if (action != null) {
                    Device.sendCloudCommand(target, new DeviceChannel[]{action}, new Object[]{false}, null, null);
                }


            }
        }

        // Drops the held schedule JSON now that the save has finished.
        ActivityDeviceTimeSchedule.setScheduleJson(activity, null);
        // With CLEAR_TOP, a settings screen already in the task is brought forward and the
        // activities above it, this one included, are finished.
        activity.startActivity(new Intent(ActivityDeviceTimeSchedule.getActivity(activity), ActivityDeviceSettings.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

    }

}
