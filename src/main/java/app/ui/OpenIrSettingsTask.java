/*
 * Runnable that stops the current SessionManager session and then opens
 * ActivityIRControllerSettings from the IR controller.
 */
package app.ui;

import android.content.Intent;

import app.util.SessionManager;
import cz.dratemex.ihcmarf.activity.ActivityIRController;
import cz.dratemex.ihcmarf.activity.ActivityIRControllerSettings;

public class OpenIrSettingsTask implements Runnable {
    public final  ActivityIRController controller;


    public  OpenIrSettingsTask(ActivityIRController field) {

        controller = field;

    }

    @Override
    public void run() {
        SessionManager.INSTANCE.stopSession();
        // FLAG_ACTIVITY_CLEAR_TOP reuses a settings activity already in the task, closing whatever
        // sits above it, instead of stacking a second copy.
        controller.startActivity(new Intent(controller.activity, ActivityIRControllerSettings.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
