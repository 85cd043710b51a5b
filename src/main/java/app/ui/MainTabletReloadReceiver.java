/*
 * Refreshes the Elan status bar of the main tablet activity each time this receiver gets a
 * broadcast, without reading anything from the intent.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

public class MainTabletReloadReceiver extends BroadcastReceiver {
    public final ActivityMainTablet tablet;

    public MainTabletReloadReceiver(ActivityMainTablet tablet) {
        this.tablet = tablet;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        tablet.updateElanStatusBar();
    }
}
