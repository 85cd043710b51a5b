/*
 * Multi-state counterpart of AuthRetryHandler, bound to MultiStateResponseListener. On
 * onItemChanged it calls setDeviceStates again with the kept mac, device id string and state
 * array. On onItemSelected or onRefresh it reports a null error to the caller's error listener, or
 * to CloudRpcClient's logging listener when none was given.
 */
package app.network;

import app.callback.ItemCallback;
import app.device.Device2;

public class MultiAuthRetryHandler implements ItemCallback {
    public final MultiStateResponseListener context;

    public MultiAuthRetryHandler(MultiStateResponseListener context) {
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
        context.cloudRpc.setDeviceStates(context.requestType, context.mac, context.devId, context.states, context.listener, context.errorListener);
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
