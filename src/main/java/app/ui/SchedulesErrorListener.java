/*
 * Volley error listener tied to the sync task; its callback body is empty, so a failed request
 * changes no state.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class SchedulesErrorListener implements Response.ErrorListener {
    public final  ServerSyncTask syncTask;


    public  SchedulesErrorListener(ServerSyncTask field) {

        syncTask = field;

    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
