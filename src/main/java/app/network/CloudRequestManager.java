/*
 * Sends HTTP requests to stored connections through a single Volley queue held by an enum
 * singleton. Each request is built with a Cookie header taken from the connection that findDevice
 * resolves from the URL's host and port, and cookieHeaders turns that connection's rawState into
 * the header. Most senders wrap the caller's error listener in a listener that receives this
 * manager and the original arguments so it can act on the same request again. The manager is also
 * the default success and error listener for fire-and-forget actions: both paths clear the
 * "deviceInAction" preference, and a 401 with error code 3 makes every selected connection log in
 * again.
 */
package app.network;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RequestQueue.RequestFinishedListener;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.callback.ItemCallback;
import app.database.DeviceTable;
import app.database.ElanDao;
import app.device.Device;
import app.device.Device2;
import app.device.DeviceChannel;
import app.util.CommonUtils;
import app.util.Preferences;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public enum CloudRequestManager implements Listener<JSONObject>, ErrorListener, RequestFinishedListener<Object> {

    /**
     * Sole instance; the JVM constructs it on first access, so Application.getInstance() must
     * already return a context by then.
     */
    INSTANCE;

    /**
     * Replaced by resetQueueAndSend; the replacement queue does not get the finished listener
     * registered in the constructor.
     */
    public RequestQueue queue;

    CloudRequestManager() {
        queue = Volley.newRequestQueue(Application.getInstance());
        queue.addRequestFinishedListener(this);
    }

    /**
     * Has no body, so calling it leaves the queue running.
     */
    public void release() {
    }

    /**
     * The header connection is device2 when given, otherwise the one matched from the URL; retry
     * policy is a 10000 ms first timeout with one retry, and Volley's default multiplier of 1
     * makes the retry wait 20000 ms.
     */
    public void sendJsonRequest(final int method, final JSONObject object, final String url, Listener<JSONObject> listener, final ErrorListener errorListener, Device2 device2) {
        Request<JSONObject> request = new JsonHeaderRequest(method, url, object, listener, new JsonRetryErrorListener(this, url, method, object, listener, errorListener), cookieHeaders(device2 != null ? device2 : findDevice(url)));
        Log.d(CloudRequestManager.class.toString(), "Request send... " + (object != null ? object.toString() : "null") + " url: " + url);
        queue.add(request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)));
    }

    /**
     * The URL is a plain concatenation of baseUrl and id, so baseUrl must already end with any
     * separator. Success goes to this manager's onResponse; errors go to SessionErrorListener,
     * which gets baseUrl and id separately.
     */
    public void sendSceneAction(String id, String baseUrl) {
        final String url = baseUrl + id;
        Request<JSONObject> request;
        request = new JsonHeaderRequest(Request.Method.PUT, url, null, this, new SessionErrorListener(this, baseUrl, id), cookieHeaders(findDevice(url)));
        Log.d(CloudRequestManager.class.toString(), "Making scene action");
        Log.d(CloudRequestManager.class.toString(), url);
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        Log.d(CloudRequestManager.class.toString(), "SceneRequest send...");
    }

    /**
     * Returns without sending on a null action or when no device matches serverId. The PUT body is
     * a single key, the action, with a JSON null value; cloudId is used as the URL's host part.
     */
    public void sendIrAction(String serverId, String action) {
        if (action == null)
            return;
        Device device = DeviceTable.getByServerId(serverId);
        if (device == null)
            return;
        final String url = "http://" + device.cloudId + "/api/devices/" + serverId;
        final JSONObject object = new JSONObject();
        try {
            object.put(action, JSONObject.NULL);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // If put failed the object stays empty and nothing is queued, yet the log lines below
        // still run.
        if (object.length() != 0) {
            Request<JSONObject> request;
            request = new JsonHeaderRequest(Request.Method.PUT, url, object, this, this, cookieHeaders(findDevice(url)));
            queue.add(request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)));
        }
        Log.d(CloudRequestManager.class.toString(), "Object:" + object.toString());
        Log.d(CloudRequestManager.class.toString(), "Making action");
        Log.d(CloudRequestManager.class.toString(), "URL:" + url);
        Log.d(CloudRequestManager.class.toString(), "IrActionRequest send...");
    }

    /**
     * Timeout 20000 ms with one retry at multiplier 1, so the second attempt waits 40000 ms; the
     * retry listener receives the string body to resend it.
     */
    public void sendStringRequest(int method, String url, String json, Listener<String> listener, ErrorListener originalErrorListener) {
        ErrorListener errorListener = new AuthRetryErrorListener(this, url, method, json, listener, originalErrorListener);
        Map<String, String> headers = cookieHeaders(findDevice(url));
        Request<String> textRequest = new TextRequest(method, url, json, listener, errorListener, headers);
        queue.add(textRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f)));
    }

    /**
     * Stopping the old queue halts its dispatchers, so requests still pending on it are not sent.
     * The new request uses a 110000 ms timeout and reports errors straight to the caller's
     * listener, with no wrapper.
     */
    public void resetQueueAndSend(final int method, final JSONObject object, final String url, Listener<JSONObject> listener, ErrorListener errorListener) {
        queue.stop();
        queue = Volley.newRequestQueue(Application.getInstance());

        Request<JSONObject> request = new JsonHeaderRequest(method, url, object, listener, errorListener, cookieHeaders(findDevice(url)));
        queue.add(request.setRetryPolicy(new DefaultRetryPolicy(110000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)));
        Log.d(CloudRequestManager.class.toString(), "IrRequest send...");
    }

    /**
     * The body maps each channel name to args[i] by position, or to null when args is null. A call
     * with no extra arguments passes an empty, non-null array, so args needs at least
     * channels.length entries unless null is passed explicitly. Channels with the same name
     * collapse to the last value; for example, channels a and b with args true and 50 give
     * {"a":true,"b":50}.
     */
    public void sendDeviceAction(String serverId, DeviceChannel[] channels, Listener<JSONObject> listener, ErrorListener errorListener, Object... args) {
        Device device = DeviceTable.getByServerId(serverId);
        if (device == null)
            return;
        final String url = "http://" + device.cloudId + "/api/devices/" + serverId;
        final JSONObject object = new JSONObject();
        try {
            // Unlike sendDeviceActionSilent, null entries in channels are not skipped here.
            for (int i = 0; i < channels.length; i++) {
                if (args == null) {
                    object.put(channels[i].name, JSONObject.NULL);
                } else {
                    object.put(channels[i].name, args[i]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object.length() != 0) {
            Request<JSONObject> request;
            // The error wrapper keeps device, channels and args so it can rebuild the same action.
            request = new JsonHeaderRequest(Request.Method.PUT, url, object, listener, new MultiActionErrorListener(this, device, serverId, channels, listener, errorListener, args), cookieHeaders(findDevice(url)));
            queue.add(request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)));
        }
        Log.d(CloudRequestManager.class.toString(), "Object:" + object.toString());
        Log.d(CloudRequestManager.class.toString(), "Making action");
        Log.d(CloudRequestManager.class.toString(), "URL:" + url);
        Log.d(CloudRequestManager.class.toString(), "ActionRequest send... " + object.toString() + " url: " + url);
    }

    /**
     * Success clears the in-action flag through this manager, and errors go to ActionErrorListener
     * instead of to a caller.
     */
    public void sendDeviceActionSilent(String serverId, DeviceChannel[] channels, Object... args) {
        Device device = DeviceTable.getByServerId(serverId);
        if (device == null)
            return;
        final String url = "http://" + device.cloudId + "/api/devices/" + serverId;
        final JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < channels.length; i++) {
                // A null channel is skipped but i still advances, so args stays aligned by
                // position with channels.
                if (channels[i] != null)
                    if (args == null) {
                        object.put(channels[i].name, JSONObject.NULL);
                    } else {
                        object.put(channels[i].name, args[i]);
                    }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object.length() != 0) {
            Request<JSONObject> request;
            request = new JsonHeaderRequest(Request.Method.PUT, url, object, this, new ActionErrorListener(this, device, serverId, channels, args), cookieHeaders(findDevice(url)));
            queue.add(request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)));
        }
        Log.d(CloudRequestManager.class.toString(), "Object:" + object.toString());
        Log.d(CloudRequestManager.class.toString(), "Making action");
        Log.d(CloudRequestManager.class.toString(), "URL:" + url);
        Log.d(CloudRequestManager.class.toString(), "ActionRequest send... " + object.toString() + " url: " + url);
    }

    /**
     * Only URLs ending in "/data" or "/firmware" are sent; for any other URL neither listener is
     * ever called.
     */
    @SuppressLint("StaticFieldLeak")
    public void sendFileRequest(String url, byte[] data, Map<String, String> headers, Listener<String> responseListener, ErrorListener errorListener) {
        if (url.endsWith("/data") || url.endsWith("/firmware")) {
            String cookie = null;
            if (headers != null && headers.containsKey("Cookie")) {
                cookie = headers.get("Cookie");
                // String.replace removes every "AuthAPI=" occurrence, so "AuthAPI=abc" becomes
                // "abc".
                if (cookie.contains("AuthAPI=")) {
                    cookie = cookie.replace("AuthAPI=", "");
                }
            }
            // THREAD_POOL_EXECUTOR lets uploads run in parallel instead of on AsyncTask's serial
            // executor.
            new UploadTask(this, responseListener, errorListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, data, cookie);
        }
    }

    public void sendBitmapRequest(int method, String url, final byte[] content, Listener<String> listener, final ErrorListener originalErrorListener) {
        Device2 device = findDevice(url);
        // Chooses the upload path when CommonUtils.compareVersions(version, "3.0.156") is
        // non-negative; an unknown connection always takes the Volley path.
        boolean useFileRequest = device != null && CommonUtils.compareVersions(device.version, "3.0.156") >= 0;
        if (useFileRequest) {
            if (content != null) {
                sendFileRequest(url, content, cookieHeaders(findDevice(url)), listener, originalErrorListener);
            } else {
                // The synthetic error has no networkResponse, so handlers that branch on status
                // code treat it as a generic failure.
                originalErrorListener.onErrorResponse(new VolleyError("404 Error"));
            }
        } else {
            // Volley path: 40000 ms timeout, one retry at multiplier 1, and the byte body is kept
            // for the resend.
            ErrorListener errorListener = new ByteBodyRetryErrorListener(this, url, method, content, listener, originalErrorListener);
            Request<String> stringRequest = new BodyStringRequest(method, url, listener, errorListener, content, cookieHeaders(findDevice(url)));
            queue.add(stringRequest.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1f)));
            Log.d(CloudRequestManager.class.toString(), "BitmapRequest send...");
        }
    }

    public void eLanLogin(Device2 conn, ItemCallback callback) {
        String url = "http://" + conn.ip + ":" + conn.port + "/login";
        // findDevice fills hardwareVersion and firmwareVersion from the promo username and
        // password resources, so the key sent is the SHA-1 of the SHA-1 of that password.
        String message = "name=" + conn.hardwareVersion + "&key=" + CommonUtils.sha1(CommonUtils.sha1(conn.firmwareVersion));
        // Only spaces are form-encoded; any other reserved character in the name goes through
        // unchanged.
        message = message.replaceAll(" ", "+");

        Log.d(CloudRequestManager.class.toString(), "eLAN LOGIN " + url);
        // The login uses the connection's own cookie, not one looked up from the URL.
        queue.add(new TextRequest(Request.Method.POST, url, message, new ElanLoginResponseListener(this, url, conn, callback), new LoginErrorListener(this, url, callback, conn), cookieHeaders(conn)).setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f)));
    }

    /**
     * Expects a body like {"error":{"code":3}}, which gives 3. Any body that is not JSON, lacks
     * "error" or lacks an integer code returns 0, because every exception is caught.
     */
    public static int parseErrorCode(String error) {
        try {
            JSONObject errorJson = new JSONObject(error);
            if (errorJson.has("error")) {
                return errorJson.getJSONObject("error").getInt("code");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int handleError(VolleyError error, boolean toastNeeded) {
        /*
           On a 401 unauthorized response, returns the error code from the response body.
           On a 400 bad request or any other failure, optionally shows an error toast.
          */
        Preferences.INSTANCE.writeBoolean("deviceInAction", false);
        // Stays 0 unless a 401 carries a body.
        int errorCode = 0;
        if (error.networkResponse != null) {
            if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (error.networkResponse.data != null) {
                    // Bytes are decoded as Latin-1, so each byte maps to one character and the
                    // JSON parse never fails on decoding.
                    errorCode = CloudRequestManager.parseErrorCode(CommonUtils.bytesToLatin1String(error.networkResponse.data));
                    Log.e("error.networkResponse", CommonUtils.bytesToLatin1String(error.networkResponse.data));
                }
            } else if (error.networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                if (toastNeeded) {
                    Toast.makeText(Application.getInstance(), R.string.sceneAction, Toast.LENGTH_SHORT).show();
                }
            } else if (toastNeeded) {
                Toast.makeText(Application.getInstance(), R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();
            }
        } else if (toastNeeded) {
            Toast.makeText(Application.getInstance(), R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();
        }
        return errorCode;
    }

    /**
     * The caller supplies headers directly, so no cookie lookup happens. The retry flag and device
     * go to RequestErrorListener.
     */
    public void sendJsonRequestWithHeaders(int method, JSONObject object, String url, Map<String, String> headers, Listener<JSONObject> listener, ErrorListener originalErrorListener, boolean retry, Device2 device) {
        ErrorListener errorListener = new RequestErrorListener(this, retry, url, device, method, object, listener, originalErrorListener);
        Request<JSONObject> request = new JsonHeaderRequest(method, url, object, listener, errorListener, headers);
        Log.d(CloudRequestManager.class.toString(), "Request send... " + (object != null ? object.toString() : "null") + " url: " + url);
        queue.add(request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)));
    }

    @Override
    public void onResponse(JSONObject response) {
        // The response body is ignored; only the in-action flag is cleared.
        Preferences.INSTANCE.writeBoolean("deviceInAction", false);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Preferences.INSTANCE.writeBoolean("deviceInAction", false);
        if (error.networkResponse != null) {
            if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (error.networkResponse.data != null) {
                    int errorCode = parseErrorCode(CommonUtils.bytesToLatin1String(error.networkResponse.data));
                    // Only code 3 triggers re-login; any other 401 code is just logged.
                    if (errorCode == 3) {
                        // the answer does not name its eLAN: the selected ones sign in again
                        for (Device2 device : ElanDao.getSelectedList(false)) {
                            eLanLogin(device, new NoOpCallback(this));  // reauthentication
                        }
                    }
                    Log.e("error.networkResponse", CommonUtils.bytesToLatin1String(error.networkResponse.data));
                }
            } else if (error.networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                // Unlike handleError, this listener always shows the toast.
                Toast.makeText(Application.getInstance(), R.string.sceneAction, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(Application.getInstance(), R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(Application.getInstance(), R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestFinished(Request<Object> request) {
        // Registered in the constructor; it only logs and does not change state.
        Log.d("onRequestFinished", "hasHadResponseDelivered: " + request.hasHadResponseDelivered());
        Log.d("onRequestFinished", "isCanceled: " + request.isCanceled());
    }

    /**
     * Returns null, not an empty map, when the device is null or rawState is empty. rawState is
     * sent verbatim as the Cookie value.
     */
    public static Map<String, String> cookieHeaders(Device2 device) {
        Map<String, String> headers = new HashMap<>();
        if (device == null) {
            return null;
        }
        if (TextUtils.isEmpty(device.rawState)) {
            return null;
        }
        headers.put("Cookie", device.rawState);
        return headers;
    }

    // Resolves the stored connection from the URL's host and port; in promo mode creates and saves a promo connection when none is found.
    public static Device2 findDevice(String url) {
        String address;
        // A string with neither scheme is treated as the address itself.
        if (!url.contains("http://") && !url.contains("https://")) {
            address = url;
        } else {
            address = url.substring(url.indexOf("://") + 3);
        }
        if (url.contains("ws://")) {
            address = url.substring(5);
        }
        String port;
        String host;
        if (address.contains(":")) {
            // The port runs from the first colon to the first slash; without a colon the port
            // defaults to 80.
            port = address.substring(address.indexOf(":") + 1, address.contains("/") ? address.indexOf("/") : address.length());
            host = address.substring(0, address.indexOf(":"));
        } else {
            host = address.substring(0, address.contains("/") ? address.indexOf("/") : address.length());
            port = "80";
        }
        if (TextUtils.isEmpty(port)) {
            // An empty port, as in "h:/x", becomes 65000. A non-numeric port makes
            // Integer.parseInt below throw NumberFormatException.
            port = "65000";
        }
        Device2 device = ElanDao.getByIpPort(host, Integer.parseInt(port));
        if (device == null) {
            // Falls back to the RFPM lookup with the same host and port.
            device = ElanDao.getRfpmByIpPort(host, Integer.parseInt(port));
        }
        // A promo connection is built only when both lookups found nothing.
        if (device == null && Preferences.INSTANCE.readString("isPromo").equalsIgnoreCase("true")) {
            String promoAddress = Application.getStringResource(Application.isSppPromoBuild() ? R.string.promoSPPElanIP : R.string.promoElanIP);
            device = new Device2();
            device.label = "promoPanel";
            device.protocol = "rf";
            // The promo resource is split at its last colon into ip and port.
            device.ip = promoAddress.substring(0, promoAddress.lastIndexOf(":"));
            device.port = Integer.parseInt(promoAddress.substring(promoAddress.lastIndexOf(":") + 1, promoAddress.length()));
            device.promo = true;
            device.hardwareVersion = Application.getStringResource(Application.isSppPromoBuild() ? R.string.promoSPPElanIPUsername : R.string.promoElanIPUsername);
            device.firmwareVersion = Application.getStringResource(Application.isSppPromoBuild() ? R.string.promoSPPElanIPPassword : R.string.promoElanIPPassword);
            device.visible = true;
            ElanDao.save(device);
        }
        return device;
    }
}
