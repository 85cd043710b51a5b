/*
 * Broadcast receiver built with the energy settings activity, which it keeps in a final field; its
 * onReceive takes no action on the intent.
 */
package app.energy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;

public class RfpmDownloadIdleReceiver extends BroadcastReceiver {

    public final ActivityEnergySettings settings;

    public RfpmDownloadIdleReceiver(ActivityEnergySettings settings) {

        this.settings = settings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
