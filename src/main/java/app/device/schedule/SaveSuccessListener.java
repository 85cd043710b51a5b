/*
 * Success callback for a schedule save request; it only asks the schedule activity to refresh.
 */
package app.device.schedule;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;

import org.json.JSONObject;

public class SaveSuccessListener implements Response.Listener<JSONObject> {
    public final ActivityDeviceTimeSchedule activity;

    public SaveSuccessListener(ActivityDeviceTimeSchedule activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        ActivityDeviceTimeSchedule.triggerRefresh(activity);
    }
}
