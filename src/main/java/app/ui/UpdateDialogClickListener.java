/*
 * Dialog button handler that opens the firmware settings screen, whichever button or dialog
 * triggered it. The fromAppUpdate extra set to true matches the fromAppUpdate field that
 * FirmwareSuccessRunnable checks before returning to the update screen.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityAppUpdate;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

public class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    public final ActivityAppUpdate updateActivity;

    public UpdateDialogClickListener(ActivityAppUpdate activityAppUpdate) {
        updateActivity = activityAppUpdate;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // go to update firmware page
        updateActivity.startActivity(new Intent(updateActivity.getApplication(), ActivityOthersSettings.class).putExtra("fromAppUpdate", true));
    }
}
