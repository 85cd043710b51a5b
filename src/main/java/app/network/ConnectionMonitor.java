/*
 * Tracks whether local devices answer on their HTTP API and keeps a list of those that do not,
 * keyed "ip:port". Each check runs pingDevice on AsyncTask's thread pool and updates the device's
 * connected flag through ElanDao. Back on the main thread it notifies the listener and may ask
 * WebSocketService to open or close that device's socket. start posts a PeriodicConnectionCheck
 * that rechecks the selected devices, and stop removes it. The listener must be set before any
 * check completes.
 */
package app.network;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.database.ElanDao;
import app.device.Device2;
import app.util.Preferences;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.WebSocketService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConnectionMonitor {

    public Runnable pollTask;
    public Handler handler;
    /**
     * Keys of devices whose last ping failed, in the form ip + ":" + port. The contains checks
     * keep each key at most once.
     */
    public List<String> pendingKeys = new ArrayList<>();
    public ConnectionStateListener listener;

    public interface ConnectionStateListener {
        void onDeviceFailed(Device2 device);
        void onDeviceConnected(Device2 device);
        void onPendingChanged(List<String> pending);
    }

    public void setListener(ConnectionStateListener listener) {
        this.listener = listener;
    }

    /**
     * Starts one check for the device right away. The periodic loop begins only when start is
     * called.
     */
    public ConnectionMonitor(Device2 device) {
        pendingKeys = new ArrayList<>();
        checkNow(device);
    }

    public final void checkNow(Device2 device) {
        runCheck(device);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this constructor and start must run
     * on a thread that has one, such as the main thread.
     */
    public ConnectionMonitor() {
        handler = new Handler();
        pendingKeys = new ArrayList<>();
    }

    /**
     * Replaces the handler and schedules the first poll 2000 ms later. PeriodicConnectionCheck
     * then reposts itself every 12000 ms.
     */
    public void start() {
        handler = new Handler();
        pollTask = new PeriodicConnectionCheck(this);
        handler.postDelayed(pollTask, 2000);
    }

    /**
     * Removes only pending posts of the current pollTask. A check already running on the pool
     * still finishes and calls the listener.
     */
    public void stop() {
        handler.removeCallbacks(pollTask);
    }

    /**
     * Returns the device IP followed by "ok" or "fail", so that onPostExecute can find the device
     * again by IP.
     */
    private class ConnectionCheckTask extends AsyncTask<Device2, Void, String> {
        @Override
        public String doInBackground(Device2... devices) {
            if(pingDevice(devices[0])) {
                if (pendingKeys.contains(devices[0].ip + ":" + devices[0].port)) {
                    pendingKeys.remove(devices[0].ip + ":" + devices[0].port);
                }
                devices[0].connected = true;
                ElanDao.updateAvailability(devices[0]);
                return devices[0].ip + "ok";
            } else {
                if (!pendingKeys.contains(devices[0].ip + ":" + devices[0].port)) {
                    pendingKeys.add((devices[0].ip + ":" + devices[0].port));
                }
                devices[0].connected = false;
                ElanDao.updateAvailability(devices[0]);
                return devices[0].ip + "fail";
            }
        }

        @Override
        public void onPostExecute(String result) {
            if (result.contains("fail")) {
                Device2 device = ElanDao.getByIp(result.substring(0, result.lastIndexOf("fail")));
                listener.onDeviceFailed(device);
                // The open or close intent is sent only while the service reports that it is not
                // running.
                if (!Application.getInstance().isServiceRunning()) {
                    Application.getInstance().startService(new Intent(Application.getInstance(), WebSocketService.class).putExtra("CLOSE_SPECIFIC_WEBSOCKET", device.ip));
                }
            }
            if (result.contains("ok")) {
                Device2 device = ElanDao.getByIp(result.substring(0, result.lastIndexOf("ok")));
                listener.onDeviceConnected(device);
                if (!Application.getInstance().isServiceRunning()) {
                    Application.getInstance().startService(new Intent(Application.getInstance(), WebSocketService.class).putExtra("OPEN_SPECIFIC_WEBSOCKET", device.ip));
                }
            }

            // Drops keys that are null, whose device is no longer in ElanDao, or whose device is
            // not visible. It uses the iterator's remove so iteration stays valid. Any exception
            // during this step clears the whole list.
            if (pendingKeys.size() > 0) {
                try {
                for (Iterator<String> iterator = pendingKeys.iterator(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    if (key != null) {
                        Device2 device = ElanDao.getByIp(key.substring(0, key.lastIndexOf(":")));
                        if (device != null) {
                            if (!device.visible) {
                                iterator.remove();
                            }
                        } else {
                            iterator.remove();
                        }
                    } else {
                        iterator.remove();
                    }
                }
            } catch(Exception e){
                    pendingKeys.clear();
                }
            }
            // Passes the list itself, so later checks change what the listener holds.
            listener.onPendingChanged(pendingKeys);
        }



    }

    public final void runCheck(Device2 device) {
        // Each call creates a new task because an AsyncTask can run only once. The thread pool
        // lets several devices be checked in parallel.
        new ConnectionCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, device);
    }

    public final Boolean pingDevice(Device2 device) {
        // While the deviceInAction preference is true, every device counts as reachable and no
        // network call is made.
        if(Preferences.INSTANCE.readBoolean("deviceInAction")) {
            return true;
        }
        try {
            // A device counts as reachable once the connection to /api opens within 10 s. The
            // response code is not read, so an HTTP error status still returns true.
            URL url = new URL("http://" + device.ip + ":" + device.port + "/api");
            Log.e("CONN", "CHECK CONN");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            if (!TextUtils.isEmpty(device.rawState)) {
                connection.setRequestProperty("Cookie", device.rawState);
            }
            connection.connect();
            Log.e("CONN", "CONN OK");
            return true;
        } catch (Exception e){
            Log.e("CONN", "CONN FAILED");
            return false;
        }
    }
}
