/*
 * A dialog fragment for creating, editing or deleting one timed slot of a device schedule on a
 * chosen weekday. newInstance packs the schedule, the slot (null for a new one), the day index and
 * the slot position into an argument Bundle. c reads these back and picks the default mode. n
 * builds the themed dialog from them and relies on schedule and interval already being set by c.
 * The header holds the day and time pickers, the body is a one-group expandable list of the
 * schedule's modes, and the footer holds save and delete. Picker results return through
 * handleAction. Save reports one slot, or two when the range wraps past midnight, to the
 * ScheduleHandler.
 */
package app.device.schedule;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.callback.ActionHandler;
import app.callback.ActionHandler.ActionKey;
import app.callback.ScheduleHandler;
import app.callback.ScheduleHandler.ScheduleAction;
import app.device.Schedule;
import app.picker.StringPickerFragment;
import app.picker.TimePickerDialogFragment;
import app.util.Preferences;
import app.util.ResourceMapper;
import app.util.ServerLimits;

public class TempScheduleDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener, ActionHandler {
	/**
	 * fromTime and toTime hold seconds since midnight, while Schedule.Slot uses minutes, so every
	 * read or write multiplies or divides by 60.
	 */
	public int fromTime = 0;
	public int toTime = 0;
	/**
	 * Mode value copied into each slot that is saved.
	 */
	public int modeType;
	/**
	 * Index of the highlighted child row in the mode list, compared against childPosition in
	 * getChildView.
	 */
	public int selectedMode = 0;
	/**
	 * Index into dayNameIds, where 0 is Monday and 6 is Sunday; -1 means no day is chosen and
	 * makes validateInterval refuse to save.
	 */
	public int dayPosition = 0;
	/**
	 * Day the slot was opened on; when the user picks another day, it is passed along so the
	 * handler can tell the old day from the new one.
	 */
	public int originalDayPosition = 0;
	/**
	 * Slot index within the day; c treats -1 as a new slot and turns on limitEditing for it.
	 */
	public int position;

	public TextView dayText;
	public Schedule schedule;
	public Schedule.Slot interval;
	public ExpandableListView scheduleList;
	public ScheduleModeAdapter modeAdapter;
	public ScheduleHandler editListener;
	public boolean dayChanged = false;
	public boolean limitEditing = false;
	public boolean whiteTheme = false;

	/**
	 * Order matters, because a picked name's index here becomes dayPosition.
	 */
	public static final int[] dayNameIds = {
			R.string.temp_schedule_monday, R.string.temp_schedule_tuesday, R.string.temp_schedule_wednesday, 
			R.string.temp_schedule_thursday, R.string.temp_schedule_friday, R.string.temp_schedule_saturday, 
			R.string.temp_schedule_sunday
	};

	public TempScheduleDialog() {}

	@Override
	public Dialog n(Bundle savedInstanceState) {
		// The theme flag is read before any view is inflated, because every layout and drawable
		// choice below branches on it.
		whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
		Dialog dialog = new Dialog(h(), whiteTheme ? R.style.WhiteDialogTheme : R.style.DialogTheme);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A ColorDrawable with colour 0 is fully transparent, so only the inflated layout's own
		// background shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setOnDismissListener(this);
		dialog.setContentView(createContentView());

		return dialog;
	}

	public final View createContentView() {
		LayoutInflater inflater = LayoutInflater.from(h());
		View contentView = inflater.inflate(whiteTheme ? R.layout.white_heat_schedule_edit_dialog_new : R.layout.heat_schedule_edit_dialog_new,
				null, false);
		scheduleList = (ExpandableListView) contentView.findViewById(R.id.list);

		// The header is inflated with scheduleList as parent but not attached, so its layout
		// params fit the list without adding it twice.
		View headerView = LayoutInflater.from(h()).inflate(whiteTheme ? R.layout.white_heat_schedule_edit_dialog_header : R.layout.heat_schedule_edit_dialog_header, scheduleList, false);
		setupDayAndTimeViews(headerView);

		View footerView = LayoutInflater.from(h()).inflate(whiteTheme ? R.layout.white_heat_schedule_edit_dialog_footer : R.layout.heat_schedule_edit_dialog_footer, scheduleList, false);
		setupActionButtons(footerView);

		// Headers and footers are added before setAdapter, because older Android ListView versions
		// reject addHeaderView once an adapter is set.
		scheduleList.addHeaderView(headerView);
		scheduleList.addFooterView(footerView);
		// Each child row is one entry of schedule.settings, so schedule must be non-null here.
		modeAdapter = new ScheduleModeAdapter(h(), schedule.settings);
		scheduleList.setAdapter(modeAdapter);
		if (Application.isTablet()) {
			Application.setChildWidth(contentView, R.id.list);
		}

		return contentView;
	}

	public final void setupDayAndTimeViews(View headerView) {
		headerView.findViewById(R.id.selectDay).setOnClickListener(this);
		headerView.findViewById(R.id.selectFrom).setOnClickListener(this);
		headerView.findViewById(R.id.selectTo).setOnClickListener(this);
		dayText = (TextView) headerView.findViewById(R.id.selectDayText);
		// Skipped for -1, which has no entry in dayNameIds.
		if (dayPosition != -1) {
			dayText.setText(dayNameIds[dayPosition]);
		}
		if (interval != null) {
			// Minutes are turned into seconds to match what the time pickers use. For example,
			// startMin 510 gives 30600 s, which is 8 h and 30 min, shown as "08:30".
			fromTime = interval.startMin * 60;
			int hours = fromTime / 3600;
			int minutes = (fromTime - hours * 3600) / 60;
			String h = String.format("%02d", hours);
			String m = String.format("%02d", minutes);
			((TextView) headerView.findViewById(R.id.selectFromText)).setText(h + ":" + m);
			toTime = interval.endMin * 60;
			hours = toTime / 3600;
			minutes = (toTime - hours * 3600) / 60;
			h = String.format("%02d", hours);
			m = String.format("%02d", minutes);
			((TextView) headerView.findViewById(R.id.selectToText)).setText(h + ":" + m);
		}
	}

	public final void setupActionButtons(View footerView) {
		footerView.findViewById(R.id.delete).setOnClickListener(this);
		footerView.findViewById(R.id.save).setOnClickListener(this);
		// A new slot has nothing to delete, so its delete button is hidden.
		if (interval == null) {
			footerView.findViewById(R.id.delete).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.selectFrom:
				// The picker starts at the current value in seconds, and its result comes back to
				// handleAction under ActionKey.fromTime.
				TimePickerDialogFragment tpdf = TimePickerDialogFragment.newInstance(ActionKey.fromTime, fromTime);
				tpdf.setListener(this);
				tpdf.a(t(), "fromPicker");
				break;
			case R.id.selectTo:
				TimePickerDialogFragment fpdf = TimePickerDialogFragment.newInstance(ActionKey.toTime, toTime);
				fpdf.setListener(this);
				fpdf.a(t(), "toPicker");
				break;
			case R.id.selectDay:
				// Day names are resolved to strings here; handleAction later maps the chosen
				// string back to an index by comparing against the same resources.
				String[] dayNames = new String[dayNameIds.length];
				for (int i = 0; i < dayNameIds.length; i++) {
					dayNames[i] = a(dayNameIds[i]);
				}
				StringPickerFragment spf = StringPickerFragment.newInstance(dayNames, ActionKey.days);
				spf.setCallback(this);
				spf.a(t(), "dayPicker");
				break;
			case R.id.save:
				// Any NumberFormatException thrown while validating or applying the times shows
				// the wrong-time toast instead of closing the dialog.
				try {
					if (validateInterval()) {
						applyTimes();
					}
				} catch (NumberFormatException e) {
					Toast.makeText(h(), R.string.temp_schedule_dialog_error_wrong_time, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.delete:
				if (editListener != null) {
					// The delete request carries the slot position and the currently selected day.
					editListener.handleScheduleAction(ScheduleAction.deleteTimeSchedule, position, dayPosition);
				}
				ja();
				break;
		}
	}

	public final boolean validateInterval() {
		if (dayPosition == -1) {
			Toast.makeText(h(), R.string.selectDay, Toast.LENGTH_SHORT).show();
			return false;
		}
		// The slot-count cap only blocks saving when limitEditing is set (a new slot, position
		// -1); edits of existing slots on a full day still pass.
		if (schedule.findDay(dayPosition).slots.size() >= ServerLimits.getSchedulesIntervalMax()) {
			if (limitEditing) {
				Toast.makeText(h(), a(R.string.maxIntervals, "" + ServerLimits.getSchedulesIntervalMax()), Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	public final void applyTimes() {
		// Converts seconds to whole minutes since midnight, with leftover seconds dropped. For
		// example, 79200 s gives hour 22, minute 0, so tmpFrom is 1320.
		int tmpHour = fromTime / 3600;
		int tmpMin = (fromTime - tmpHour * 3600) / 60;
		int tmpFrom = tmpHour * 60 + tmpMin;
		// 1440 itself, meaning midnight at the end of the day, is allowed; only larger values are
		// refused.
		if (tmpFrom > 1440) {
			Toast.makeText(h(), R.string.temp_schedule_dialog_error_wrong_time, Toast.LENGTH_SHORT).show();
			return;
		}

		tmpHour = toTime / 3600;
		tmpMin = (toTime - tmpHour * 3600) / 60;
		int tmpTo = tmpHour * 60 + tmpMin;
		if (tmpTo > 1440) {
			Toast.makeText(h(), R.string.temp_schedule_dialog_error_wrong_time, Toast.LENGTH_SHORT).show();
			return;
		}

		// An end at or before the start means the range wraps past midnight. For example,
		// 22:00–06:00 gives 1320 and 360, so the range is split. Equal times, such as 08:00–08:00,
		// also split into 480–1440 plus 0–480 on the next day.
		if (tmpTo <= tmpFrom) {
			saveSplitInterval(tmpFrom / 60, tmpFrom % 60, tmpTo / 60, tmpTo % 60);
		} else {
			saveInterval(tmpFrom / 60, tmpFrom % 60, tmpTo / 60, tmpTo % 60);
		}
		ja();
	}

	// Interval crosses midnight: the part until midnight goes to the current day, the rest to the next day
	public final void saveSplitInterval(int tmpFromH, int tmpFromM, int tmpToH, int tmpToM) {
		// A fresh Slot is built, so the slot object read from the arguments is never changed in
		// place.
		interval = new Schedule.Slot();
		interval.mode = modeType;
		interval.startMin = tmpFromH * 60 + tmpFromM;
		// The first part always runs to minute 1440. From 22:00 that gives 1320–1440 with duration
		// 120.
		interval.endMin = 1440;
		interval.duration = interval.endMin - interval.startMin;
		if (editListener != null) {
			if (dayChanged) {
				// The longer call adds originalDayPosition only when the user moved the slot to
				// another day.
				editListener.handleScheduleAction(ScheduleAction.addCurrentDaySchedule, interval, position, dayPosition, originalDayPosition);
			} else {
				editListener.handleScheduleAction(ScheduleAction.addCurrentDaySchedule, interval, position, dayPosition);
			}
		}

		interval = new Schedule.Slot();
		interval.mode = modeType;
		interval.startMin = 0;
		interval.endMin = tmpToH * 60 + tmpToM;
		interval.duration = interval.endMin - interval.startMin;
		// An end exactly at 00:00 makes the next-day part 0–0 with duration 0, so nothing is sent
		// for it. The next-day part is sent with position -1 and the current dayPosition.
		if (editListener != null && interval.duration != 0) {
			editListener.handleScheduleAction(ScheduleAction.addNextDaySchedule, interval, -1, dayPosition);
		}
	}

	public final void saveInterval(int tmpFromH, int tmpFromM, int tmpToH, int tmpToM) {
		interval = new Schedule.Slot();
		interval.mode = modeType;
		// Start and end are rebuilt from hour and minute, so duration is end minus start and is
		// positive here because tmpTo > tmpFrom.
		interval.startMin = tmpFromH * 60 + tmpFromM;
		interval.endMin = tmpToH * 60 + tmpToM;
		interval.duration = interval.endMin - interval.startMin;
		if (editListener != null) {
			if (dayChanged) {
				editListener.handleScheduleAction(ScheduleAction.addCurrentDaySchedule, interval, position, dayPosition, originalDayPosition);
			} else {
				editListener.handleScheduleAction(ScheduleAction.addCurrentDaySchedule, interval, position, dayPosition);
			}
		}
	}

	@Override
	public void c(Bundle savedInstanceState) {
		super.c(savedInstanceState);
		schedule = (Schedule) m().getSerializable("schedule");
		// The slot is stored under the key "mode"; a null value means a new slot is being created.
		interval = (Schedule.Slot) m().getSerializable("mode");
		dayPosition = m().getInt("dayPosition");
		position = m().getInt("position");
		// An existing slot keeps its mode. Only a new slot gets the per-type default below.
		modeType = interval == null ? 0 : interval.mode;
		switch (schedule.type) {
			case switch_type:
				if (interval == null) {
					modeType = 1;
				}
				// Switch schedules use the mode value directly as the list index. The other types
				// shift it down by one, so a new dimming slot with default mode 5 highlights child
				// 4.
				selectedMode = modeType;
				break;
			case diming_type:
			case rgb:
				if (interval == null) {
					modeType = 5;
				}
				selectedMode = modeType - 1;
				break;
			case white:
				if (interval == null) {
					modeType = 5;
				}
				selectedMode = modeType - 1;
				break;
			default:
				if (interval == null) {
					modeType = 1;
				}
				selectedMode = modeType - 1;
				break;
		}
		// Read from the same argument as dayPosition, so the two start out equal and dayChanged
		// only turns true after a different day is picked.
		originalDayPosition = m().getInt("dayPosition");

		if (position == -1) {
			limitEditing = true;
		}
	}

	public void setEditListener(ScheduleHandler editListener) {
		this.editListener = editListener;
	}

	/**
	 * interval may be null for a new slot. dayPos and position are stored as ints and read back in
	 * c under the same keys.
	 */
	public static TempScheduleDialog newInstance(Schedule schedule, Schedule.Slot interval, int dayPos, int position, boolean limitEditing) {
		TempScheduleDialog dialog = new TempScheduleDialog();
		Bundle args = new Bundle();
		args.putSerializable("schedule", schedule);
		args.putSerializable("mode", interval);
		args.putInt("dayPosition", dayPos);
		args.putInt("position", position);
		args.putBoolean("limitEditing", limitEditing);
		dialog.m(args);

		return dialog;
	}

	@Override
	public void handleAction(ActionKey key, Object value) {
		switch (key) {
			case days:
				if (value != null) {
					// Names are matched case-insensitively against the same resources the picker
					// was filled from. If no name matches, dayPosition keeps its previous value.
					for (int i = 0; i < dayNameIds.length; i++) {
						if (((String) value).equalsIgnoreCase(a(dayNameIds[i]))) {
							// While limitEditing is on, dayChanged is never set, so saving a new
							// slot always uses the shorter handler call without
							// originalDayPosition.
							if (!limitEditing) {
								dayChanged = originalDayPosition != i;
							}
							dayPosition = i;
							break;
						}
					}
					dayText.setText(a(dayNameIds[dayPosition]));
				}
				break;
			case fromTime:
				if (value != null) {
					// The value must be an Integer count of seconds; other types fail the cast.
					// The label is then reformatted the same way as in setupDayAndTimeViews.
					fromTime = (Integer) value;
					int hours = fromTime / 3600;
					int minutes = (fromTime - hours * 3600) / 60;
					String h = String.format("%02d", hours);
					String m = String.format("%02d", minutes);
					((TextView) ka().findViewById(R.id.selectFromText)).setText(h + ":" + m);
				}
				break;
			case toTime:
				if (value != null) {
					// Same handling as fromTime, but for the end label and toTime.
					toTime = (Integer) value;
					int hours = toTime / 3600;
					int minutes = (toTime - hours * 3600) / 60;
					String h = String.format("%02d", hours);
					String m = String.format("%02d", minutes);
					((TextView) ka().findViewById(R.id.selectToText)).setText(h + ":" + m);
				}
				break;

		}
	}

	@Override
	public void handleActions(ActionKey key, Object... values) {}

	/**
	 * Lists the schedule's modes as the children of one expandable group; it reads the outer
	 * dialog's theme, schedule and selectedMode.
	 */
	class ScheduleModeAdapter extends BaseExpandableListAdapter {
		public LayoutInflater inflater;
		public Schedule.Setting[] modes;

		public ScheduleModeAdapter(Context context, Schedule.Setting[] modes) {
			inflater = LayoutInflater.from(context);
			this.modes = modes;
		}

		TempScheduleDialog getScheduleDialog() {
			return TempScheduleDialog.this;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// The first mode row can never be selected as a child.
			return childPosition != 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						whiteTheme ? R.layout.white_heat_cool_area_group_item : R.layout.heat_cool_area_group_item, parent, false);
			}

			TextView titleView = (TextView) convertView.findViewById(R.id.title);
			// The group title depends on the schedule type; any type without its own case, switch
			// included, shows the switch title.
			switch (getSchedule(TempScheduleDialog.this).type) {
				default:
					titleView.setText(R.string.switchModes);
					break;
				case diming_type:
					titleView.setText(R.string.dimmingModes);
					break;
				case white:
					titleView.setText(R.string.whiteModes);
					break;
				case rgb:
					titleView.setText(R.string.rgbModes);
					break;
				case shutters_type:
					titleView.setText(R.string.shutterModes);
					break;
			}

			if (isExpanded) {
				((ImageView) convertView.findViewById(R.id.modeArrow)).setImageResource(whiteTheme ? R.drawable.w_nastaveni_sipka_rozbalena : R.drawable.sipka_rozbalena);
				convertView.findViewById(R.id.rLayout).setBackgroundResource(whiteTheme ? R.drawable.pruh_pruhledny : R.drawable.pozadi);
				convertView.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);
				// With a single group, groupPosition is 0 here, so the upper divider is shown
				// whenever the group is expanded.
				if (groupPosition == 0) {
					convertView.findViewById(R.id.viewUpper).setVisibility(View.VISIBLE);
				} else {
					convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);
				}
			} else {
				((ImageView) convertView.findViewById(R.id.modeArrow)).setImageResource(whiteTheme ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.sipka_zabalena);
				convertView.findViewById(R.id.rLayout).setBackgroundResource(whiteTheme ? R.drawable.pruh_fialovy : R.drawable.pruh_modry_on);
				convertView.findViewById(R.id.viewLeft).setVisibility(View.GONE);
				convertView.findViewById(R.id.viewRight).setVisibility(View.GONE);
				convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);

			}
			return convertView;
		}

		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
								 View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(whiteTheme ? R.layout.white_heat_temp_schedule_add_mode_item
						: R.layout.heat_temp_schedule_add_mode_item, parent, false);
			}

			// childPosition indexes modes directly, which is valid because getChildrenCount
			// returns modes.length.
			final Schedule.Setting mode = modes[childPosition];
			LinearLayout row = (LinearLayout) convertView.findViewById(R.id.selectMode);

			row.findViewById(R.id.selectMode).setOnClickListener(new ModeClickListener(this, childPosition, mode));
			TextView modeText = (TextView) convertView.findViewById(R.id.mode);
			// The label comes from the mode's index and the schedule type, so the same index can
			// read differently for different device types.
			modeText.setText(a(ResourceMapper.getDeviceModeStringRes(mode.index, getSchedule(TempScheduleDialog.this).type)).toLowerCase());
			TextView modeDimm = (TextView) convertView.findViewById(R.id.mode_min);
			// Text colour is set to white on every bind, because recycled rows may carry the
			// colours of a previously selected row.
			modeDimm.setBackgroundResource(android.R.color.transparent);
			modeDimm.setTextColor(Color.WHITE);

			// Only the row whose position equals selectedMode gets the highlight; every other row
			// is reset to a transparent background.
			if (getSelectedMode(TempScheduleDialog.this) == childPosition) {
				modeText.setTextColor(whiteTheme ? Color.WHITE : Color.BLACK);
				row.setBackgroundResource(whiteTheme ? R.color.purple : android.R.color.holo_blue_light);
				modeDimm.setTextColor(whiteTheme ? Color.WHITE : Color.BLACK);
			} else {
				modeText.setTextColor(whiteTheme ? z().getColor(R.color.w_grey) : Color.WHITE);
				row.setBackgroundResource(android.R.color.transparent);
			}
			convertView.findViewById(R.id.rLayout).setBackgroundResource(whiteTheme ? R.drawable.pruh_pruhledny : R.drawable.pozadi);
			// The last row gets the closing strip background, unless it is also the only row.
			if (childPosition == getChildrenCount(groupPosition) - 1) {

				if (childPosition != 0) {
					convertView.findViewById(R.id.rLayout).setBackgroundResource(whiteTheme ? R.drawable.pruh_fialovy : R.drawable.pruh_modry_on);
				}
			}

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return modes.length;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// All children share id 0, which fits hasStableIds returning false.
			return 0;
		}

		@Override
		public Schedule.Setting getChild(int groupPosition, int childPosition) {
			return modes[childPosition];
		}
	}

	/**
	 * Static accessors that read or write a given dialog's fields; getSchedule and getSelectedMode
	 * are used by the adapter above.
	 */
	public static int setModeType(TempScheduleDialog x, int modeType) {
		x.modeType = modeType;
		return modeType;
	}

	public static int getSelectedMode(TempScheduleDialog x) {
		return x.selectedMode;
	}

	public static int setSelectedMode(TempScheduleDialog x, int position) {
		// Returns the value just assigned.
		return x.selectedMode = position;
	}

	public static Schedule getSchedule(TempScheduleDialog x) {
		return x.schedule;
	}

	public static boolean isWhiteTheme(TempScheduleDialog x) {
		return x.whiteTheme;
	}

	public static ScheduleModeAdapter getModeAdapter(TempScheduleDialog x) {
		return x.modeAdapter;
	}
}
