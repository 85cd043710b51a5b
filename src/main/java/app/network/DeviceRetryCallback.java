/*
 * Login callback for MultiActionErrorListener. onItemChanged resends the stored action with the
 * caller's success and error listeners. onItemSelected passes the original error kept here to the
 * caller's error listener, and onRefresh does nothing.
 */
package app.network;

import app.callback.ItemCallback;
import app.device.Device2;
import com.android.volley.VolleyError;

public class DeviceRetryCallback implements ItemCallback {
    public final MultiActionErrorListener owner;
    public final VolleyError error;

    public DeviceRetryCallback(MultiActionErrorListener owner, VolleyError error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void onItemSelected(Device2 selected) {
        owner.errorListener.onErrorResponse(error);
    }

    @Override
    public void onItemChanged(Device2 changed) {
        owner.rpc.sendDeviceAction(owner.action, owner.params, owner.successListener, owner.errorListener, owner.args);
    }

    @Override
    public void onRefresh() {
        // Do nothing
    }
}
