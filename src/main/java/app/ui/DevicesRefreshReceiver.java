/*
 * Broadcast receiver for the device fragment that ends the current SessionManager session. When
 * the fragment already has an adapter, it also tells the adapter to redraw every row.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;

import app.util.SessionManager;
import cz.dratemex.ihcmarf.activity.FragDevices;

public class DevicesRefreshReceiver extends android.content.BroadcastReceiver {
    public final FragDevices devices;
    public DevicesRefreshReceiver(FragDevices fd) {
        devices = fd;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SessionManager.INSTANCE.stopSession();
        if (FragDevices.getAdapter(devices) != null) FragDevices.getAdapter(devices).notifyDataSetChanged();
    }
}
