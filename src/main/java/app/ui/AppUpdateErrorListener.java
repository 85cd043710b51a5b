/*
 * Volley error listener tied to the app-update activity; when a request fails, onErrorResponse
 * returns without touching the activity or its views.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihcmarf.activity.ActivityAppUpdate;

public class AppUpdateErrorListener implements Response.ErrorListener {

    public final ActivityAppUpdate updateActivity;

    public AppUpdateErrorListener(ActivityAppUpdate updateActivity) {
        this.updateActivity = updateActivity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
