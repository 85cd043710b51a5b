package app.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class VersionResponseListener2 implements Response.Listener<JSONObject> {

    public final JsonRequestController owner;

    public VersionResponseListener2(JsonRequestController owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) {

    }
}
