/*
 * Sends a time-configuration request to each selected device whose protocol is not "ir" in any
 * letter case, with replies and errors handled by separate listeners.
 */
package app.ui;

import android.os.Handler;

import cz.dratemex.ihcmarf.activity.ActivityMain;

import app.database.ElanDao;
import app.device.Device2;
import app.network.CloudRequestManager;

import java.util.Iterator;

public class TimeSyncTask2
        implements Runnable
{
  final ActivityMain activity;
  final Handler handler;

  public TimeSyncTask2(ActivityMain activity, Handler handler) {
    this.activity = activity;
    this.handler = handler;
  }

  public void run()
  {
    Iterator iterator = ElanDao.getSelectedList(false).iterator();

    while(iterator.hasNext())
    {
      Device2 device = (Device2)iterator.next();
      if (!device.protocol.equalsIgnoreCase("ir")) {
        String url = "http://" + device.ip + ":" + device.port + "/api/configuration/time";
        CloudRequestManager.INSTANCE.sendJsonRequest(0, null, url, new TimeSyncResponseListener2(this, url), new SyncErrorListener(this), null);
        // Removes any pending post of this runnable from the handler, so it does not run again
        // unasked; repeating this for each device has the same effect as doing it once.
        handler.removeCallbacks(this);
      }
    }
  }
}
