/*
 * Volley request that sends a caller-supplied byte body, with optional custom headers, and
 * delivers the response body as a String. Volley calls getBody and getHeaders while sending and
 * parseNetworkResponse on a worker thread. It then calls deliverResponse, which hands the text to
 * the listener.
 */
package app.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class BodyStringRequest extends Request<String> {
    public final Response.Listener<String> listener;
    public final byte[] body;
    public final Map<String, String> headers;

    public BodyStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, byte[] body, Map<String, String> headers) {
        super(method, url, errorListener);
        this.body = body;
        this.listener = listener;
        this.headers = headers;
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null header map falls back to Volley's default headers instead of sending no headers.
        if(this.headers==null){
            return super.getHeaders();
        }
        return this.headers;
    }

    @Override
    public VolleyError parseNetworkError(VolleyError volleyError) {
        // The base result is discarded, so the error passed in is returned unchanged.
        super.parseNetworkError(volleyError);
        return volleyError;
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the Content-Type header, or with Volley's default
            // when none is given. An unsupported charset becomes a ParseError.
            String string = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(string, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverResponse(String response) {
        listener.onResponse(response);
    }

}
