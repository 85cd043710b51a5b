/*
 * Routes a JSON response to the caller's listener when one was given. Otherwise it sends the
 * response to the CloudRpcClient's own onResponse.
 */
package app.network;

import com.android.volley.Response;

import org.json.JSONObject;

/** Response.Listener - preda odpoved zadanemu listeneru,
 *  jinak ji preda klientovi
 **/
public class JsonResponseListener implements Response.Listener<JSONObject> {
    public final CloudRpcClient api;
    public final Response.Listener listener;

    public JsonResponseListener(CloudRpcClient task, Response.Listener listener){
        this.api = task;
        this.listener = listener;
    }

    @Override
    public void onResponse(JSONObject response) {
        if(listener!=null)
            listener.onResponse(response);
        else
            api.onResponse(response);

    }
}
