/*
 * Error listener for setDeviceState, matching MultiStateErrorListener but with an int device id
 * and a single long state. When the cause is SSLPeerUnverifiedException, it rebuilds the shared
 * queue on CloudRpcClient with a new socket factory and calls setDeviceState again with the kept
 * arguments. Any other error, or a null one, goes to the caller's error listener, or to
 * CloudRpcClient's logging listener when none was given.
 */
package app.network;

import cz.dratemex.ihcmarf.common.Application;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import javax.net.ssl.SSLPeerUnverifiedException;

public class StateErrorListener implements Response.ErrorListener {
        public final CloudRpcClient cloudRpc;
        public final Response.ErrorListener errorListener;
        public final int requestType;
        public final String mac;
        public final int devId;
        public final long state;
        public final Response.Listener successListener;

        public StateErrorListener(CloudRpcClient cloudRpc, int requestType, String mac, int devId, long state, Response.Listener successListener, Response.ErrorListener errorListener) {
            this.cloudRpc = cloudRpc;
            this.requestType = requestType;
            this.mac = mac;
            this.devId = devId;
            this.state = state;
            this.successListener = successListener;
            this.errorListener = errorListener;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            boolean sent = false;
            if (error != null && error.getCause() instanceof SSLPeerUnverifiedException) {
                // rebuild the queue with a fresh socket factory and resend
                cloudRpc.requestQueue = Volley.newRequestQueue(Application.getInstance(), new HurlStack(null, CloudRpcClient.socketFactoryFor(cloudRpc)));
                cloudRpc.setDeviceState(requestType, mac, devId, state, successListener, errorListener);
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
