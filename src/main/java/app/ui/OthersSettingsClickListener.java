/*
 * Saves the settings screen whenever the view this listener is attached to is clicked. Nothing
 * from the clicked view is passed to saveSettings.
 */
package app.ui;

import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

public class OthersSettingsClickListener implements View.OnClickListener {
    public final ActivityOthersSettings settingsActivity;

    public OthersSettingsClickListener(ActivityOthersSettings activityOthersSettings) {
        settingsActivity = activityOthersSettings;
    }

    @Override
    public void onClick(View view) {
        settingsActivity.saveSettings();
    }
}
