/*
 * Volley success listener tied to the sync task; its callback body is empty, so the response
 * object is discarded.
 */
package app.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class SchedulesSuccessListener implements Response.Listener<JSONObject> {
    public final  ServerSyncTask syncTask;


    public  SchedulesSuccessListener(ServerSyncTask field) {

        syncTask = field;

    }

    @Override
    public void onResponse(JSONObject response) {
    }
}
