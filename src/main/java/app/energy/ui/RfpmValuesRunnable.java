/*
 * Starts the protocol service with the setRfpmValues command and no address extras. It uses the
 * application object as context, so run does not read the owner's activity.
 */
package app.energy.ui;

import android.content.Intent;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

/**
 * Starts the protocol service with the setRfpmValues command.
 *
 */
public class RfpmValuesRunnable implements Runnable {

	public final EnergySettingsFragment2 owner;

	public RfpmValuesRunnable(EnergySettingsFragment2 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {

		/* Send RFPM values */
		Application.getInstance().startService(new Intent(Application.getInstance(), BinaryUdpProtocol.class)
				.putExtra("IMM_COMM_TYPE", BinaryUdpProtocol.CommandType.setRfpmValues));
	}
}
