/*
 * Runs when an update check finishes. It stops the waiting session and calls markUpdatesAvailable,
 * then reads the stored update-available flag. If the flag is set, it may offer the firmware
 * update dialog depending on how many elan devices are selected. If not, it records the alert
 * preference, shows the completion screen and posts OpenLoginTask ten seconds later.
 */
package app.ui;

import android.os.Handler;
import android.view.View;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppUpdate;

import app.database.ElanDao;
import app.util.SessionManager;

import java.util.Calendar;

public class UpdateCheckRunnable implements Runnable {
    public final ActivityAppUpdate updateActivity;

    public UpdateCheckRunnable(ActivityAppUpdate activityAppUpdate) {
        updateActivity = activityAppUpdate;
    }

    @Override
    public void run() {
        SessionManager.INSTANCE.stopSession();
        ActivityAppUpdate.markUpdatesAvailable();
        // The preference is read only after markUpdatesAvailable has run.
        if (app.util.Preferences.INSTANCE.readBoolean("pref_update_available")) {
            // Software updates available.
            if (ElanDao.getSelectedList(false).size() == 1) {
                // Only ask again when no firmware update is running and the last one is older than 30 seconds.
                if (!app.util.Preferences.INSTANCE.readBoolean("elanFWUpdate") &&
                        app.util.Preferences.INSTANCE.readLong("elanFWUpdateTime") + 30000L < Calendar.getInstance().getTimeInMillis()) {
                    updateActivity.showNeedUpdateDialog();
                }
            } else if (ElanDao.getSelectedList(false).size() > 1) {
                // Reached only with more than one selected device, where the dialog shows without
                // the firmware-update or time checks. An empty selection shows nothing.
                updateActivity.showNeedUpdateDialog();
            }
        } else {
            // No update available: show the completion screen
            app.util.Preferences.INSTANCE.write(updateActivity.getString(R.string.alertAppUpdate), 1);
            updateActivity.findViewById(R.id.updateLayout).setVisibility(View.GONE);
            updateActivity.findViewById(R.id.completeScreen).setVisibility(View.VISIBLE);
            // new Handler() binds to the current thread's looper, so this runnable must run on a
            // looper thread such as the main thread.
            new Handler().postDelayed(new OpenLoginTask(this), 10000);
        }
    }
}
