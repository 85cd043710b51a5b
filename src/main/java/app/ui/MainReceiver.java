package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityMain;

/**
 * Receives a broadcast and refreshes the update badge of the main activity.
 */
public class MainReceiver extends BroadcastReceiver {
    public final ActivityMain activity;

    public MainReceiver(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.updateUpdateBadge();
    }
}
