/*
 * Runnable that, when run, sets the main activity's ELAN connection button image to the
 * R.color.red resource.
 */
package app.ui;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMain;

public class RedAlarmRunnable implements Runnable {
    public final ActivityMain main;

    public RedAlarmRunnable(ActivityMain main) {
        this.main = main;
    }

    @Override
    public void run() {
        ActivityMain.getElanConnectionButton(main).setImageResource(R.color.red);
    }
}
