/*
 * Receiver that, on each broadcast, compares the stored FW_VERSION preference with the stored
 * update value for the stored FW_TYPE. It writes the result to pref_update_available, then posts
 * an UpdateUiTask to the main activity's UI thread.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihcmarf.activity.ActivityMain;

import app.network.UpdateChecker;
import app.util.CommonUtils;
import app.util.Preferences;

public class FirmwareUpdateReceiver extends BroadcastReceiver {
    public final ActivityMain mainActivity;

    public FirmwareUpdateReceiver(ActivityMain mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String fwVersion = Preferences.INSTANCE.readString("FW_VERSION");
        String fwDate = UpdateChecker.getStoredUpdate(Preferences.INSTANCE.readString("FW_TYPE"), mainActivity.getApplicationContext());
        // The flag becomes true only when fwVersion sorts below fwDate, fwDate is non-null and
        // fwVersion is not empty; in every other case it is reset to false.
        if (CommonUtils.compareVersions(fwVersion, fwDate).intValue() < 0 && fwDate != null && !fwVersion.equals("")) {
            Log.d(FirmwareUpdateReceiver.class.toString(), "New version available");
            Preferences.INSTANCE.writeBoolean("pref_update_available", Boolean.valueOf(true));
        } else {
            Preferences.INSTANCE.writeBoolean("pref_update_available", Boolean.valueOf(false));
        }
        // This is posted after the flag is written, so the task runs once the new value is stored.
        this.mainActivity.runOnUiThread(new UpdateUiTask(this));
        Log.d(FirmwareUpdateReceiver.class.toString(), "CONNECTED!  " + fwVersion + "/" + fwDate);
    }
}
