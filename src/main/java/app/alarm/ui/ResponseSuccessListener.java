package app.alarm.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class ResponseSuccessListener  implements Response.Listener<JSONObject> {
    public final ControlSource owner;

    public ResponseSuccessListener(ControlSource owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) {
        Notifier.onRequestSucceeded(owner.notifier);
    }


}
