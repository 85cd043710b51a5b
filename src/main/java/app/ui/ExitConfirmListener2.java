/*
 * Dialog button handler that exits the application through ExitActivity.exitApplication with the
 * main activity, whatever button index it gets.
 */
package app.ui;

import android.content.DialogInterface;

import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.activity.ExitActivity;

public class ExitConfirmListener2 implements DialogInterface.OnClickListener {
    public final ActivityMain mainActivity;

    public ExitConfirmListener2(ActivityMain main) {
        mainActivity = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ExitActivity.exitApplication(mainActivity);
    }
}
