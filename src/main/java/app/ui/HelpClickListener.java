/*
 * Click handler, set by ControlBarActivity.showHelpButton, that opens the manual through
 * ManualViewer for the owning activity.
 */
package app.ui;

import android.view.View;

import app.util.ManualViewer;

public class HelpClickListener implements View.OnClickListener {
    public final ControlBarActivity activity;

    public HelpClickListener(ControlBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ManualViewer.INSTANCE.showManual(activity);
    }

}
