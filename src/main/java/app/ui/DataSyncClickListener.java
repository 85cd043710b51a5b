/*
 * Click handler that installs a new BackupDownloader as the settings activity's update helper and
 * then asks it to check the network and download, passing the activity and its d() value.
 */
package app.ui;

import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;
import app.network.BackupDownloader;

public class DataSyncClickListener implements View.OnClickListener {
    public final ActivityOthersSettings settingsActivity;

    public DataSyncClickListener(ActivityOthersSettings settings) {
        settingsActivity = settings;
    }

    @Override
    public void onClick(View v) {
        // A fresh downloader is installed on every click, before the next line reads it back
        // through getUpdateIntents.
        ActivityOthersSettings.setUpdateIntents(settingsActivity, new BackupDownloader());
        ActivityOthersSettings.getUpdateIntents(settingsActivity).checkNetworkAndDownload(settingsActivity, settingsActivity.d());
    }
}
