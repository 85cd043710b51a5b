/*
 * Handles errors for a multi-channel device action. It clears the deviceInAction preference, then
 * classifies the failure with CloudRequestManager.handleError. For result codes 1 or 3 it looks up
 * the device by cloudId and logs in again through eLanLogin, passing a DeviceRetryCallback that
 * holds this listener and the error. The action, params, listeners and args stay on this object,
 * which the callback receives. In every other case the caller's errorListener gets the original
 * error.
 */
package app.network;

import app.device.Device;
import app.device.Device2;
import app.device.DeviceChannel;
import app.util.Preferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class MultiActionErrorListener implements Response.ErrorListener {
    public final Response.Listener successListener;
    public final Response.ErrorListener errorListener;
    public final CloudRequestManager rpc;
    public final Device deviceInfo;
    public final String action;
    public final DeviceChannel[] params;
    public final Object[] args;

    public MultiActionErrorListener(CloudRequestManager rpc, Device deviceInfo, String action, DeviceChannel[] params, Response.Listener successListener, Response.ErrorListener errorListener, Object[] args) {
        this.rpc = rpc;
        this.deviceInfo = deviceInfo;
        this.action = action;
        this.params = params;
        this.successListener = successListener;
        this.errorListener = errorListener;
        this.args = args;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The flag is cleared first, so it is reset on every error path, the retry included.
        Preferences.INSTANCE.writeBoolean("deviceInAction", false);
        int result = rpc.handleError(error, true);
        if (result == 3 || result == 1) {
            Device2 device = CloudRequestManager.findDevice(deviceInfo.cloudId);
            // With no matching device no login can be tried, so the error is passed on unchanged.
            if (device != null) {
                // Retry and login first
                rpc.eLanLogin(device, new DeviceRetryCallback(this, error));
            } else {
                errorListener.onErrorResponse(error);
            }
        } else {
            errorListener.onErrorResponse(error);
        }
    }
}
