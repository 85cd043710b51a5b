/*
 * Success listener whose onResponse is empty, so a successful reply neither reads the body nor
 * changes the schedule time screen.
 */
package app.dialog;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.heating.ActivityHeatScheduleTime;

import org.json.JSONObject;

public class ScheduleTimeEmptyResponse implements Response.Listener<JSONObject> {
    public final ActivityHeatScheduleTime activity;

    public ScheduleTimeEmptyResponse(final ActivityHeatScheduleTime act){
        activity = act;
    }

    @Override
    public void onResponse(JSONObject response) {
    }
}
