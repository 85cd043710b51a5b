/*
 * Broadcast receiver that answers any broadcast it gets by asking the main activity to show its
 * update dialog.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityMain;

public class MainRefreshReceiver extends android.content.BroadcastReceiver {
    public final ActivityMain main;
    public MainRefreshReceiver(ActivityMain m) {
        main = m;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        main.showElanUpdateDialog();
    }
}
