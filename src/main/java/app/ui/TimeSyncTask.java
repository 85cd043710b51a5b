package app.ui;

import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

import app.database.ElanDao;
import app.device.Device2;
import app.network.CloudRequestManager;

import java.util.Iterator;

public class TimeSyncTask implements Runnable, Response.ErrorListener {
    public final ActivityMainTablet activity;
    public final Handler handler;

    public TimeSyncTask(ActivityMainTablet activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        Iterator iterator = ElanDao.getSelectedList(false).iterator();
        while (iterator.hasNext()) {
            Device2 device = (Device2) iterator.next();
            if (!device.protocol.equalsIgnoreCase("ir")) {
                String url = "http://" + device.ip + ":" + device.port + "/api/configuration/time";
                CloudRequestManager.INSTANCE.sendJsonRequest(0, null, url, new TimeSyncResponseListener(this, url), this, null);
                handler.removeCallbacks(this);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
