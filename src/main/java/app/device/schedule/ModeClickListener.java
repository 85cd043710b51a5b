/*
 * Handles a tap on one row of the schedule dialog's mode list. It stores the row position as the
 * selected mode, derives a numeric mode type from that row, then refreshes the list.
 */
package app.device.schedule;

import android.view.View;

import cz.dratemex.ihc_mairf_cloud.R;

import app.device.Schedule;
import app.util.ResourceMapper;

public class ModeClickListener implements View.OnClickListener {

	public final Schedule.Setting mode;
	public final TempScheduleDialog.ScheduleModeAdapter adapter;
	public final int position;

	public ModeClickListener(final TempScheduleDialog.ScheduleModeAdapter scheduleModeAdapter, final int pos, final Schedule.Setting setting) {
		adapter = scheduleModeAdapter;
		position = pos;
		mode = setting;
	}

	@Override
	public void onClick(View v) {
		TempScheduleDialog.setSelectedMode(adapter.getScheduleDialog(), position);
		switch (TempScheduleDialog.getSchedule(adapter.getScheduleDialog()).type) {
			case switch_type:
				int modeName = ResourceMapper.getDeviceModeStringRes(mode.index, TempScheduleDialog.getSchedule(adapter.getScheduleDialog()).type);
				// For switch-type schedules the type is 1 only when the row's mode label, passed
				// through a, equals the "on" label passed the same way; otherwise it is 0.
				if (adapter.getScheduleDialog().a(modeName).equals(adapter.getScheduleDialog().a(R.string.device_mode_on))) {
					TempScheduleDialog.setModeType(adapter.getScheduleDialog(), 1);
				} else {
					TempScheduleDialog.setModeType(adapter.getScheduleDialog(), 0);
				}
				break;
			default:
				// This reads back the selection stored at the top of onClick, so that step must
				// come first; row 2 gives type 3.
				TempScheduleDialog.setModeType(adapter.getScheduleDialog(), TempScheduleDialog.getSelectedMode(adapter.getScheduleDialog()) + 1);
				break;
		}
		// Redraws every row so the new selection shows.
		TempScheduleDialog.getModeAdapter(adapter.getScheduleDialog()).notifyDataSetChanged();
	}
}
