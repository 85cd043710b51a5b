/*
 * Swipe-to-refresh handler for the device list. Each pull turns on the spinner of the fragment's
 * swipeRefresh layout and starts RequestService with a getAll request.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

import cz.dratemex.ihcmarf.activity.FragDevices;
import cz.dratemex.ihcmarf.network.RequestService;

public class DevicesRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final FragDevices devices;
    public final Activity activity;

    public DevicesRefreshListener(FragDevices fd, Activity a) {
        devices = fd;
        activity = a;
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until something calls setRefreshing(false).
        devices.swipeRefresh.setRefreshing(true);
        activity.startService(new Intent(activity, RequestService.class).putExtra("requestType", RequestService.RequestType.getAll));
    }
}
