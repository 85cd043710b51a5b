/*
 * Success callback for JSON responses to DeviceSyncTask requests; it keeps the task reference but
 * does nothing with the response.
 */
package app.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class EmptyResponseListener2 implements Response.Listener<JSONObject>{

    public final DeviceSyncTask owner;

    public EmptyResponseListener2(DeviceSyncTask owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) {
    }
}
