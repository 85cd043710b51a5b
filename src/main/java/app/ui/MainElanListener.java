/*
 * Dialog button handler that opens ActivityElan from the main activity, then sets the main
 * activity's elanUpdateShown flag to false.
 */
package app.ui;

import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.elan.ActivityElan;

public class MainElanListener implements android.content.DialogInterface.OnClickListener {

    public final ActivityMain main;

    public MainElanListener(ActivityMain a) {
        main = a;
    }

    @Override
    public void onClick(android.content.DialogInterface dialogInterface, int i) {
        main.startActivity(new Intent(main, ActivityElan.class));
        ActivityMain.getElanUpdateShown(main).set(false);
    }
}
