/*
 * A broadcast receiver that hands each received intent to a LoadingRunnable on the stored
 * activity's UI thread, where the refresh spinner is stopped and errors are reported.
 */
package app.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

public class LoadingReceiver extends BroadcastReceiver {

    public SwipeRefreshLayout refreshLayout;
    public Activity activity;

    public LoadingReceiver(Activity activity, SwipeRefreshLayout refreshLayout) {

        this.refreshLayout = refreshLayout;
        this.activity = activity;
    }

    /**
     * LoadingRunnable uses these static accessors to reach the stored layout and activity.
     */
    public static SwipeRefreshLayout getRefreshLayout(LoadingReceiver receiver) {
        return receiver.refreshLayout;
    }

    public static Activity getActivity(LoadingReceiver receiver) {
        return receiver.activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        activity.runOnUiThread(new LoadingRunnable(this, intent));
    }
}
