/*
 * Login callback for SessionErrorListener: only onItemChanged acts, resending the scene action for
 * the stored MAC and device id. The other events are ignored, so no retry is made after them.
 */
package app.network;

import app.callback.ItemCallback;
import app.device.Device2;

public class LoginRetryCallback implements ItemCallback {
    public final SessionErrorListener context;

    public LoginRetryCallback(SessionErrorListener context) {
        this.context = context;
    }

    @Override
    public void onItemSelected(Device2 selected) {
        // Do nothing
    }

    @Override
    public void onItemChanged(Device2 changed) {
        context.rpc.sendSceneAction(context.deviceMac, context.deviceId);
    }

    @Override
    public void onRefresh() {
        // Do nothing
    }
}
