/*
 * Error listener for setDeviceStates. When the failure's cause is SSLPeerUnverifiedException, it
 * replaces the client's shared request queue with one built on a new socket factory and sends the
 * same request again. Any other error, including a null one, goes to the caller's error listener,
 * or to CloudRpcClient when there is none.
 */
package app.network;

import cz.dratemex.ihcmarf.common.Application;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import javax.net.ssl.SSLPeerUnverifiedException;

public class MultiStateErrorListener implements Response.ErrorListener {
    public final CloudRpcClient cloudRpc;
    public final Response.ErrorListener errorListener;
    public final int requestType;
    public final String mac;
    public final String devId;
    public final long[] states;
    /**
     * Raw listener type, passed unchanged into setDeviceStates on a resend.
     */
    public final Response.Listener successListener;

    public MultiStateErrorListener(CloudRpcClient cloudRpc, int requestType, String mac, String devId, long[] states, Response.Listener successListener, Response.ErrorListener errorListener) {
        this.cloudRpc = cloudRpc;
        this.requestType = requestType;
        this.mac = mac;
        this.devId = devId;
        this.states = states;
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        boolean sent = false;
        // The resend creates a new listener of this type, so a repeated SSL peer failure causes
        // another rebuild and another resend.
        if (error != null && error.getCause() instanceof SSLPeerUnverifiedException) {
            // rebuild the queue with a fresh socket factory and resend
            cloudRpc.requestQueue = Volley.newRequestQueue(Application.getInstance(), new HurlStack(null, CloudRpcClient.socketFactoryFor(cloudRpc)));
            cloudRpc.setDeviceStates(requestType, mac, devId, states, successListener, errorListener);
            sent = true;
        }

        if (!sent) {
            if (errorListener != null) {
                errorListener.onErrorResponse(error);
            } else {
                cloudRpc.onErrorResponse(error);
            }
        }
    }
}
