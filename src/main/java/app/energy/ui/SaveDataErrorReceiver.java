/*
 * On a save-error broadcast, ends the current SessionManager session and shows a short toast with
 * the savingNewDataErrorRfpm text, resolved through the EnergySettingsDialog and displayed with
 * the application instance as context.
 */
package app.energy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class SaveDataErrorReceiver extends BroadcastReceiver {

	public final EnergySettingsDialog fragment;

	public SaveDataErrorReceiver(EnergySettingsDialog energySettingsDialog) {
		fragment = energySettingsDialog;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SessionManager.INSTANCE.stopSession();
		Toast.makeText(Application.getInstance(), fragment.a(R.string.savingNewDataErrorRfpm), Toast.LENGTH_SHORT).show();
	}
}
