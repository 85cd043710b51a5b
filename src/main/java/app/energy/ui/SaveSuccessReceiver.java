/*
 * Ends the running session after a successful save, shows a short success toast and resets the
 * owning fragment's panel.
 */
package app.energy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class SaveSuccessReceiver extends BroadcastReceiver {
    
    public final EnergySettingsFragment2 owner;
    
    public SaveSuccessReceiver(EnergySettingsFragment2 owner){
        this.owner = owner;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        SessionManager.INSTANCE.stopSession();
        Toast toast = Toast.makeText(Application.getInstance(), Application.getStringResource(R.string.savingNewDataSuccesfullRfpm), Toast.LENGTH_SHORT);
        toast.show();
        // The panel is reset only after the session is stopped and the toast is queued.
        EnergySettingsFragment2.resetPanel(owner);
    }
}
