/*
 * On a broadcast, it dismisses the tablet's update dialog only if one exists and is currently
 * showing. The null check covers the case where no dialog has been built, and isShowing skips a
 * dialog that is already closed.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

public class TabletDialogDismissReceiver extends BroadcastReceiver {
    public final ActivityMainTablet tablet;

    public TabletDialogDismissReceiver(ActivityMainTablet tablet) {
        this.tablet = tablet;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ActivityMainTablet.getUpdateDialog(this.tablet) != null && ActivityMainTablet.getUpdateDialog(this.tablet).isShowing()) {
            ActivityMainTablet.getUpdateDialog(this.tablet).dismiss();
        }
    }
}
