/*
 * Broadcast receiver that closes the main activity's update dialog when one exists and is showing.
 * With no dialog, or one already hidden, the broadcast is ignored.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityMain;

public class MainDismissProgressReceiver extends android.content.BroadcastReceiver {
    public final ActivityMain main;
    public MainDismissProgressReceiver(ActivityMain m) {
        main = m;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ActivityMain.getElanUpdateDialog(main) != null && ActivityMain.getElanUpdateDialog(main).isShowing()) {
            ActivityMain.getElanUpdateDialog(main).dismiss();
        }
    }
}
