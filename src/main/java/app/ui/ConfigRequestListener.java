/*
 * On a successful room request, asks RequestService to fetch room configuration from the room's
 * house, but only when no websocket connection is recorded and the fragment's H() check passes.
 */
package app.ui;

import android.content.Intent;

import app.device.Room;
import app.util.Preferences;
import com.android.volley.Response;

import cz.dratemex.ihcmarf.network.RequestService;

import org.json.JSONObject;

public class ConfigRequestListener implements Response.Listener<JSONObject> {
    public final RoomEditFragment m_Obj;
    public final Room m_Room;

    public ConfigRequestListener(RoomEditFragment m, Room room) {
        m_Obj = m;
        m_Room = room;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (!Preferences.INSTANCE.readBoolean("IS_WEBSOCKET_CONNECTED") && m_Obj.H()) {
            if (m_Obj.h() != null)
                m_Obj.h().startService(new Intent(m_Obj.h(), RequestService.class).putExtra("requestType", RequestService.RequestType.configuration).putExtra("url", "http://" + m_Room.houseId + "/api/rooms"));
        }
    }
}
