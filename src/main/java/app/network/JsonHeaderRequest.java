/*
 * Volley JSON object request that can replace the default headers and always asks for immediate
 * priority. It accepts an empty body, or one that is just an empty JSON string, rather than
 * failing to parse it.
 */
package app.network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHeaderRequest extends JsonObjectRequest {

    public final Map<String, String> headers;

    public JsonHeaderRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        // The cast selects the JSONObject super constructor; a null body means the request carries
        // no payload.
        super(method, url, (JSONObject) null, listener, errorListener);
        this.headers = headers;
    }

    public JsonHeaderRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, url, jsonRequest, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Volley's default headers; a non-null map is sent exactly as
        // given.
        return headers == null ? super.getHeaders() : headers;
    }

    @Override
    public Priority getPriority() {
        return Priority.IMMEDIATE;
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's content-type header, with Volley's default
            // when none is declared.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            if (!TextUtils.isEmpty(jsonString)) {
                // A body of exactly two quote characters is a JSON string, not an object, so it is
                // wrapped; the result is {"result":"\"\""} with the quotes kept.
                if (jsonString.equalsIgnoreCase("\"\"")) {

                    JSONObject res = new JSONObject().put("result", jsonString);
                    return Response.success(res, HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                }


            } else {
                // An empty body yields an empty JSONObject instead of an error.
                return Response.success(new JSONObject(), HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            // Both failures reach the error listener as a ParseError.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
