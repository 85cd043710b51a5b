/*
 * On a broadcast, it hides the fragment's progress bar and starts the periodic refresh when the
 * fragment has no calendar handler yet. One second later, it posts DelayedPollTask, which reloads
 * the meters and re-applies the period.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

public class VisibilityReceiver extends BroadcastReceiver {
    public final EnergyOverviewFragment owner;

    public VisibilityReceiver(EnergyOverviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        EnergyOverviewFragment.getProgressBar(this.owner).setVisibility(View.GONE);
        if (EnergyOverviewFragment.getCalendarHandler(this.owner) == null) {
            EnergyOverviewFragment.callStartRefresh(this.owner);
        }
        new Handler().postDelayed(new DelayedPollTask(this), 1000);
    }
}
