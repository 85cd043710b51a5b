/*
 * Volley JSON success callback for a ServerSyncTask request. It takes no action on the response
 * object it receives.
 */
package app.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class RequestSuccessListener implements Response.Listener<JSONObject> {
    public final ServerSyncTask owner;

    public RequestSuccessListener(ServerSyncTask owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) {

    }
}
