/*
 * On a broadcast, it hides the fragment's progress bar and schedules the fragment's scroll
 * runnable three minutes (180000 ms) later on the scroll handler.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public class PollReceiver extends BroadcastReceiver {
    public final EnergyOverviewFragment owner;

    public PollReceiver(EnergyOverviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        EnergyOverviewFragment.getProgressBar(this.owner).setVisibility(View.GONE);
        // The handler is created lazily here. callCreateScrollTask must leave a non-null handler,
        // because the next statement dereferences it.
        if (EnergyOverviewFragment.getScrollHandler(this.owner) == null) {
            EnergyOverviewFragment.callCreateScrollTask(this.owner);
        }
        EnergyOverviewFragment.getScrollHandler(this.owner).postDelayed(EnergyOverviewFragment.getScrollRunnable(this.owner), 180000);
    }
}
