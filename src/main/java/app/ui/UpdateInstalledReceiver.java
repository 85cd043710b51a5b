/*
 * On a broadcast, it logs success, shows the downloading dialog with the success message and sets
 * the activity's refreshing flag to true. The intent is not read, so every broadcast received is
 * handled the same way.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppUpdate;

public class UpdateInstalledReceiver extends BroadcastReceiver {
    public final ActivityAppUpdate activity;

    public UpdateInstalledReceiver(ActivityAppUpdate activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(UpdateInstalledReceiver.class.toString(), "Installation Succesfull");
        this.activity.showDownloadingDialog(this.activity.getString(R.string.downloadingNewDataSuccesfull));
        ActivityAppUpdate.setRefreshing(this.activity, true);
    }
}
