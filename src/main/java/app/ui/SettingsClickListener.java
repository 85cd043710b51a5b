/*
 * Click handler that hands off to the other-settings activity's checkForUpdate, whichever view was
 * clicked.
 */
package app.ui;

import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

public class SettingsClickListener implements View.OnClickListener {
    public final ActivityOthersSettings settingsActivity;

    public SettingsClickListener(ActivityOthersSettings settings) {
        settingsActivity = settings;
    }

    @Override
    public void onClick(View v) {
        settingsActivity.checkForUpdate();
    }
}
