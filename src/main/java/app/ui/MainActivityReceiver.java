/*
 * Refreshes the main activity's battery bar on every broadcast it receives, whatever the intent's
 * action or extras.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityMain;

public class MainActivityReceiver extends BroadcastReceiver {
    public final ActivityMain mainActivity;

    public MainActivityReceiver(ActivityMain activityMain) {
        mainActivity = activityMain;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mainActivity.updateBatteryBar();
    }
}
