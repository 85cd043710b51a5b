/*
 * Counterpart for EnergySettingsDialog saves: on its start broadcast it opens a SessionManager
 * wait session with the savingDialog message, passing the dialog's t() and the flag true.
 */
package app.energy.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;

public class SavingStartReceiver extends BroadcastReceiver {

	public final EnergySettingsDialog fragment;

	public SavingStartReceiver(EnergySettingsDialog energySettingsDialog) {
		fragment = energySettingsDialog;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SessionManager.INSTANCE.startSessionWithFlag(R.string.savingDialog, fragment.t(), "wait", true);
	}
}
