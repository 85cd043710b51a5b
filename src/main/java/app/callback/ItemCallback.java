/*
 * Callback for refresh requests and for selection or change of Device2 items.
 */
package app.callback;

import app.device.Device2;

public interface ItemCallback {
    void onRefresh();
    void onItemSelected(Device2 item);
    void onItemChanged(Device2 item);
}
