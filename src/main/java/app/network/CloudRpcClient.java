/*
 * Singleton cloud client that sends JSON requests through one Volley queue, which is built on an
 * SSL socket factory when the instance is created. setDeviceState and setDeviceStates send a
 * "do_action" JSON-RPC call with a Basic authorization header built from the stored user and auth
 * key. Their response and error listeners keep every argument, so the same request can be sent
 * again. When a failure is caused by SSLPeerUnverifiedException, this class and the state error
 * listeners replace requestQueue with a new one. login posts the stored credentials, and
 * LoginResponseListener saves the returned tokens.
 */
package app.network;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.callback.ItemCallback;
import app.util.Preferences;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public enum CloudRpcClient implements Response.ErrorListener, Response.Listener<JSONObject> {
    /**
     * The single instance. Its constructor runs when the enum is first used and calls
     * Application.getInstance(), so the application object must already exist at that point.
     */
    INSTANCE;

    /**
     * Public and not final because error listeners swap in a new queue after an SSL peer failure;
     * later sends use whichever queue is current at that moment.
     */
    public RequestQueue requestQueue;
    private CloudRpcClient() {
        requestQueue = Volley.newRequestQueue(Application.getInstance(), new HurlStack(null, createSocketFactory()));
    }

    /**
     * Besides returning a factory, this installs it and a hostname verifier as the process-wide
     * defaults for HttpsURLConnection, so every such connection in the app is affected, not only
     * this queue. Any exception is printed and null is returned.
     */
    public final SSLSocketFactory createSocketFactory() {
        try {
            HttpsURLConnection.setDefaultHostnameVerifier(new TrustedHostnameVerifier(this));
            SSLContext context = SSLContext.getInstance("TLS");
            // On API 19 and below a custom trust manager is supplied. Newer versions pass nulls,
            // so SSLContext falls back to the platform's default key managers, trust managers and
            // random source.
            if (Build.VERSION.SDK_INT <= 19) {
                TrustManager[] trust = {new CertificateTrustManager2(this)};
                context.init(null, trust, new SecureRandom());
            } else {
                context.init(null, null, null);
            }
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            return context.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Static entry point the error listeners use to rebuild requestQueue. Each call initialises a
     * new SSLContext and installs the process-wide HTTPS defaults again.
     */
    public static SSLSocketFactory socketFactoryFor(CloudRpcClient cloudRpcClient) {
        return cloudRpcClient.createSocketFactory();
    }

    public final String buildPostUrl() {
        String user = Preferences.INSTANCE.readString("CLOUD_USER");
        String authKey = Preferences.INSTANCE.readString("CLOUD_AUTHKEY");
        try {
            user = URLEncoder.encode(user, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "https://" + user + ":" + authKey + "@" + Application.getStringResource(Application.isEpdevLab() ? R.string.devlab_post_url : R.string.cloud_post_url);
    }

    /**
     * Reads the X.509 certificate from the raw resource rootca and stores it under alias "ca" in
     * an empty BKS key store. It then builds a TLS context that, like createSocketFactory, becomes
     * the process-wide HttpsURLConnection default along with its own hostname verifier. Every
     * checked failure is printed and leads to a null return.
     */
    public SSLSocketFactory createRootCaSocketFactory() {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            Certificate ca;
            InputStream caInput = Application.getInstance().getResources().openRawResource(R.raw.rootca);
            try {
                ca = certificateFactory.generateCertificate(caInput);
                Log.e("CERT", "ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                // Closed in finally so the resource stream is released even when parsing the
                // certificate throws.
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance("BKS");

            // A key store must be loaded before entries can be set; load(null, null) creates an
            // empty one.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext with the custom trust manager
            HttpsURLConnection.setDefaultHostnameVerifier(new RootCaHostnameVerifier(this));
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new CertificateTrustManager()}, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            return context.getSocketFactory();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error != null) {
            Log.d(CloudRpcClient.class.toString(), "RPC response... ERROR " + error.toString());
            if (error.getCause() instanceof SSLPeerUnverifiedException) {
                requestQueue = Volley.newRequestQueue(Application.getInstance(), new HurlStack(null, createSocketFactory()));
            }
        } else {
            Log.d(CloudRpcClient.class.toString(), "RPC response... ERROR");
        }
    }

    /**
     * Generic sender with no auth headers. JsonResponseListener wraps the caller's listener, and
     * SslRetryErrorListener receives every argument so it can resend. DefaultRetryPolicy(10000, 1,
     * 1) means a 10 s timeout and one retry, and backoff multiplier 1 makes Volley add 10000 * 1,
     * so the retry waits 20 s.
     */
    public void sendRequest(int method, String url, JSONObject params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JsonHeaderRequest request = new JsonHeaderRequest(method, url, params, new JsonResponseListener(this, listener), new SslRetryErrorListener(this, method, url, params, listener, errorListener), null);
        requestQueue.add(request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1)));
        Log.d(CloudRpcClient.class.toString(), "Request send... " + (params != null ? params.toString() : "null") + " url: " + url);
    }

    /**
     * Sends one "do_action" call with request id 6 and the params state, dev_id and mac to the
     * credentialed post URL, with a Basic authorization header. StateResponseListener and
     * StateErrorListener receive every argument, so a login or SSL failure can call this method
     * again with the same values.
     */
    public void setDeviceState(int method, String mac, int devId, long state, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JsonRpcClient request = new JsonRpcClient();
        request.setMethod("do_action");
        request.setRequestId(6);
        request.addLongParam("state", state);
        request.addIntParam("dev_id", devId);
        request.addStringParam("mac", mac);
        JsonHeaderRequest jsonObjectRequest = new JsonHeaderRequest(method, buildPostUrl(), request.buildJson(), new StateResponseListener(this, listener, method, mac, devId, state, errorListener), new StateErrorListener(this, method, mac, devId, state, listener, errorListener), authHeaders());
        requestQueue.add(jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1)));
        // log the host only, the post url carries the credentials
        Log.d(CloudRpcClient.class.toString(), "Request send... " + (request.buildJson() != null ? request.buildJson().toString() : "null") + " url: " + Application.getStringResource(Application.isEpdevLab() ? R.string.devlab_post_url : R.string.cloud_post_url));
    }

    /**
     * Same call as setDeviceState, but state is a long array and dev_id a string, handled by the
     * Multi listeners. The array is kept by reference, so a resend reads its contents at resend
     * time.
     */
    public void setDeviceStates(int method, String mac, String devId, long[] states, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JsonRpcClient request = new JsonRpcClient();
        request.setMethod("do_action");
        request.setRequestId(6);
        request.addLongArrayParam("state", states);
        request.addStringParam("dev_id", devId);
        request.addStringParam("mac", mac);
        JsonHeaderRequest jsonObjectRequest = new JsonHeaderRequest(method, buildPostUrl(), request.buildJson(), new MultiStateResponseListener(this, listener, method, mac, devId, states, errorListener), new MultiStateErrorListener(this, method, mac, devId, states, listener, errorListener), authHeaders());
        requestQueue.add(jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1)));
        // log the host only, the post url carries the credentials
        Log.d(CloudRpcClient.class.toString(), "Request send... " + (request.buildJson() != null ? request.buildJson().toString() : "null") + " url: " + Application.getStringResource(Application.isEpdevLab() ? R.string.devlab_post_url : R.string.cloud_post_url));
    }

    /**
     * Posts the stored CLOUD_USER and CLOUD_PASSWORD as JSON to cloud_ip_port + "/v1/auth/login",
     * without auth headers. LoginResponseListener turns the reply into a callback event, and
     * request errors go to ErrorStatusListener with the same callback. A JSONException while
     * building the body drops the login, and the callback is never called.
     */
    public void login(ItemCallback callback) {
        String user = Preferences.INSTANCE.readString("CLOUD_USER");
        String password = Preferences.INSTANCE.readString("CLOUD_PASSWORD");
        JSONObject loginRequest = new JSONObject();
        String url = Application.getStringResource(R.string.cloud_ip_port) + "/v1/auth/login";

        try {
            loginRequest.put("username", user);
            loginRequest.put("password", password);
            JsonHeaderRequest request = new JsonHeaderRequest(Request.Method.POST, url, loginRequest, new LoginResponseListener(this, callback), new ErrorStatusListener(this, callback), null);
            // Volley's add returns the same request, so the retry policy is set on the request
            // that was just queued.
            requestQueue.add(request).setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.d(CloudRpcClient.class.toString(), "RPC response... " + response.toString());
    }

    /**
     * Builds the Basic header from the URL-encoded user and the stored auth key. For example, user
     * "a b" with key "k" gives "a+b:k", whose Base64 is "YStiOms=", so the header is "Basic
     * YStiOms=". NO_WRAP keeps the encoding on one line, and getBytes uses the platform charset,
     * which is UTF-8 on Android.
     */
    public final Map<String, String> authHeaders() {
        Map<String, String> headers = new HashMap<>();
        String user = Preferences.INSTANCE.readString("CLOUD_USER");
        String authKey = Preferences.INSTANCE.readString("CLOUD_AUTHKEY");
        try {
            user = URLEncoder.encode(user, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String auth = user + ":" + authKey;
        String authentication = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
        if (authentication.indexOf("\n") < authentication.length() - 2) {
            authentication = authentication.replaceFirst("\n", "");
        }
        String authHeader = "Basic " + authentication;
        headers.put("authorization", authHeader);
        return headers;
    }
}
