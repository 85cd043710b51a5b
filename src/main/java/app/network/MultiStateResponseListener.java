/*
 * Handles the JSON reply to a multi-state request. A reply with a result key goes to listener, or
 * to CloudRpcClient.onResponse when listener is null. A reply without result is read as an error
 * object parsed from its error string. Code 401 starts cloudRpc.login with a MultiAuthRetryHandler
 * wrapping this listener, and other codes go to errorListener as a VolleyError. The request fields
 * stay public on the listener that the handler receives.
 */
package app.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiStateResponseListener implements Response.Listener<JSONObject> {
    public final CloudRpcClient cloudRpc;
    public final Response.ErrorListener errorListener;
    public final Response.Listener listener;
    public final int requestType;
    public final String mac;
    public final String devId;
    public final long[] states;

    public MultiStateResponseListener(CloudRpcClient cloudRpc, Response.Listener listener, int requestType, String mac, String devId, long[] state, Response.ErrorListener errorListener) {
        this.cloudRpc = cloudRpc;
        this.listener = listener;
        this.requestType = requestType;
        this.mac = mac;
        this.devId = devId;
        this.states = state;
        this.errorListener = errorListener;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            if (!response.has("result")){
                // getString throws if error is missing, and the JSONObject constructor throws if
                // the string is not an object. Both reach the catch, which only prints the trace.
                JSONObject error = new JSONObject(response.getString("error"));
                // An error object with no code key is dropped, and no listener is called.
                if (error.has("code")) {
                    if(error.getInt("code") == 401) {
                        //wrong authorization key - try to login first
                        cloudRpc.login(new MultiAuthRetryHandler(this));
                    } else if (errorListener != null) {
                        errorListener.onErrorResponse(new VolleyError(error.toString()));
                    }
                }
            } else {
                if (listener != null) {
                    listener.onResponse(response);
                } else {
                    cloudRpc.onResponse(response);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
