/*
 * Opens a session labelled with the saving-dialog string when saving begins. The success and error
 * receivers later close it with stopSession.
 */
package app.energy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;

public class SavingStartedReceiver extends BroadcastReceiver {
    
    public final EnergySettingsFragment2 owner;
    
    public SavingStartedReceiver(EnergySettingsFragment2 owner) {
        this.owner = owner;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Passes owner.t() and the "wait" tag along with the flag set to true.
        SessionManager.INSTANCE.startSessionWithFlag(R.string.savingDialog, owner.t(), "wait", true);
    }
}
