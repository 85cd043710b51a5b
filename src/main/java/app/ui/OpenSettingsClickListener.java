/*
 * For any dialog button, it opens ActivityOthersSettings from the tablet activity and then sets
 * the tablet's update-dialog-shown flag back to false. It behaves like OpenElanClickListener
 * except for the screen it opens.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

public class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    public final ActivityMainTablet tablet;

    public OpenSettingsClickListener(ActivityMainTablet tablet) {
        this.tablet = tablet;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.tablet.startActivity(new Intent(tablet, ActivityOthersSettings.class));
        ActivityMainTablet.getUpdateDialogShown(this.tablet).set(false);
    }
}
