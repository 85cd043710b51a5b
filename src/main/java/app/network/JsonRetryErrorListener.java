/*
 * Retry listener for requests that carry a JSONObject body. Unless the URL contains
 * /fw/update/pro.json, handleError classifies the error with true, and a result of 1 or 3 starts
 * eLanLogin for the URL's device with a JsonRetryCallback built from this listener and the error.
 * Every other path, including a missing device, forwards the error to errorListener.
 */
package app.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import app.device.Device2;

/** Response.ErrorListener, ktery podle vysledku handleError zarizeni znovu prihlasi
 * a pozadavek zopakuje, jinak preda chybu dal **/
public class JsonRetryErrorListener implements Response.ErrorListener {
    public final CloudRequestManager api;
    public final String url;
    public final int method;
    public final JSONObject body;
    public final Response.Listener successListener;
    public final Response.ErrorListener errorListener;

    public JsonRetryErrorListener(CloudRequestManager api, String url, int method, JSONObject body, Response.Listener successListener, Response.ErrorListener errorListener) {
        this.api = api;
        this.url = url;
        this.method = method;
        this.body = body;
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Requests whose URL contains /fw/update/pro.json skip classification and re-login, so
        // their errors always reach errorListener directly.
        if(!this.url.contains("/fw/update/pro.json")) {
            int result = api.handleError(error, true);
            if (result == 3 || result == 1) {

                Device2 device = CloudRequestManager.findDevice(this.url);
                if (device != null) {
                    api.eLanLogin(device, new JsonRetryCallback(this, error));
                } else {
                    errorListener.onErrorResponse(error);
                }

            } else {
                errorListener.onErrorResponse(error);
            }
        } else {
            errorListener.onErrorResponse(error);
        }
    }

}
