/*
 * Success callback for a schedule save. It deletes the DeviceTable rows that match the given
 * server id and reopens the heat settings screen with CLEAR_TOP from the holder's adapter
 * activity. The response body is ignored.
 */
package app.dialog;

import android.content.Intent;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.heating.ActivityHeatSetting;

import app.database.DeviceTable;

import org.json.JSONObject;

public class ScheduleSaveSuccessListener implements Response.Listener<JSONObject> {
    public final ScheduleSaveRef parent;
    public final String scheduleId;

    public ScheduleSaveSuccessListener(final ScheduleSaveRef ref, final String scheduleId){
        parent = ref;
        this.scheduleId = scheduleId;
    }

    @Override
    public void onResponse(JSONObject response) {
        DeviceTable.deleteByServerId(scheduleId);
        parent.holder.adapter.activity.startActivity(new Intent(parent.holder.adapter.activity, ActivityHeatSetting.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
