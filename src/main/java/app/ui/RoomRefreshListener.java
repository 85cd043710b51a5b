/*
 * Response listener that clears the device-add fragment's selected room once a request succeeds,
 * ignoring the response body.
 */
package app.ui;

import app.device.Room;
import com.android.volley.Response;

import org.json.JSONObject;

public class RoomRefreshListener implements Response.Listener<JSONObject> {
    public final DeviceAddFragment m_Obj;

    public RoomRefreshListener(DeviceAddFragment m) {
        m_Obj = m;
    }

    @Override
    public void onResponse(JSONObject response) {
        m_Obj.selectedRoom = (Room) null;
    }
}
