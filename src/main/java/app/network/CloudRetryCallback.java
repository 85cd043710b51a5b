/*
 * Resends a JSON request after the device logs in again, rebuilding the cookie headers from the
 * refreshed device so that its new session is used. If the re-login fails, the original error goes
 * to the owner's error listener. onRefresh does nothing.
 */
package app.network;

import com.android.volley.VolleyError;

import app.callback.ItemCallback;
import app.device.Device2;

/** Callback, ktery po opetovnem prihlaseni zarizeni
 * odesle opetovne JSON pozadavek **/
public class CloudRetryCallback implements ItemCallback {
    public final RequestErrorListener owner;
    public final VolleyError error;

    public CloudRetryCallback(RequestErrorListener owner, VolleyError error){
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
        owner.owner.sendJsonRequestWithHeaders(owner.method, owner.body, owner.url, CloudRequestManager.cookieHeaders(item), owner.listener, owner.errorListener, owner.retryable, item);
    }


}
