/*
 * Success callback for the schedule delete request. It removes the schedule with the given server
 * id from the local TempScheduleTable and reopens the heat settings screen with CLEAR_TOP.
 */
package app.dialog;

import android.content.Intent;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.heating.ActivityHeatSetting;

import app.database.TempScheduleTable;

import org.json.JSONObject;

public class ScheduleRemoveSuccessListener implements Response.Listener<JSONObject> {
    public final ScheduleRemoveTask parent;
    public final String scheduleId;

    public ScheduleRemoveSuccessListener(final ScheduleRemoveTask task, final String scheduleId){
        parent = task;
        this.scheduleId = scheduleId;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The local row is deleted only after the server has confirmed the delete. The response
        // body is never read.
        TempScheduleTable.deleteByServerId(scheduleId);
        // The activity is reached through the task's holder, which ties this listener to the
        // adapter that started the delete.
        parent.holder.adapter.activity.startActivity(new Intent(parent.holder.adapter.activity, ActivityHeatSetting.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
