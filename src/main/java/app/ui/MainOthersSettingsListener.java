/*
 * Dialog button handler that opens the other-settings activity from the main screen. It then sets
 * the main activity's elanUpdateShown flag to false, as MainElanListener does.
 */
package app.ui;

import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

public class MainOthersSettingsListener implements android.content.DialogInterface.OnClickListener {

    public final ActivityMain main;

    public MainOthersSettingsListener(ActivityMain a) {
        main = a;
    }

    @Override
    public void onClick(android.content.DialogInterface dialogInterface, int i) {
        main.startActivity(new Intent(main, ActivityOthersSettings.class));
        ActivityMain.getElanUpdateShown(main).set(false);
    }
}
