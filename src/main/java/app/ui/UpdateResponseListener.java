/*
 * Volley JSON response callback tied to the app-update activity. Receiving a response takes no
 * action here.
 */
package app.ui;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.activity.ActivityAppUpdate;

import org.json.JSONObject;

public class UpdateResponseListener implements Response.Listener<JSONObject> {
    public final ActivityAppUpdate activity;

    public UpdateResponseListener(ActivityAppUpdate activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {

    }
}
