/*
 * Processes the JSON reply to a state request for one devId and state value. A reply carrying
 * result goes to listener, or to CloudRpcClient.onResponse when listener is null. Otherwise the
 * error string is parsed as a JSON object. Code 401 starts cloudRpc.login with an AuthRetryHandler
 * holding this listener. Anything else, including an error without a code, is reported through
 * notifyError.
 */
package app.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class StateResponseListener implements Response.Listener<JSONObject> {
    public final CloudRpcClient cloudRpc;
    public final Response.ErrorListener errorListener;
    public final Response.Listener listener;
    public final int requestType;
    public final String mac;
    public final int devId;
    public final long state;

    public StateResponseListener(CloudRpcClient cloudRpc, Response.Listener listener, int requestType, String mac, int devId, long state, Response.ErrorListener errorListener) {
        this.cloudRpc = cloudRpc;
        this.listener = listener;
        this.requestType = requestType;
        this.mac = mac;
        this.devId = devId;
        this.state = state;
        this.errorListener = errorListener;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            if (!response.has("result")){
                JSONObject error = new JSONObject(response.getString("error"));
                // has is checked first so getInt never reads a missing code; a codeless error
                // falls through to notifyError.
                if (error.has("code") && error.getInt("code") == 401) {
                    //wrong authorization key - try to login first
                    cloudRpc.login(new AuthRetryHandler(this));
                } else {
                    notifyError(error.toString());
                }
            } else {
                if (listener != null) {
                    listener.onResponse(response);
                } else {
                    cloudRpc.onResponse(response);
                }
            }
        } catch (JSONException e) {
            // Parse failures, such as a missing error key or a non-JSON error string, are reported
            // with the exception message.
            e.printStackTrace();
            notifyError(e.getMessage());
        }
    }

    /**
     * The message is wrapped in a VolleyError; with no errorListener the failure is silently
     * dropped.
     */
    private void notifyError(String message) {
        if (errorListener != null) {
            errorListener.onErrorResponse(new VolleyError(message));
        }
    }
}
