package app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;

import app.util.AppConfig;
import cz.dratemex.ihcmarf.common.Application;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks for firmware updates and keeps the results in shared preferences.
 */
public class UpdateChecker {

  /**
   * An interface for listeners to be called when update check completes.
   */
    public interface UpdateCallback {
    /**
     * Called when update check completed. 
     * @param updateInfo
     *          the firmware updates known after the check.
     */
        void onUpdateResult(FirmwareUpdate[] updateInfo);
    }

    public static UpdateCallback callback = null;

    // default update check interval = 24 hours
    public static long updateIntervalMs = 1000 * 60 * 60 * 24;

    public UpdateChecker() {

    }

    /**
     * Returns local preferences containing already downloaded and evaluated firmware update 
     * information.
     *
     * @return shared preferences
     */
    public static SharedPreferences getPreferences(Context context) {
        return getUpdatePreferences(context);
    }

    /**
     * Returns local preferences containing already downloaded and evaluated firmware update
     * information.
     *
     * @return shared preferences
     */
    public static SharedPreferences getUpdatePreferences(Context context) {
        return context.getSharedPreferences("pref_updates", Context.MODE_PRIVATE);
    }

    public static void clearFirmwareFromDatabase(Context context) {
        SharedPreferences preferences = getUpdatePreferences(context);
        String[] firmwareUrlList = AppConfig.cloudBuild ? AppConfig.primaryFirmwareTypes : AppConfig.secondaryFirmwareTypes;
        for (String url : firmwareUrlList) {
            preferences.edit().remove(url).commit();
        }
        Log.d(UpdateChecker.class.toString(), "FW removed from database");
    }

    /**
     * Returns a current update callback.
     *
     * @return current callback set by a most recent call to checkForUpdates()
     */
    public static UpdateCallback getCallback() {
        return callback;
    }

    public static String computeFileMd5(String filePath) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
            digest = null;
        }
        byte[] buffer = new byte[1024];
        String res;
        final InputStream in = new FileInputStream(filePath);
        InputStream dis = new DigestInputStream(in, digest);
        while (dis.read(buffer) != -1);
        dis.close();
        byte[] bytes = digest.digest();
        BigInteger bigInt = new BigInteger(1, bytes);
        res = bigInt.toString(16);
        while (res.length() < 32) {
            res = "0" + res;
        }
        return res;
    }

    /**
     * Starts a firmware update check. The callback is stored and then the request is sent.
     * @param cb
     *          a callback to be called when download & evaluation of update is completed.
     * @param context
     *          a context for the response listeners
     */
    public static void checkForUpdates(UpdateCallback cb, Context context) {
        callback = cb;
        CloudRpcClient.INSTANCE.sendRequest(Request.Method.GET, "https://firmware-updates.example/fw/update/pro.json", null, new FirmwareListListener(context), new UpdateErrorListener(context));
    }

    public static String getStoredUpdate(String type, Context context) {
        SharedPreferences preferences = getUpdatePreferences(context);
        String foundVersion = preferences.getString(type, null);
        Long lastCheck = preferences.getLong("pref_update_checked", 0);
        if ((foundVersion == null) || (System.currentTimeMillis() - lastCheck > updateIntervalMs)) {
            // check update every 24 hrs if we have no restored version or if version info
            // is overdue
            checkForUpdates(null, Application.getInstance());
        }
        return foundVersion;
    }
}
