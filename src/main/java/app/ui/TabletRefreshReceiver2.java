/*
 * Broadcast receiver that, on every intent it receives, calls the tablet activity's static
 * refreshUpdateFlag with the activity it was built with.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

public class TabletRefreshReceiver2 extends android.content.BroadcastReceiver {
    public final ActivityMainTablet tablet;
    public TabletRefreshReceiver2(ActivityMainTablet t) {
        tablet = t;
    }

    @Override
    public void onReceive(final Context contxt, Intent intnt) {
        // The intent and context are not read, so any broadcast that reaches this receiver
        // triggers the same refresh.
        ActivityMainTablet.refreshUpdateFlag(tablet);
    }
}
