/*
 * Keeps at most one group of the dialog's offset list expanded: expanding a group collapses the
 * previously selected one, where -1 means none, then records the new index.
 */
package app.energy.ui;

import android.widget.ExpandableListView;

public class ExclusiveGroupExpandListener implements ExpandableListView.OnGroupExpandListener {

	public final EnergySettingsDialog fragment;

	public ExclusiveGroupExpandListener(EnergySettingsDialog energySettingsDialog) {
		fragment = energySettingsDialog;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		if ((fragment.getSelectedIndex() != -1) && (groupPosition != fragment.getSelectedIndex())) {
			fragment.getOffsetList().collapseGroup(fragment.getSelectedIndex());
		}
		fragment.setSelectedIndex(groupPosition);
	}
}
