/*
 * Dialog button listener that ends the application by passing the stored tablet activity to
 * ExitActivity.exitApplication, whatever button index it receives.
 */
package app.ui;

import android.content.DialogInterface;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.activity.ExitActivity;

public class ExitConfirmListener implements DialogInterface.OnClickListener {
    public final  ActivityMainTablet tablet;


    public  ExitConfirmListener(ActivityMainTablet field) {

        tablet = field;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ExitActivity.exitApplication(tablet);
    }
}
