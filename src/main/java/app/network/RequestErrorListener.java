/*
 * Handles a failed cloud request by keeping everything needed to resend it: the manager, the URL,
 * the device, the request method, the JSON body and the caller's listeners. onErrorResponse lets
 * CloudRequestManager.handleError classify the error. For two of its result codes it logs in to
 * the device again and passes this listener and the error to a CloudRetryCallback; for any other
 * code the caller's error listener is notified.
 */
package app.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.device.Device2;

import org.json.JSONObject;

public class RequestErrorListener implements Response.ErrorListener {

    public final CloudRequestManager owner;
    public final boolean retryable;
    public final String url;
    public final Device2 device;
    public final int method;
    public final JSONObject body;
    public final Response.Listener listener;
    public final Response.ErrorListener errorListener;

    public RequestErrorListener(CloudRequestManager callback,boolean z, String str,
                                Device2 device, int i, JSONObject jSONObject, Response.Listener listener,
                                Response.ErrorListener errorListener) {
        this.owner = callback;
        this.retryable = z;
        this.url = str;
        this.device = device;
        this.method = i;
        this.body = jSONObject;
        this.listener = listener;
        this.errorListener = errorListener;

    }


    @Override
    public void onErrorResponse(VolleyError volleyError) {
        int handleError = this.owner.handleError(volleyError, this.retryable);
        // For codes 3 and 1, the device is looked up by URL, with the stored device as fallback,
        // and the login then prefers the stored device. If neither exists, the error is dropped
        // without reaching errorListener.
        if (handleError == 3 || handleError == 1) {
            Device2 findDevice = CloudRequestManager.findDevice(this.url);
            if (findDevice == null && this.device != null) {
                findDevice = this.device;
            }
            if (findDevice != null) {
                this.owner.eLanLogin(this.device != null ? this.device : findDevice, new CloudRetryCallback(this,volleyError));
                return;
            }
            return;
        }
        this.errorListener.onErrorResponse(volleyError);
    }
}
