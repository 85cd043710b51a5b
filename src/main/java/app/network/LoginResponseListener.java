/*
 * Turns the cloud login reply into one of the three ItemCallback events. If both tokens are
 * present, it stores them, stops and then starts CloudWebSocketService, and calls onItemChanged.
 * An "error" object with code 401 gives onItemSelected, and any other reply gives onRefresh. Retry
 * handlers such as AuthRetryHandler resend on onItemChanged and report failure on the other two
 * events.
 */
package app.network;

import android.content.Intent;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.CloudWebSocketService;

import app.callback.ItemCallback;
import app.util.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponseListener implements Response.Listener<JSONObject> {
    public final CloudRpcClient cloudRpc;
    public final ItemCallback callback;

    public LoginResponseListener(CloudRpcClient cloudRpc, ItemCallback callback) {
        this.cloudRpc = cloudRpc;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // Both tokens must be present. A reply with only one of them falls through to the
            // error check or onRefresh, and nothing is saved.
            if (response.has("access_token") && response.has("refresh_token")) {
                Preferences.INSTANCE.writeString("CLOUD_AUTHKEY", response.getString("access_token"));
                Preferences.INSTANCE.writeString("CLOUD_REFRESH_TOKEN", response.getString("refresh_token"));
                Intent cloudSocketService = new Intent(Application.getInstance(), CloudWebSocketService.class);
                Application.getInstance().stopService(cloudSocketService);
                Application.getInstance().startService(cloudSocketService);
                callback.onItemChanged(null);
            } else if (response.has("error")) {
                JSONObject error = response.getJSONObject("error");
                if (error.getInt("code") == 401) {
                    callback.onItemSelected(null);
                } else {
                    callback.onRefresh();
                }
            } else {
                callback.onRefresh();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
