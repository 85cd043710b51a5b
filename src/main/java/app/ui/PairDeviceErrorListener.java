/*
 * Handles a failed device-pairing request from the room edit fragment. It stops the session, then
 * picks a toast from the HTTP response. A 401 shows the admin-privileges message when the body is
 * absent or its parsed error code is 2; any other status, or no response at all, shows the
 * pair-device error.
 */
package app.ui;

import android.widget.Toast;

import app.network.CloudRequestManager;
import app.util.CommonUtils;
import app.util.SessionManager;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class PairDeviceErrorListener implements Response.ErrorListener {
    public final RoomEditFragment m_Obj;

    public PairDeviceErrorListener(RoomEditFragment m) {
        m_Obj = m;
    }
    
    @Override
    public void onErrorResponse(VolleyError _Error) {
        // Stopped before the response is inspected, so every failure path ends the session.
        SessionManager.INSTANCE.stopSession();

        NetworkResponse networkResponse = _Error.networkResponse;
        if (networkResponse != null) {
            if (networkResponse.statusCode == 401) {
                if (networkResponse.data != null) {
                    // The body is decoded as Latin-1 before parsing; a 401 whose code is not 2
                    // shows no toast.
                    if (CloudRequestManager.parseErrorCode(CommonUtils.bytesToLatin1String(networkResponse.data)) == 2)
                        Toast.makeText(m_Obj.h(), R.string.adminPrivilegesRequired,
                                Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(m_Obj.h(), R.string.adminPrivilegesRequired,
                            Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(m_Obj.h(), R.string.roomPairDeviceError,
                        Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // With no network response, the application context is used instead of the fragment's
            // h().
            Toast.makeText(Application.getInstance(), R.string.roomPairDeviceError,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
