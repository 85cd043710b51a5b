/*
 * Receiver tied to one ActivityMainTablet; on each broadcast it logs the end of installation and
 * stops the current session. It then starts ActivityMainTablet again from that activity with flag
 * value 67108864 and calls refreshUpdateFlag on it.
 */
package app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

import app.util.SessionManager;

public class InstallationEndReceiver extends BroadcastReceiver {
    public final ActivityMainTablet tabletActivity;

    public InstallationEndReceiver(ActivityMainTablet tabletInstance) {
        this.tabletActivity = tabletInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(InstallationEndReceiver.class.toString(), "Installation End");
        // The session is ended before the activity is restarted.
        SessionManager.INSTANCE.stopSession();
        Activity tabletInstance = this.tabletActivity;
        tabletInstance.startActivity(new Intent(tabletInstance, ActivityMainTablet.class).setFlags(67108864));
        ActivityMainTablet.refreshUpdateFlag(this.tabletActivity);
    }
}
