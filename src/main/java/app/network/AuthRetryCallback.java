/*
 * Retries a byte-body request once the device has logged in again, reusing the method, URL, body
 * and listeners held by the ByteBodyRetryErrorListener owner. If the re-login fails, the original
 * error goes to the owner's error listener. onRefresh does nothing.
 */
package app.network;

import com.android.volley.VolleyError;

import app.callback.ItemCallback;
import app.device.Device2;

/** Callback, ktery po opetovnem prihlaseni zarizeni
 * odesle opetovne byte data **/
public class AuthRetryCallback implements ItemCallback {
    public final VolleyError error;
    public final ByteBodyRetryErrorListener owner;

    public AuthRetryCallback(ByteBodyRetryErrorListener owner, VolleyError error){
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
        // Resends through sendBitmapRequest with the same parameters as the first attempt.
        owner.api.sendBitmapRequest(owner.method, owner.url, owner.body, owner.successListener, owner.errorListener);
    }






}
