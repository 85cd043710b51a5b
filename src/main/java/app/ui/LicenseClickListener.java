/*
 * Click handler that opens the license screen from the other-settings activity. It uses the
 * application context for the intent and starts it through the activity.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityLicense;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

public class LicenseClickListener implements View.OnClickListener {
    public final ActivityOthersSettings settingsActivity;

    public LicenseClickListener(ActivityOthersSettings settings) {
        settingsActivity = settings;
    }

    @Override
    public void onClick(View v) {
        settingsActivity.startActivity(new Intent(settingsActivity.getApplicationContext(), ActivityLicense.class));
    }
}
