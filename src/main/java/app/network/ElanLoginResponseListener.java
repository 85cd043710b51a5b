/*
 * Handles a successful eLAN login reply. It stores the response string on the device as rawState
 * and passes it, with the device's rowId, to ElanDao.updateAuthToken. It then restarts the
 * websocket service for visible devices and tells the optional callback that the device changed.
 */
package app.network;

import android.util.Log;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.common.Application;

import app.callback.ItemCallback;
import app.database.ElanDao;
import app.device.Device2;

public class ElanLoginResponseListener implements Response.Listener<String> {
    public final String username;
    public final CloudRequestManager cloudRpc;
    public final Device2 device;
    public final ItemCallback callback;

    public ElanLoginResponseListener(CloudRequestManager cloudRpc, String username, Device2 device, ItemCallback callback) {
        this.cloudRpc = cloudRpc;
        this.username = username;
        this.device = device;
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        Log.d(ElanLoginResponseListener.class.toString(), "eLAN LOGIN " + username + " SUCCESS");

        // rawState is set before the DAO call, so the stored value and the in-memory device match.
        device.rawState = response;
        ElanDao.updateAuthToken(device.rawState, device.rowId);

        // The websocket restart happens only for a visible device; a hidden device just gets the
        // stored value.
        if (device.visible)
            Application.restartWebSocketService();

        if (callback != null) {
            callback.onItemChanged(device);
        }
    }
}
