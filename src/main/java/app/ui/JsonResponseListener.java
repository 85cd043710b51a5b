/*
 * Volley listener for JSONObject responses, built with a TimeSyncClickListener that it keeps as
 * dataLoader.
 */
package app.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class JsonResponseListener implements Response.Listener<JSONObject> {
    public final TimeSyncClickListener dataLoader;

    public JsonResponseListener(TimeSyncClickListener va1) {
        dataLoader = va1;
    }

    @Override
    public void onResponse(JSONObject response) {
    }
}
