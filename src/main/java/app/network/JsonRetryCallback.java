/*
 * Resends a JSON body request through sendJsonRequest once the device has logged in again, passing
 * the refreshed device together with the stored method, body, URL and listeners. If the re-login
 * fails, the original error goes to the owner's error listener. onRefresh does nothing.
 */
package app.network;

import com.android.volley.VolleyError;

import app.callback.ItemCallback;
import app.device.Device2;

/** Callback, ktery po opetovnem prihlaseni zarizeni
 * odesle opetovne json data **/
public class JsonRetryCallback implements ItemCallback {
    public final VolleyError error;
    public final JsonRetryErrorListener owner;

    public JsonRetryCallback(JsonRetryErrorListener owner, VolleyError error){
        this.owner = owner;
        this.error = error;
    }
    @Override
    public void onRefresh() {

    }

    @Override
    public void onItemSelected(Device2 item) {
        owner.errorListener.onErrorResponse(error);
    }

    @Override
    public void onItemChanged(Device2 item) {
        owner.api.sendJsonRequest(owner.method, owner.body, owner.url, owner.successListener, owner.errorListener, item);
    }


}
