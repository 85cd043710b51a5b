/*
 * On an installation-error broadcast for the update screen, shows the error through the screen's
 * own downloading dialog rather than a toast. It then turns refreshing back on.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppUpdate;

public class InstallErrorReceiver extends BroadcastReceiver {
        public final ActivityAppUpdate updateActivity;

        public InstallErrorReceiver(ActivityAppUpdate activityAppUpdate) {
            updateActivity = activityAppUpdate;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(InstallErrorReceiver.class.toString(), "Installation Error");
            // The text is resolved from resources first, so showDownloadingDialog receives the
            // localised download-error message.
            updateActivity.showDownloadingDialog(updateActivity.getString(R.string.downloadingNewDataError));
            ActivityAppUpdate.setRefreshing(updateActivity, true);
        }
    }
