/*
 * For any dialog button, it opens ActivityElan from the tablet activity and then sets the tablet's
 * update-dialog-shown flag back to false, after the new screen has been requested.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.elan.ActivityElan;

public class OpenElanClickListener implements DialogInterface.OnClickListener {
    public final ActivityMainTablet tablet;

    public OpenElanClickListener(ActivityMainTablet tablet) {
        this.tablet = tablet;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.tablet.startActivity(new Intent(tablet, ActivityElan.class));
        ActivityMainTablet.getUpdateDialogShown(this.tablet).set(false);
    }
}
