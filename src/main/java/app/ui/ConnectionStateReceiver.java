/*
 * Updates the main screen's connection indicator on the elan show/hide button from a broadcast. A
 * true "Conected" extra cancels the pending sync runnable and paints the button green. Any other
 * value schedules that runnable on the button five seconds later.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMain;

/*
When broadcast is catched, it updates the connection indicator on elan show/hide button.
 */
public class ConnectionStateReceiver extends BroadcastReceiver {
    public final ActivityMain mainActivity;

    public ConnectionStateReceiver(ActivityMain activityMain) {
        mainActivity = activityMain;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the "Conected" extra reads as false, so it takes the delayed-sync
        // branch.
        if (intent.getBooleanExtra("Conected", false) == true) {
            ActivityMain.getElanConnectionButton(mainActivity).removeCallbacks(ActivityMain.getSyncRunnable(mainActivity));
            ActivityMain.getElanConnectionButton(mainActivity).setImageResource(R.color.green);
        } else {
            ActivityMain.getElanConnectionButton(mainActivity).postDelayed(ActivityMain.getSyncRunnable(mainActivity), 5 * 1000);
        }
    }
}
