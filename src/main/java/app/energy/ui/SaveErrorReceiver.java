/*
 * Ends the running session and shows a short toast saying that saving new data failed. Unlike the
 * success path, the panel is left as it is.
 */
package app.energy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class SaveErrorReceiver extends BroadcastReceiver {
    
    public final EnergySettingsFragment2 owner;
    
    public SaveErrorReceiver(EnergySettingsFragment2 owner) {
        this.owner = owner;
    }
    
    @Override
    public void onReceive(Context context, Intent parent) {
        // Stopping the session ends the wait state that SavingStartedReceiver opens.
        SessionManager.INSTANCE.stopSession();
        Toast toast = Toast.makeText(Application.getInstance(), Application.getStringResource(R.string.savingNewDataErrorRfpm), Toast.LENGTH_SHORT);
        toast.show();
    }
}
