/*
 * Handles a failed request by having CloudRequestManager.handleError classify the error. For a
 * result of 1 or 3, it looks up the device that matches the URL and runs eLanLogin with a
 * RetryErrorCallback that holds this listener and the original error; otherwise the error goes to
 * the caller's errorListener.
 */
package app.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.device.Device2;

public class AuthRetryErrorListener implements Response.ErrorListener {
    public final CloudRequestManager api;
    public final String url;
    public final int method;
    public final Response.Listener successListener;
    public final Response.ErrorListener errorListener;
    public final String contentType;

    public AuthRetryErrorListener(CloudRequestManager api, String url, int method, String contentType, Response.Listener successListener, Response.ErrorListener errorListener) {
        this.api = api;
        this.url = url;
        this.method = method;
        this.contentType = contentType;
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The second argument is true here, as in the JSON listener, while the byte-body listener
        // passes false.
        int result = api.handleError(error, true);
        if (result == 3 || result == 1) {

                Device2 device = CloudRequestManager.findDevice( this.url);
                // Without a device that matches the URL, no login is tried and the original error
                // is passed on unchanged.
                if (device != null) {

                    api.eLanLogin(device, new RetryErrorCallback(this, error));
                } else {
                    errorListener.onErrorResponse(error);
                }

        } else {
            errorListener.onErrorResponse(error);
        }
    }

}
