/*
 * Resends a string request with its stored method, URL and content type after the device logs in
 * again. If the re-login fails, the original error goes to the owner's error listener. onRefresh
 * does nothing.
 */
package app.network;

import com.android.volley.VolleyError;

import app.callback.ItemCallback;
import app.device.Device2;

public class RetryErrorCallback implements ItemCallback {
    public final VolleyError error;
    public final AuthRetryErrorListener owner;

    public RetryErrorCallback(AuthRetryErrorListener owner, VolleyError error){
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
        owner.api.sendStringRequest(owner.method, owner.url, owner.contentType, owner.successListener, owner.errorListener);
    }

}
