/*
 * Click handler that passes the settings activity's d() value and the key "uploadData" to its
 * settingsCache.a method.
 */
package app.ui;

import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

public class UploadDataClickListener implements View.OnClickListener {
    public final ActivityOthersSettings settingsActivity;

    public UploadDataClickListener(ActivityOthersSettings settings) {
        settingsActivity = settings;
    }

    @Override
    public void onClick(View v) {
        settingsActivity.settingsCache.a(settingsActivity.d(), "uploadData");
    }
}
