/*
 * Converts a chosen localized type name into a UtilityType. It shows that type's name on the
 * owner's label, enables the selected channel unless the type is none, and stores the type through
 * the owner.
 */
package app.energy.ui;

import app.callback.ActionHandler;
import app.device.UtilityData;

/**
 * Result listener for utility type selection.
 *
 */
public class EnergyPriceResultListener implements ActionHandler {

	public final EnergySettingsFragment2 owner;

	public EnergyPriceResultListener(EnergySettingsFragment2 owner) {
		this.owner = owner;
	}

	@Override
	public void handleAction(ActionKey key, Object object) {

		// A null result is ignored, leaving the label and channel unchanged.
		if (object == null) {
			return;
		}
		UtilityData.UtilityType type = UtilityData.UtilityType.fromLocalizedName((String) object);
		EnergySettingsFragment2.getTypeLabel(owner).setText(type.getLocalizedName());
		EnergySettingsFragment2.getSelectedChannel(owner).enabled = type != UtilityData.UtilityType.none;
		EnergySettingsFragment2.setChannelTypeOf(owner, type);
	}

	@Override
	public void handleActions(ActionKey key, Object... objects) {

	}
}
