/*
 * A Volley request that sends an optional string body as UTF-8 with caller-supplied headers and
 * hands the reply to a listener as a string. When the response carries a Set-Cookie header, that
 * header's value is delivered instead of the body.
 */
package app.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class TextRequest extends Request<String> {
	public final Response.Listener<String> listener;
	public final Map<String, String> headers;
	public final String body;

	public TextRequest(int method, String url, String requestBody,
			Response.Listener<String> listener,
			Response.ErrorListener errorListener, Map<String, String> headers) {
		super(method, url, errorListener);
		this.listener = listener;
		body = requestBody;
		this.headers = headers;
	}

	@Override
	public byte[] getBody() {
		try {
			return body == null ? null : body.getBytes("utf-8");
		} catch (UnsupportedEncodingException uee) {
			VolleyLog
					.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
							body, "utf-8");
			return null;
		}
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A null header map falls back to Volley's default headers.
		if (headers == null) {
			return super.getHeaders();
		} else {
			return headers;
		}
	}

	@Override
	public Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// When Set-Cookie is present it replaces the decoded body, so the listener receives
			// the cookie value rather than the response text.
			if (response.headers.containsKey("Set-Cookie")) {
				parsed = response.headers.get("Set-Cookie");
			}
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
		// The cache entry is built from the response headers by Volley's parser.
		return Response.success(parsed,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	public void deliverResponse(String response) {
		listener.onResponse(response);
	}
}
