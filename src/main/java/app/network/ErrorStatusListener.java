/*
 * Volley error listener that turns a failed request into an ItemCallback event. A 401 status calls
 * onItemSelected with null. Any other status, a missing response or a null error calls onRefresh.
 */
package app.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.callback.ItemCallback;

public class ErrorStatusListener implements Response.ErrorListener {
    public final ItemCallback callback;
    public final CloudRpcClient api;

    public ErrorStatusListener(CloudRpcClient api, ItemCallback callback) {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if(error!=null&&error.networkResponse!=null)
            if(error.networkResponse.statusCode==401)
                callback.onItemSelected(null);
            else
                callback.onRefresh();
        else
            callback.onRefresh();
    }
}
