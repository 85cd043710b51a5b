/*
 * Error listener for a scene action. It passes the error to the request manager's handleError. For
 * result codes 1 or 3 it looks up the device by the stored id and starts an eLAN login with
 * LoginRetryCallback, which resends the scene action on onItemChanged.
 */
package app.network;

import app.device.Device2;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class SessionErrorListener implements Response.ErrorListener {
    public final CloudRequestManager rpc;
    public final String deviceId;
    public final String deviceMac;

    public SessionErrorListener(CloudRequestManager rpc, String deviceId, String deviceMac) {
        this.rpc = rpc;
        this.deviceId = deviceId;
        this.deviceMac = deviceMac;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        int result = rpc.handleError(error, true);
        if (result == 3 || result == 1) {
            Device2 device = CloudRequestManager.findDevice(deviceId);
            if (device != null) {
                // Retry and login first
                rpc.eLanLogin(device, new LoginRetryCallback(this));
            }
        }
    }
}
