/*
 * Deletes the schedule at the holder's position. First it checks every stored heat/cool area and
 * refuses the delete if any area uses the schedule. Otherwise it sends an HTTP DELETE and leaves
 * the result to the success and error listeners.
 */
package app.dialog;

import android.widget.Toast;

import com.android.volley.Request;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.heating.ActivityHeatSetting;

import app.database.DeviceTable;
import app.device.Device;
import app.network.CloudRequestManager;

import java.util.List;

/**
 * Smaze rozvrh na serveru, pokud ho nepouziva zadna oblast
 */
public class ScheduleRemoveTask implements Runnable {
    public final ScheduleItemRef holder;

    public ScheduleRemoveTask(final ScheduleItemRef holder){
        this.holder = holder;
    }

    @Override
    public void run() {
        // The schedule's type field serves as its id. It is compared with both schedule slots of
        // every area.
        String id = ActivityHeatSetting.ScheduleListAdapter.getSchedules(holder.adapter).get(holder.position).type;
        List<Device> areas = DeviceTable.getHeatCoolAreas(Application.getAppContentResolver());
        // The size check only skips the loop, so an empty area list goes straight to the request.
        if(areas.size() > 0){
            for (Device area: areas) {
                // Each area must have a non-null schedule. The secondarySchedule may be null and
                // is checked before it is compared.
                if(area.schedule.equals(id)){
                    // The first area that uses the schedule in either slot stops the delete with a
                    // toast, and no request is sent.
                    Toast.makeText(holder.adapter.activity, R.string.cannotDeleteSchedule, Toast.LENGTH_SHORT).show();
                    return;
                }
                if(area.secondarySchedule != null && area.secondarySchedule.equals(id)){
                    Toast.makeText(holder.adapter.activity, R.string.cannotDeleteSchedule, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // The version value of the same schedule is used as the host in the URL, followed by the
        // schedule's REST path and its id.
        String url = "http://" + ActivityHeatSetting.ScheduleListAdapter.getSchedules(holder.adapter).get(holder.position).version + "/api/temperature/schedules/" + id;

        // DELETE with no body. Both listeners receive this task so they can reach the holder's
        // adapter and activity.
        CloudRequestManager.INSTANCE.sendJsonRequest(Request.Method.DELETE, null,
                url, new ScheduleRemoveSuccessListener(this, id), new ScheduleRemoveErrorListener(this),
                null);
    }
}
