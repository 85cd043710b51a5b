/*
 * ItemCallback that ignores all three events, for callers that must pass a callback but want no
 * reaction.
 */
package app.network;

import app.callback.ItemCallback;
import app.device.Device2;

public class NoOpCallback implements ItemCallback {
    public final CloudRequestManager manager;
    public NoOpCallback(CloudRequestManager manager) { this.manager = manager; }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onItemSelected(Device2 item) {

    }

    @Override
    public void onItemChanged(Device2 item) {
    }
}
