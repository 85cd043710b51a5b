/*
 * Polls a device by starting RequestService with request type device and this url. It then posts
 * itself again on the owner's handler 5000 ms later, so each run schedules the next.
 */
package app.alarm.ui;

import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihcmarf.network.RequestService;

public class DevicePollRunnable implements Runnable {
    public final ClimateFragment owner;
    public final String url;

    public DevicePollRunnable(ClimateFragment owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            owner.h().startService(new Intent(owner.h(), RequestService.class).putExtra("requestType", RequestService.RequestType.device).putExtra("url", url));
        } catch (NullPointerException e) {
            Log.w("NPE", e);
        }
        // Rescheduling comes after the try, so a NullPointerException while starting the service
        // is only logged and does not stop polling.
        ClimateFragment.getHandler(owner).postDelayed(this, 5000L);
    }
}
