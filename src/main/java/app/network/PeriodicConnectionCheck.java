/*
 * Polling step for ConnectionMonitor that starts an asynchronous check for each selected device.
 * It then reposts itself on the monitor's handler 12000 ms later, so the loop continues until stop
 * removes it.
 */
package app.network;

import android.util.Log;

import java.util.List;

import app.database.ElanDao;
import app.device.Device2;

/** Runnable, ktery v 12s intervalech spousti ping kazdeho zarizeni **/
public class PeriodicConnectionCheck implements Runnable {
    public final ConnectionMonitor owner;
    public PeriodicConnectionCheck(ConnectionMonitor owner) { this.owner = owner; }

    @Override
    public void run() {
        Log.e("HANDLER", "CHECK");
        List<Device2> list = ElanDao.getSelectedList(false);
        for (Device2 device : list) {
            owner.runCheck(device);
        }
        owner.handler.postDelayed(this, 12000);
    }
}
