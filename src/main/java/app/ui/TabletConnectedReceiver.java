/*
 * Broadcast receiver for the tablet main screen that compares the stored firmware version with the
 * stored update for the stored firmware type. It saves the result as pref_update_available, posts
 * RefreshUiRunnable to the UI thread and logs both versions.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.network.UpdateChecker;
import app.util.CommonUtils;
import app.util.Preferences;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

public class TabletConnectedReceiver extends BroadcastReceiver {
    public final ActivityMainTablet tablet;

    public TabletConnectedReceiver(ActivityMainTablet mt) {
        tablet = mt;
    }

    @Override
    public void onReceive(final Context contxt, Intent intnt) {
        String version = Preferences.INSTANCE.readString("FW_VERSION");
        String updateVer = UpdateChecker.getStoredUpdate(Preferences.INSTANCE.readString("FW_TYPE"), tablet.getApplicationContext());
        // The flag is true only when an update version exists, the installed version is non-empty
        // and compareVersions returns a negative result.
        if ((CommonUtils.compareVersions(version, updateVer) < 0) && (updateVer != null) && (!version.equals(""))) {
            Log.d(TabletConnectedReceiver.class.toString(), "New version available");
            Preferences.INSTANCE.writeBoolean("pref_update_available", true);
        } else {
            Preferences.INSTANCE.writeBoolean("pref_update_available", false);
        }
        tablet.runOnUiThread(new RefreshUiRunnable(this));

        Log.d(TabletConnectedReceiver.class.toString(), "CONNECTED!  " + version + "/" + updateVer);
    }
}
