/*
 * Broadcast receiver that closes the IR controller screen: unless the activity is already
 * finishing it first stops the SessionManager session, and in both cases it calls
 * finishWithDialog.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.SessionManager;
import cz.dratemex.ihcmarf.activity.ActivityIRController;

public class IrControllerReceiver extends BroadcastReceiver {
    public final  ActivityIRController controller;


    public  IrControllerReceiver(ActivityIRController field) {

        controller = field;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The session is stopped only while isFinishing is false.
        if (!controller.isFinishing) {
            SessionManager.INSTANCE.stopSession();
            controller.finishWithDialog();
        } else {
            controller.finishWithDialog();
        }
    }
}
