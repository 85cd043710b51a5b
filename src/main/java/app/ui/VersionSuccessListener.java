package app.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class VersionSuccessListener implements Response.Listener<JSONObject> {
    public final JsonRequestController owner;

    public VersionSuccessListener(JsonRequestController owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) {

    }
}
