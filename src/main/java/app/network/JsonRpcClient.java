/*
 * Builds a JSON-RPC 2.0 request from named parameters and posts it over HTTPS, returning the reply
 * parsed as a JSON object. Callers set the method, an optional auth token, the request id and the
 * parameters, then call send. send serialises through buildJson and blocks on the network, so it
 * has to run off the UI thread. Parameters accumulate in per-type maps that send never clears, so
 * a reused client resends earlier values unless the same name overwrites them.
 */
package app.network;

import android.text.TextUtils;
import android.util.Log;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import app.util.CommonUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import com.google.gson.internal.LinkedTreeMap;
import io.fabric.sdk.android.services.network.HttpRequest;

public class JsonRpcClient {

    /**
     * Uses the devlab_url resource when Application.isEpdevLab() is true, otherwise cloud_url;
     * setUrl replaces it.
     */
    public String url = Application.getStringResource((Application.isEpdevLab() ? R.string.devlab_url : R.string.cloud_url));

    public String method;
    public String authToken;
    /**
     * These maps iterate in insertion order, which fixes the order in which keys are written into
     * params.
     */
    public LinkedHashMap<String, Integer> intParams = new LinkedHashMap<>();
    public LinkedHashMap<String, int[]> intArrayParams = new LinkedHashMap<>();
    public LinkedHashMap<String, Long> longParams = new LinkedHashMap<>();
    public LinkedHashMap<String, long[]> longArrayParams = new LinkedHashMap<>();
    public LinkedHashMap<String, String> stringParams = new LinkedHashMap<>();
    public int requestId;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMethod(String m) {
        method = m;
    }

    public void setAuthToken(String token) {
        // Stored already Base64-encoded, ready to follow "Basic " in the authorization header; an
        // unset or empty token sends no such header.
        authToken = HttpRequest.Base64.encode(token);
    }

    public void setRequestId(int id) {
        requestId = id;
    }

    public JSONObject send() throws IOException, KeyManagementException, NoSuchAlgorithmException, JSONException {
        JSONObject jsonResponse = null;
        try {
            String data = buildJson().toString();

            Log.d("JSONRPCClient", "url: " + url);
            Log.d("JSONRPCClient", "data: " + data);

            // Application's TLS setup runs before each connection is opened.
            Application.initTls(Application.getInstance().getApplicationContext());

            URL url_tmp = new URL(url);
            // The cast needs an https URL; for a plain http URL openConnection returns a non-HTTPS
            // connection and the cast throws.
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url_tmp.openConnection();


            // A read may wait 10 s, but connecting may take only 2 s.
            httpsURLConnection.setReadTimeout(10000);
            httpsURLConnection.setConnectTimeout(2000);
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setDoOutput(true);

            if (!TextUtils.isEmpty(authToken)) {
                httpsURLConnection.setRequestProperty("authorization", "Basic " + authToken);
            }
            httpsURLConnection.setRequestProperty("content-type", "application/json");

            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // Null arguments make the context use the platform's default key managers, trust
            // managers and random source.
            sslcontext.init(null, null, null);
            httpsURLConnection.setSSLSocketFactory(sslcontext.getSocketFactory());

            // This connection uses IpHostnameVerifier instead of the default hostname check.
            httpsURLConnection.setHostnameVerifier(new IpHostnameVerifier(this));

            OutputStream outputStream;
            BufferedWriter bufferedWriter;


            Log.d("JSONRPCClient", "BEFORE execute");

            outputStream = httpsURLConnection.getOutputStream();
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            bufferedWriter.write(data);
            bufferedWriter.flush();
            // The body has to be fully written before getInputStream, which waits for the server's
            // reply.
            bufferedWriter.close();
            outputStream.close();

            Log.d("JSONRPCClient", "AFTER execute");

            Log.d("JSONRPCClient", "BEFORE response");
            JSONTokener tokener;
            // For an HTTP error status getInputStream throws an IOException, which reaches the
            // caller through the rethrow below.
            InputStream is = httpsURLConnection.getInputStream();

            if (null != is) {
                String responseStr = CommonUtils.readStream(is, false);
                Log.d("JSONRPCClient", "response: " + responseStr);
                tokener = new JSONTokener(responseStr);
                // The reply has to be a JSON object; a top-level array or literal fails this cast
                // with a ClassCastException.
                jsonResponse = (JSONObject) tokener.nextValue();
                is.close();
            }
            Log.d("JSONRPCClient", "AFTER response");

            httpsURLConnection.disconnect();
            Log.d("JSONRPCClient", "END httpURLConnection");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return jsonResponse;
    }

    public void addStringParam(String name, String value) {
        stringParams.put(name, value);
    }

    public void addIntParam(String name, int value) {
        intParams.put(name, value);
    }

    public void addLongParam(String name, long value) {
        longParams.put(name, value);
    }

    public void addLongArrayParam(String name, long[] value) {
        longArrayParams.put(name, value);
    }

    /**
     * The maps are merged in a fixed order: ints, int arrays, longs, long arrays, then strings. A
     * later map overwrites an earlier one on the same key, so a string param wins over an int
     * param with the same name.
     */
    public JSONObject buildJson() {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectParams = new JSONObject();
        LinkedTreeMap<String, String> tmpJsonParams = new LinkedTreeMap<>();

        try {
            if (intParams.size() > 0) {
                for (String key : intParams.keySet()) {
                    jsonObjectParams.put(key, intParams.get(key));
                }
            }
            if (intArrayParams.size() > 0) {
                for (String key : intArrayParams.keySet()) {
                    JSONArray array_jo = new JSONArray();
                    int[] values = intArrayParams.get(key);
                    for (int value : values) {
                        array_jo.put(value);
                    }
                    jsonObjectParams.put(key, array_jo);
                }
            }
            if (longParams.size() > 0) {
                for (String key : longParams.keySet()) {
                    jsonObjectParams.put(key, longParams.get(key));
                }
            }
            if (longArrayParams.size() > 0) {
                for (String key : longArrayParams.keySet()) {
                    JSONArray array_jo = new JSONArray();
                    long[] values = longArrayParams.get(key);
                    for (long value : values) {
                        array_jo.put(value);
                    }
                    jsonObjectParams.put(key, array_jo);
                }
            }
            if (stringParams.size() > 0) {
                // This copy also feeds toJsonArray below, so the positional array keeps the order
                // in which string params were added.
                tmpJsonParams.putAll(stringParams);
                for (String key : tmpJsonParams.keySet()) {
                    jsonObjectParams.put(key, tmpJsonParams.get(key));
                }
            }

            jsonObject.put("jsonrpc", "2.0");
            jsonObject.put("method", method);
            // With no parameters the params member is left out; the id is always written.
            if (jsonObjectParams.length() > 0) {
                // If any param is named "email", params becomes a positional array of the string
                // values only, and numeric params are dropped. Example: strings email="a" and
                // password="b" plus int x=1 give "params":["a","b"].
                if (jsonObjectParams.has("email"))
                    jsonObject.put("params", toJsonArray(tmpJsonParams));
                else
                    jsonObject.put("params", jsonObjectParams);
            }

            jsonObject.put("id", requestId);
        } catch (Exception ex) {
        }
        // If any put throws, the exception is discarded and the object built so far is returned.
        return jsonObject;
    }

    /**
     * konverzia hodnot mapy do JsonArray
     */
    public final JSONArray toJsonArray(LinkedTreeMap<String, String> map) {
        // Keys are dropped; values follow the map's iteration order.
        JSONArray jsonArray = new JSONArray();

        for (String k : map.keySet()) {
            jsonArray.put(map.get(k));
        }

        return jsonArray;
    }
}
