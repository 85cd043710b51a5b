/*
 * Dialog button listener whose click, regardless of the dialog or button index received, passes
 * the stored tablet activity to ExitActivity.exitApplication.
 */
package app.ui;

import android.content.DialogInterface;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.activity.ExitActivity;

public class ExitDialogListener implements DialogInterface.OnClickListener {
    public final  ActivityMainTablet tablet;


    public  ExitDialogListener(ActivityMainTablet field) {

        tablet = field;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ExitActivity.exitApplication(tablet);
    }
}
