/*
 * Volley error listener that retries a failed cloud request in one of two ways, and otherwise
 * reports the error. It keeps the original method, URL, JSON body and listeners so it can resend
 * the same request. An SSL peer-verification failure makes the owning client rebuild its request
 * queue before resending. Two specific parsed error codes start a fresh login instead.
 */
package app.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import app.cloud.ErrorParser;
import cz.dratemex.ihcmarf.common.Application;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

public class SslRetryErrorListener implements Response.ErrorListener {

	public final CloudRpcClient owner;
	public final int method;
	public final String url;
	public final JSONObject body;
	public final Response.Listener listener;
	public final Response.ErrorListener errorListener;

	public SslRetryErrorListener(CloudRpcClient owner, int i, String str,
			JSONObject jSONObject, Response.Listener listener,
			Response.ErrorListener errorListener) {
		this.owner = owner;
		this.method = i;
		this.url = str;
		this.body = jSONObject;
		this.listener = listener;
		this.errorListener = errorListener;
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		boolean handled = true;
		if (volleyError != null) {
			// The new queue's HTTP stack uses the socket factory that CloudRpcClient builds for
			// this owner. Later requests from the owner also use this replacement queue.
			if (volleyError.getCause() instanceof SSLPeerUnverifiedException) {
				// Rebuild the queue with the client's socket factory and send the request again
				this.owner.requestQueue =
						Volley.newRequestQueue(Application.getInstance(), new HurlStack(null, CloudRpcClient.socketFactoryFor(this.owner)));
				this.owner.sendRequest(this.method, this.url,
						this.body, this.listener, this.errorListener);
			} else {
				int parseErrorCode = ErrorParser.INSTANCE.parseErrorCode(volleyError, null);
				// For parsed codes 7 or 8, a login is started, and a CloudAuthCallback holding
				// this listener receives the result.
				if (parseErrorCode == 8 || parseErrorCode == 7) {
					this.owner.login(new CloudAuthCallback(this)
					);
				} else {
					handled = false;
				}
			}
		} else {
			handled = false;
		}
		// Reached for a null error and for any non-SSL error whose code is not 7 or 8. The
		// caller's error listener is preferred, and the owner handles the error when no listener
		// was given.
		if (!handled) {
			Response.ErrorListener errorListener = this.errorListener;
			if (errorListener != null) {
				errorListener.onErrorResponse(volleyError);
			} else {
				this.owner.onErrorResponse(volleyError);
			}
		}
	}
}
