package app.energy.ui;

import app.database.ElanDao;
import app.database.EnergyDeviceTable;
import app.database.EnergyPriceTable;
import app.device.Device2;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;

/**
 * Deletes an ELAN device and clears energy data when it was the selected one.
 *
 */
public class EnergyStateUpdater implements Runnable {

	public final EnergyListFragment owner;
	public final long elanId;

	public EnergyStateUpdater(EnergyListFragment owner, long elanId) {
		this.owner = owner;
		this.elanId = elanId;
	}

	@Override
	public void run() {

		Device2 elanDevice = ElanDao.getById(elanId);

		// check selected one - delete price and data
		if (elanDevice.visible) {
			EnergyDeviceTable.deleteAll();
			EnergyPriceTable.deleteAll();

			if (owner.h() != null) {
				((ActivityEnergySettings)owner.h()).dataDownloaded = false;
			}
		}

		ElanDao.deleteById(elanId);

		if (ElanDao.getSelectedRfpm() == null) {
			if (owner.h() != null) {
				((ActivityEnergySettings) owner.h()).dataDownloaded = true;
			}
		}
	}
}
