/*
 * Displays the history layout with no further logic, and applies the application's fullscreen UI
 * setting to the window every time the activity resumes.
 */
package cz.dratemex.ihcmarf.activity;

import android.app.Activity;
import android.os.Bundle;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class ActivityHistory extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.setFullscreenUi(getWindow().getDecorView());
    }
}
