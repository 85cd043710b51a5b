/*
 * Volley request that hands the raw response body to a listener as a byte array, with caching
 * turned off. The caller may supply a header map and a form-parameter map, and each one replaces
 * Volley's default when it is non-null. While the response is parsed, its headers are kept in a
 * public field so callers can read them after the request completes.
 */
package app.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class ByteArrayRequest extends Request<byte[]> {
    public final Response.Listener<byte[]> listener;
    public Map<String, String> extraParams;
    public Map<String, String> responseHeaders;
    public final Map<String, String> fixedParams;

    public ByteArrayRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, HashMap<String, String> params,
                            Map<String, String> fixedParams) {
        super(method, url, errorListener);
        setShouldCache(false);
        this.listener = listener;
        extraParams = params;
        this.fixedParams = fixedParams;
    }

    @Override
    public void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return fixedParams == null ? super.getHeaders() : fixedParams;
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return extraParams == null ? super.getParams() : extraParams;
    }

    @Override
    public VolleyError parseNetworkError(VolleyError volleyError) {
        // Calls the base parser but returns the incoming error object, so the error listener gets
        // the error exactly as the network layer produced it.
        super.parseNetworkError(volleyError);
        return volleyError;
    }

    @Override
    public Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Headers are stored before the try block, so they stay available even when building the
        // cache entry fails.
        responseHeaders = response.headers;
        try {
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }
}
