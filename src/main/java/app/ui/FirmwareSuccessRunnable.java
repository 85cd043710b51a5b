/*
 * Runs after a firmware upload succeeds on the settings screen. It clears the uploading flag,
 * shows a toast, stops the session and resets the stored update-available flag. It removes
 * downloaded firmware files when a download took place, asks RequestService for the configuration
 * again, and returns to the app update screen when that screen opened the settings.
 */
package app.ui;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppUpdate;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;
import cz.dratemex.ihcmarf.network.RequestService;

import app.util.SessionManager;

public class FirmwareSuccessRunnable implements Runnable {
    public final ActivityOthersSettings settingsActivity;

    public FirmwareSuccessRunnable(ActivityOthersSettings activityOthersSettings) {
        settingsActivity = activityOthersSettings;
    }

    @Override
    public void run() {
        settingsActivity.uploading = false;
        Log.d(FirmwareSuccessRunnable.class.toString(), "Firmware successfully uploaded");
        Toast.makeText(settingsActivity.getApplicationContext(), settingsActivity.getString(R.string.update_sucessful), Toast.LENGTH_LONG).show();
        SessionManager.INSTANCE.stopSession();
        // UpdateCheckRunnable reads this key to choose between the update dialog and the
        // completion screen.
        app.util.Preferences.INSTANCE.write("pref_update_available", false);
        if (settingsActivity.downloading) {
            ActivityOthersSettings.getFirmware(settingsActivity).clearFirmwareDir(settingsActivity.getApplicationContext());
        }

        // The service is started with the configuration request type, so the configuration is
        // fetched again after the new firmware is in place.
        settingsActivity.startService(new Intent(settingsActivity, RequestService.class).putExtra("requestType", RequestService.RequestType.configuration));


        // Return to the app update screen when opened from it
        if (settingsActivity.fromAppUpdate) {
            // FLAG_ACTIVITY_CLEAR_TOP closes activities stacked above an existing update screen
            // instead of opening a second one. The intent also carries afterUpdate set to true.
            settingsActivity.startActivity(new Intent(settingsActivity, ActivityAppUpdate.class).putExtra("afterUpdate", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }
}
