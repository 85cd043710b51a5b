/*
 * On any broadcast, it posts a RefreshTask one second later on a Handler bound to the receiving
 * thread's looper. That task then reloads the fragment's meters and re-applies its current period.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class DelayedRefreshReceiver extends BroadcastReceiver {
    public final EnergyOverviewFragment owner;

    public DelayedRefreshReceiver(EnergyOverviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new Handler().postDelayed(new RefreshTask(this), 1000);
    }
}
