/*
 * Dialog button handler that behaves like ExitConfirmListener2: any button exits the application
 * through ExitActivity.exitApplication with the main activity.
 */
package app.ui;

import android.content.DialogInterface;

import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.activity.ExitActivity;

public class ExitPromptListener implements DialogInterface.OnClickListener {
    public final ActivityMain mainActivity;

    public ExitPromptListener(ActivityMain main) {
        mainActivity = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ExitActivity.exitApplication(mainActivity);
    }
}
