/*
 * Login callback for a single-state request. On onItemChanged it calls setDeviceState again with
 * the values kept in StateResponseListener. On onItemSelected or onRefresh it reports a null error
 * to the caller's error listener, or to CloudRpcClient when none was given.
 */
package app.network;

import app.callback.ItemCallback;
import app.device.Device2;

public class AuthRetryHandler implements ItemCallback {
    public final StateResponseListener context;

    public AuthRetryHandler(StateResponseListener context) {
        this.context = context;
    }

    @Override
    public void onItemSelected(Device2 item) {
        if (context.errorListener != null) {
            context.errorListener.onErrorResponse(null);
        } else {
            context.cloudRpc.onErrorResponse(null);
        }
    }

    @Override
    public void onItemChanged(Device2 item) {
        context.cloudRpc.setDeviceState(context.requestType, context.mac, context.devId, context.state, context.listener, context.errorListener);
    }

    @Override
    public void onRefresh() {
        if (context.errorListener != null) {
            context.errorListener.onErrorResponse(null);
        } else {
            context.cloudRpc.onErrorResponse(null);
        }
    }
}
