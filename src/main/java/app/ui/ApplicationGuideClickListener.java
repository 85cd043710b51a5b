/*
 * Click handler that opens the application guide screen from the other-settings activity. It
 * builds the intent with the activity's application context but starts it through the activity
 * itself.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

public class ApplicationGuideClickListener implements View.OnClickListener {
    public final ActivityOthersSettings settingsActivity;

    public ApplicationGuideClickListener(ActivityOthersSettings settings) {
        settingsActivity = settings;
    }

    @Override
    public void onClick(View v) {
        settingsActivity.startActivity(new Intent(settingsActivity.getApplicationContext(), ActivityApplicationGuide.class));
    }
}
