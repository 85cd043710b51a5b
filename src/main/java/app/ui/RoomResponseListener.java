package app.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class RoomResponseListener implements Response.Listener<JSONObject> {
    public final DeviceAddFragment m_Obj;

    public RoomResponseListener(DeviceAddFragment m) {
        m_Obj = m;
    }

    @Override
    public void onResponse(JSONObject response) {
    }
}
