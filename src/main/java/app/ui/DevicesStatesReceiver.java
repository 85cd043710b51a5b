/*
 * Broadcast receiver for the device fragment that opens a SessionManager session with the
 * downloadingNewStates string, devices.t() and the tag "states", then stops the pull-to-refresh
 * spinner.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;

import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.FragDevices;

public class DevicesStatesReceiver extends android.content.BroadcastReceiver {
    public final FragDevices devices;
    public DevicesStatesReceiver(FragDevices fd) {
        devices = fd;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SessionManager.INSTANCE.startSession(R.string.downloadingNewStates, devices.t(), "states");
        devices.swipeRefresh.setRefreshing(false);
    }
}
