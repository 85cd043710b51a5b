/*
 * Volley JSON response callback for a ServerSyncTask request. It takes no action on the response
 * object it receives.
 */
package app.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class VersionResponseListener2 implements Response.Listener<JSONObject> {

    public final ServerSyncTask owner;

    public VersionResponseListener2(ServerSyncTask owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) {

    }
}
