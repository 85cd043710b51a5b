/*
 * Login callback for ActionErrorListener: only onItemChanged acts, resending the stored action,
 * parameters and arguments with sendDeviceActionSilent; the other two events are ignored.
 */
package app.network;

import app.callback.ItemCallback;
import app.device.Device2;

public class ActionRetryCallback implements ItemCallback {
    public final ActionErrorListener context;

    public ActionRetryCallback(ActionErrorListener context) {
        this.context = context;
    }

    @Override
    public void onItemSelected(Device2 selected) {
        // Do nothing
    }

    @Override
    public void onItemChanged(Device2 changed) {
        context.rpc.sendDeviceActionSilent(context.action, context.params, context.args);
    }

    @Override
    public void onRefresh() {
        // Do nothing
    }
}
