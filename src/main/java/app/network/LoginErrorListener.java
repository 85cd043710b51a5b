/*
 * Handles a failed device login by logging it under the given tag and reporting the outcome to an
 * optional ItemCallback. A 401 status calls onItemSelected with the stored device. Any other
 * status, or an error with no response such as a timeout, calls onRefresh.
 */
package app.network;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.callback.ItemCallback;
import app.device.Device2;

public class LoginErrorListener implements Response.ErrorListener {
    public final String tag;
    public final ItemCallback callback;
    public final CloudRequestManager owner;
    public final Device2 device;

    public LoginErrorListener(CloudRequestManager owner, String tag, ItemCallback callback, Device2 device) {
        this.owner = owner;
        this.tag = tag;
        this.callback = callback;
        this.device = device;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d(LoginErrorListener.class.toString(), "eLAN LOGIN ERROR " + tag);

        // error is used without a null check, so this listener expects the non-null VolleyError
        // that Volley supplies.
        if (error.networkResponse != null) {

            Log.d(LoginErrorListener.class.toString(), "eLAN LOGIN " + tag + " STATUS CODE " + error.networkResponse.statusCode);
            if (error.networkResponse.statusCode == 401) {
                if (callback != null) {
                    callback.onItemSelected(this.device);
                }
            } else {
                if (callback != null) {
                    callback.onRefresh();
                }
            }

        } else {
            Log.d(LoginErrorListener.class.toString(), "eLAN LOGIN " + tag + " RESPONSE " + error.getMessage());
            if (callback != null) {
                callback.onRefresh();
            }
        }
    }
}
