/*
 * Error listener for the device-add fragment's room request that only stops the current session;
 * the error itself is neither read nor shown.
 */
package app.ui;

import app.util.SessionManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class RoomErrorListener implements Response.ErrorListener {
    public final DeviceAddFragment m_Obj;

    public RoomErrorListener(DeviceAddFragment m) {
        m_Obj = m;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        SessionManager.INSTANCE.stopSession();
    }
}
