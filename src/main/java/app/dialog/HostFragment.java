/*
 * Edits one timed interval of a weekly heating schedule inside a dialog: the user picks a day, a
 * start and end time and one of the schedule's temperature steps, then saves or deletes. The
 * arguments from newInstance are read in c(), and the content view built from them shows the
 * interval's current values; picker results come back through handleAction and update the fields.
 * On save, times held in seconds are turned into minutes since midnight. The result becomes one
 * TimeSlot, or two when it runs past midnight, and is passed to the ScheduleHandler listener. The
 * inner adapter lists the temperature steps and highlights the one whose index equals modeIndex.
 */
package app.dialog;

import android.support.v4.app.DialogFragment;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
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

import app.callback.ActionHandler;
import app.callback.ScheduleHandler;
import app.device.HeatingSchedule;
import app.device.HeatingSchedule.TempStep;
import app.device.HeatingSchedule.TimeSlot;
import app.picker.StringPickerFragment;
import app.picker.TimePickerDialogFragment;
import app.util.Preferences;
import app.util.ResourceMapper;
import app.util.ServerLimits;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

/**
 * Dialog for editing scheduled heating settings.
 *
 */

public class HostFragment extends DialogFragment implements View.OnClickListener, ActionHandler {
    /**
     * Holds the header, footer and one expandable group of temperature steps; assigned in
     * buildContentView.
     */
    public ExpandableListView list;
    /**
     * Indexed by dayPosition, so index 0 is Monday and 6 is Sunday; the same order maps picker
     * strings back to positions.
     */
    public static final int[] dayNameResIds = new int[]{
            R.string.temp_schedule_monday,
            R.string.temp_schedule_tuesday,
            R.string.temp_schedule_wednesday,
            R.string.temp_schedule_thursday,
            R.string.temp_schedule_friday,
            R.string.temp_schedule_saturday,
            R.string.temp_schedule_sunday};
    public TextView selectDayText;
    /**
     * Deserialized from the arguments in c(); its day slots are read for limit and overlap checks,
     * and its temperature steps feed the adapter.
     */
    public HeatingSchedule schedule;
    /**
     * The interval being edited, or null for a new one; saving replaces it with the newly built
     * slot or slots.
     */
    public TimeSlot mode;

    /**
     * One-based step number written into each saved slot; modeIndex is kept one lower.
     */
    public int scheduleType;
    /**
     * Zero-based row of the highlighted temperature step in the adapter.
     */
    public int modeIndex = 0;
    /**
     * Selected day index into dayNameResIds, or -1 when no day is chosen; both save paths refuse
     * to continue at -1.
     */
    public int dayPosition = 0;
    /**
     * Day the interval had when the dialog opened; compared with later picks to set dayChanged.
     */
    public int originalDayPosition = 0;
    /**
     * Index of the interval within its day, where -1 marks a new interval.
     */
    public int position;
    /**
     * Start and end are held in seconds since midnight, the same unit the time picker is seeded
     * with and returns; 07:30 is 27000.
     */
    public int fromTime = 0;
    public int toTime = 0;
    /**
     * Set only for an existing interval whose day was changed; it selects the five-argument
     * listener call and blocks deletion.
     */
    public boolean dayChanged = false;
    public boolean isNew = false;
    /**
     * Light-theme flag read in n() before any layout is inflated, since every layout and drawable
     * choice branches on it.
     */
    public boolean white = false;

    /**
     * May be null, in which case saves and deletes change nothing outside the dialog.
     */
    public ScheduleHandler listener;
    public ScheduleAdapter adapter;

    /**
     * Pre-save gate: rejects a missing day, and for new intervals only, a day that already holds
     * the server's maximum number of slots; edits to existing intervals skip the count check.
     */
    public final boolean validateInput(){
        if(dayPosition == -1){
            Toast.makeText(h(), R.string.selectDay, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Example: with a maximum of 6 and 6 slots already on the day, a new interval is refused
        // here, but editing one of those 6 is not.
        if(schedule.getDay(dayPosition).slots.size() >= ServerLimits.getSchedulesIntervalMax() && isNew){
            Toast.makeText(h(), a(R.string.maxIntervals, "" + ServerLimits.getSchedulesIntervalMax()), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Builds the dialog with the theme picked from the light-theme preference, a transparent
     * window background and no title bar. The fragment is registered as dismiss listener, and the
     * content is built last so that white is already set.
     */
    @Override
    public Dialog n(Bundle savedInstanceState) {
        white = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
        Dialog dialog = new Dialog(h(),
                white ? R.style.WhiteDialogTheme : la());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setOnDismissListener(this);
        dialog.setContentView(buildContentView());
        return dialog;
    }

    /**
     * Converts the seconds fields to minutes since midnight and rejects values over a full day.
     * Equal or reversed times go down the overnight path; the rest go down the same-day path,
     * which first checks the interval limit. After a successful add it calls ja().
     */
    public final void saveSchedule(){

        if(dayPosition == -1){
            Toast.makeText(h(), R.string.setDay, Toast.LENGTH_SHORT).show();
            return;
        }

        // parse time input into integer values
        int fromHour = fromTime / 3600;
        // Minutes are derived from the remainder after whole hours; e.g. 27000 s gives hour 7,
        // then (27000 - 25200) / 60 = 30 minutes.
        int fromMinutes = (fromTime - 3600 * fromHour) / 60;
        // This local shadows the seconds field and holds minutes, so 07:30 becomes 450 and the
        // 1440 bound below compares minutes.
        int fromTime = 60 * fromHour + fromMinutes;

        if(fromTime > 1440){
            Toast.makeText(h(), R.string.temp_schedule_dialog_error_wrong_time, Toast.LENGTH_SHORT).show();
            return;
        }

        // Same conversion for the end time; 22:15 (80100 s) gives hour 22, minutes 15 and 1335
        // minutes.
        int toHour = toTime / 3600;
        int toMinutes = (toTime - 3600 * toHour) / 60;
        int toTime = 60 * toHour + toMinutes;

        if(toTime > 1440){
            Toast.makeText(h(), R.string.temp_schedule_dialog_error_wrong_time, Toast.LENGTH_SHORT).show();
            return;
        }

        // for schedule that runs past midnight
        if(toTime <= fromTime){
            // Equal times also land here, so 00:00 to 00:00 (the values when a new interval's
            // times are never picked) yields a 0 to 1440 slot and no next-day slot.
            addOvernightSchedule(fromHour, fromMinutes, toHour, toMinutes);
        } else {
            // if new interval overlaps existing intervals and the limit is reached, don't save
            if(isOverlapping(fromHour, fromMinutes, toHour, toMinutes) && schedule.getDay(dayPosition).slots.size() + 2 > ServerLimits.getSchedulesIntervalMax() && isNew){
                // The limit test runs only when the new interval sits strictly inside an existing
                // one and is new, and it leaves room for two more slots. Example: with a maximum
                // of 6 and 5 slots, 5 + 2 = 7 > 6, so saving stops.
                Toast.makeText(h(), a(R.string.maxIntervals, "" + ServerLimits.getSchedulesIntervalMax()), Toast.LENGTH_SHORT).show();
                return;
            }
            addSchedule(fromHour, fromMinutes, toHour, toMinutes);
        }
        ja();
    }

    /**
     * Inflates the themed root, header and footer; header and footer take the list as parent only
     * for layout params and are not attached. They are added before setAdapter because older
     * ListView versions require headers and footers to be added first.
     */
    public final View buildContentView(){
        View rootView = LayoutInflater.from(h()).inflate(white ? R.layout.white_heat_schedule_edit_dialog_new : R.layout.heat_schedule_edit_dialog_new,
                null, false);

        list = (ExpandableListView) rootView.findViewById(R.id.list);

        View header = LayoutInflater.from(h()).inflate(white ? R.layout.white_heat_schedule_edit_dialog_header : R.layout.heat_schedule_edit_dialog_header,
                list, false);

        // Besides wiring clicks, this seeds the fromTime and toTime fields from the edited slot,
        // so it must run before any save.
        bindHeaderViews(header);

        View footer = LayoutInflater.from(h()).inflate(white ? R.layout.white_heat_schedule_edit_dialog_footer : R.layout.heat_schedule_edit_dialog_footer,
                list, false);

        bindFooterButtons(footer);


        list.addHeaderView(header);
        list.addFooterView(footer);

        // Only the schedule's temperature steps go to the adapter; the edited slot's step is shown
        // through modeIndex.
        adapter = new ScheduleAdapter(h(), schedule.temperatureSteps);
        list.setAdapter(adapter);

        // On tablets the list gets its width from Application.setChildWidth.
        if(Application.isTablet())
            Application.setChildWidth(rootView, R.id.list);

        return rootView;
    }


    /**
     * Dispatches header and footer clicks. The pickers get this fragment as callback, so their
     * choices arrive in handleAction rather than here.
     */
    @Override
    public void onClick(View v) {
        int i;

        switch (v.getId()){
            // A save runs only when validateInput passes; a NumberFormatException from that path
            // is reported with the wrong-time message.
            case R.id.save:
                try {
                    if(validateInput())
                        saveSchedule();
                } catch (NumberFormatException e) {
                    Toast.makeText(h(), R.string.temp_schedule_dialog_error_wrong_time, Toast.LENGTH_SHORT).show();
                }
                break;

            // Deletion is refused with a fixed-text toast when the day was changed, since position
            // refers to the original day. ja() runs in every case, even without a listener.
            case R.id.delete:

                if(listener != null){
                    if(dayChanged){
                        Toast.makeText(h(),"Byl zmenen den, nelze smazat...", Toast.LENGTH_SHORT).show();
                    } else {
                        listener.handleScheduleAction(ScheduleHandler.ScheduleAction.deleteTimeSchedule, position, dayPosition);
                    }
                }
                ja();
                break;

            // The picker is seeded with the current seconds value and reports back under the
            // fromTime key.
            case R.id.selectFrom:
                TimePickerDialogFragment timePicker = TimePickerDialogFragment.newInstance(ActionHandler.ActionKey.fromTime, fromTime);
                timePicker.setListener(this);
                timePicker.show(t(), "fromPicker");
                break;
            case R.id.selectTo:
                timePicker = TimePickerDialogFragment.newInstance(ActionHandler.ActionKey.toTime, toTime);
                timePicker.setListener(this);
                timePicker.show(t(), "toPicker");
                break;
            case R.id.selectDay:
                // Day names are localized here, and handleAction matches the chosen string against
                // these same localized names.
                String[] days = new String[dayNameResIds.length];
                for(i=0;i<dayNameResIds.length;i++){
                    days[i] =  a(dayNameResIds[i]);
                }
                StringPickerFragment dayPicker = StringPickerFragment.newInstance(days, ActionHandler.ActionKey.days);
                dayPicker.setCallback(this);
                dayPicker.show(t(), "dayPicker");
                break; 
            default:
                break;
        }
    }

    /**
     * Reads the arguments written by newInstance under the same keys. A missing mode means step 1
     * (modeIndex 0), and position -1 marks the interval as new, which turns on the interval-limit
     * checks.
     */
    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        schedule = (HeatingSchedule)m().getSerializable("schedule");
        mode = (TimeSlot)m().getSerializable("mode");
        dayPosition = m().getInt("dayPosition");
        position = m().getInt("position");
        // Example: a slot with mode 3 gives scheduleType 3 and modeIndex 2, so the third adapter
        // row is highlighted.
        scheduleType = mode == null ? 1 : mode.mode;
        modeIndex = scheduleType - 1;

        // Kept apart from dayPosition so day picks can be compared against the day the interval
        // started on.
        originalDayPosition = m().getInt("dayPosition");

        if(position == -1){
            isNew = true;
        }

    }

    /**
     * Packs the schedule, slot, day, position and flag into arguments so they survive fragment
     * re-creation; the keys must match those read in c().
     */
    public static HostFragment newInstance(HeatingSchedule schedule, TimeSlot mode, int dayPosition, int position, boolean enabled){
        HostFragment heatScheduleEditDialog = new HostFragment();
        Bundle args = new Bundle();
        args.putSerializable("schedule", schedule);
        args.putSerializable("mode", mode);
        args.putInt("dayPosition", dayPosition);
        args.putInt("position", position);
        args.putBoolean("limitEditing", enabled);
        heatScheduleEditDialog.m(args);
        return heatScheduleEditDialog;
    }

    /**
     * A new interval (mode null) has nothing to delete, so the delete button is hidden for it.
     */
    public final void bindFooterButtons(View footer){

        // delete button action
        footer.findViewById(R.id.delete).setOnClickListener(this);

        // save button action
        footer.findViewById(R.id.save).setOnClickListener(this);

        if(mode == null) footer.findViewById(R.id.delete).setVisibility(View.GONE);
    }

    /**
     * Splits an interval that wraps midnight into two slots. The first runs from the start to 1440
     * on the current day and is sent as addCurrentDaySchedule with the original day when the day
     * changed. The second runs from 0 to the end time and is sent as addNextDaySchedule with
     * position -1, so it is always added as a new slot.
     */
    public final void addOvernightSchedule(int fromHour, int fromMinutes, int toHour, int toMinutes){

        // until midnight (24:00)
        mode = new TimeSlot();
        mode.mode = scheduleType;
        mode.start = fromHour * 60 + fromMinutes;
        // 1440 minutes is 24:00; e.g. a 22:00 start gives start 1320 and duration 120.
        mode.end = 1440;
        mode.duration = mode.end - mode.start;

        if(listener != null){
            if(dayChanged){
                listener.handleScheduleAction(ScheduleHandler.ScheduleAction.addCurrentDaySchedule, mode, position, dayPosition, originalDayPosition);
            } else {
                listener.handleScheduleAction(ScheduleHandler.ScheduleAction.addCurrentDaySchedule, mode, position, dayPosition);
            }
        }

        // from midnight (00:00)
        mode = new TimeSlot();
        mode.mode = scheduleType;
        mode.start = 0;
        mode.end = toHour * 60 + toMinutes;
        mode.duration = mode.end - mode.start;

        // Skipped when the end is 00:00; the 22:00 to 00:00 example becomes only the first slot,
        // with nothing added to the next day.
        if(listener != null && mode.duration != 0){
            listener.handleScheduleAction(ScheduleHandler.ScheduleAction.addNextDaySchedule, mode, -1, dayPosition);
        }
    }

    /**
     * Builds a single same-day slot; e.g. 07:30 to 09:00 gives start 450, end 540, duration 90.
     * When the day changed, the original day is passed so the listener can tell which day the slot
     * came from.
     */
    public final void addSchedule(int fromHour, int fromMinutes, int toHour, int toMinutes){
        mode = new TimeSlot();
        mode.mode = scheduleType;
        mode.start = fromHour * 60 + fromMinutes;
        mode.end = toHour * 60 + toMinutes;
        mode.duration = mode.end - mode.start;

        if(listener != null){
            if(dayChanged){
                listener.handleScheduleAction(ScheduleHandler.ScheduleAction.addCurrentDaySchedule, mode, position, dayPosition, originalDayPosition);
            } else {
                listener.handleScheduleAction(ScheduleHandler.ScheduleAction.addCurrentDaySchedule, mode, position, dayPosition);
            }
        }
    }

    /**
     * Wires the three pickers and shows the current day and times; for a new interval (mode null)
     * the time labels are left as laid out and the seconds fields stay 0.
     */
    public final void bindHeaderViews(View header){
        header.findViewById(R.id.selectDay).setOnClickListener(this);
        header.findViewById(R.id.selectFrom).setOnClickListener(this);
        header.findViewById(R.id.selectTo).setOnClickListener(this);

        selectDayText = (TextView) header.findViewById(R.id.selectDayText);

        // The day label is skipped for -1 because -1 is not a valid index into dayNameResIds.
        if(dayPosition != -1)
        selectDayText.setText(dayNameResIds[dayPosition]);

        if(mode == null){
            return;
        }

        // Slot times are stored in minutes, so multiplying by 60 gives the picker's seconds unit;
        // start 450 becomes 27000 and shows as 07:30.
        fromTime = mode.start * 60;
        int fromHour = fromTime / 3600;
        int fromMinutes = (fromTime - fromHour * 3600) / 60;
        ((TextView)header.findViewById(R.id.selectFromText)).setText(String.format("%02d", fromHour) + ":" + String.format("%02d", fromMinutes));

        toTime = mode.end * 60;
        int toHour = toTime / 3600;
        int toMinutes = (toTime - toHour * 3600) / 60;
        ((TextView)header.findViewById(R.id.selectToText)).setText(String.format("%02d", toHour) + ":" + String.format("%02d", toMinutes));
    }

    public void setListener(ScheduleHandler listener) {
        this.listener = listener;
    }

    /**
     * Receives picker results: times arrive as seconds and update both the field and the HH:mm
     * label; a day arrives as its localized name. A null result leaves everything unchanged.
     */
    @Override
    public void handleAction(ActionKey key, Object object) {
        int i;
        switch (key){
            case fromTime:
                if(object == null) return;
                fromTime = (int)object;
                int fromHour = fromTime / 3600;
                int fromMinutes = (fromTime - fromHour * 3600) / 60;

                ((TextView)ka().findViewById(R.id.selectFromText))
                        .setText(String.format("%02d", fromHour) + ":" + String.format("%02d", fromMinutes));
                break;
            case toTime:
                if(object == null) return;
                toTime = (int)object;
                int toHour = toTime / 3600;
                int toMinutes = (toTime - toHour * 3600) / 60;

                ((TextView)ka().findViewById(R.id.selectToText))
                        .setText(String.format("%02d", toHour) + ":" + String.format("%02d", toMinutes));
                break;

            case days:
                if(object == null) return;

                // Matches the picked name back to its index case-insensitively; with no match
                // dayPosition keeps its old value.
                for(i=0;i<dayNameResIds.length;i++){
                    if(((String)object).equalsIgnoreCase(a(dayNameResIds[i]))){
                        // dayChanged is tracked only for existing intervals, and choosing the
                        // original day again clears it.
                        if(!isNew){
                            if(originalDayPosition != i){
                                dayChanged = true;
                            }else{
                                dayChanged = false;
                            }
                        }

                        dayPosition = i;
                        break;
                    }
                }
                selectDayText.setText(a(dayNameResIds[dayPosition]));
                break;
        }
    }

    /**
     * Multi-value callbacks carry nothing this dialog uses, so they are ignored.
     */
    @Override
    public void handleActions(ActionKey key, Object... objects) {
    }

    /**
     * Checks whether the given interval starts and ends inside an existing interval of the selected day.
     */
    public final boolean isOverlapping(int fromHour, int fromMinutes, int toHour, int toMinutes){
        // Times are in minutes since midnight, and the slot is used only for its start and end
        // values.
        TimeSlot mode = new TimeSlot();
        mode.start = fromHour * 60 + fromMinutes;
        mode.end = toHour * 60 + toMinutes;
        mode.duration = mode.end - mode.start;

        for(TimeSlot item : schedule.getDay(dayPosition).slots){
            // True only when the new interval lies strictly inside an existing one. Example: 08:00
            // to 09:00 (480 to 540) inside 07:00 to 10:00 (420 to 600) matches, while starting
            // exactly at 420 does not.
            if(mode.start > item.start && mode.start < item.end){
                if(mode.end < item.end){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the schedule's temperature steps as the children of one group, reading the outer
     * fragment's theme and modeIndex on every bind.
     */
    class ScheduleAdapter extends BaseExpandableListAdapter{

        public final HostFragment fragment = HostFragment.this;
        public HeatingSchedule.TempStep[] modeSettings;
        public LayoutInflater inflater;

        public ScheduleAdapter(Context context, HeatingSchedule.TempStep[] modeSettings){
            this.inflater = LayoutInflater.from(context);
            this.modeSettings = modeSettings;
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public int getChildrenCount(int i) {
            // One row per temperature step; the group index is ignored because there is only one
            // group.
            return this.modeSettings.length;
        }

        @Override
        public Object getGroup(int i) {
            return null;
        }

        @Override
        public TempStep getChild(int i, int i2) {
            return this.modeSettings[i2];
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int i, int i2) {
            // Every child returns id 0, which is consistent with hasStableIds returning false
            // below.
            return 0L;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            View v = convertView;

            // Recycled views are reused, so every styled property below is set in both branches to
            // clear state left by an earlier bind.
            if(v == null){
                v = this.inflater.inflate( isWhite(HostFragment.this) ? R.layout.white_heat_cool_area_group_item : R.layout.heat_cool_area_group_item, parent, false);
            }

            // set the title for group
            ((TextView)v.findViewById(R.id.title)).setText(R.string.tempModes);

            // Expanded and collapsed states swap the arrow, background and side edges; the upper
            // edge shows only for the first group.
            if (isExpanded) {
                ((ImageView)v.findViewById(R.id.modeArrow)).setImageResource(isWhite(HostFragment.this) ? R.drawable.w_nastaveni_sipka_rozbalena : R.drawable.sipka_rozbalena);
                v.findViewById(R.id.rLayout).setBackgroundResource(isWhite(HostFragment.this) ? R.drawable.pruh_pruhledny : R.drawable.pozadi);
                v.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
                v.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);

                if(groupPosition == 0 ){
                    v.findViewById(R.id.viewUpper).setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.viewUpper).setVisibility(View.GONE);
                }
            } else {
                ((ImageView)v.findViewById(R.id.modeArrow)).setImageResource(isWhite(HostFragment.this) ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.sipka_zabalena);
                v.findViewById(R.id.rLayout).setBackgroundResource(isWhite(HostFragment.this) ? R.drawable.pruh_fialovy : R.drawable.pruh_modry_on);
                v.findViewById(R.id.viewLeft).setVisibility(View.GONE);
                v.findViewById(R.id.viewRight).setVisibility(View.GONE);
                v.findViewById(R.id.viewUpper).setVisibility(View.GONE);
            }

            return  v;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            View v = convertView;

            // The same recycling rule applies to child rows, so the selected and unselected
            // branches each reset all colors.
            if(v == null){
                v = this.inflater.inflate(isWhite(HostFragment.this) ? R.layout.white_heat_temp_schedule_add_mode_item : R.layout.heat_temp_schedule_add_mode_item, parent, false);
            }

            // select the mode
            LinearLayout selectMode = (LinearLayout) v.findViewById(R.id.selectMode);

            // Each row gets a click listener built with this adapter and the row index.
            selectMode.findViewById(R.id.selectMode).setOnClickListener(new CounterIncrementClickListener(this, childPosition));

            // set the mode values
            TempStep mode = modeSettings[childPosition];

            TextView modeName = (TextView)v.findViewById(R.id.mode);
            modeName.setText(a(ResourceMapper.getHeatModeStringRes(mode.level)).toLowerCase());

            v.findViewById(R.id.mode_cool_icon).setVisibility(View.VISIBLE);
            v.findViewById(R.id.mode_heat_icon).setVisibility(View.VISIBLE);
            v.findViewById(R.id.mode_max).setVisibility(View.VISIBLE);

            // set min setings
            TextView minLabel = (TextView)v.findViewById(R.id.mode_min);
            minLabel.setText(String.format("%.1f\u00B0", mode.minTemp));
            minLabel.setBackgroundResource(android.R.color.transparent);
            minLabel.setTextColor(ResourceMapper.getHeatingColor(mode.level));

            // set max setings
            TextView maxLabel = (TextView)v.findViewById(R.id.mode_max);
            maxLabel.setText(String.format("%.1f\u00B0", mode.maxTemp));
            maxLabel.setBackgroundResource(android.R.color.transparent);
            maxLabel.setTextColor(ResourceMapper.getHeatingColor(mode.level));

            // mutate() gives each row's icon its own drawable state, so a color filter set here
            // does not spread to other rows that share the same resource.
            if (modeIndex == childPosition) {
                modeName.setTextColor(isWhite(HostFragment.this) ? Color.WHITE : Color.BLACK);
                selectMode.setBackgroundResource(isWhite(HostFragment.this) ? R.color.purple : android.R.color.holo_blue_light);
                minLabel.setTextColor(isWhite(HostFragment.this) ? Color.WHITE : Color.BLACK);
                maxLabel.setTextColor(isWhite(HostFragment.this) ? Color.WHITE : Color.BLACK);
                ((ImageView)v.findViewById(R.id.mode_heat_icon))
                        .getDrawable().mutate()
                        .setColorFilter(isWhite(HostFragment.this) ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                ((ImageView)v.findViewById(R.id.mode_cool_icon))
                        .getDrawable().mutate().setColorFilter(isWhite(HostFragment.this) ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_ATOP);

            } else {
                // Unselected rows go back to the per-step heating colors, undoing any highlight
                // from a recycled selected row.
                modeName.setTextColor(isWhite(HostFragment.this) ? z().getColor(R.color.w_grey) : Color.WHITE);
                selectMode.setBackgroundResource(android.R.color.transparent);
                minLabel.setTextColor(ResourceMapper.getHeatingColor(mode.level));
                maxLabel.setTextColor(ResourceMapper.getHeatingColor(mode.level));
                ((ImageView)v.findViewById(R.id.mode_heat_icon))
                        .getDrawable().mutate().setColorFilter((isWhite(HostFragment.this) ? z().getColor(R.color.w_grey) : Color.WHITE), PorterDuff.Mode.SRC_ATOP);
                ((ImageView)v.findViewById(R.id.mode_cool_icon))
                        .getDrawable().mutate().setColorFilter((isWhite(HostFragment.this) ? z().getColor(R.color.w_grey) : Color.WHITE), PorterDuff.Mode.SRC_ATOP);
            }

            v.findViewById(R.id.rLayout).setBackgroundResource(isWhite(HostFragment.this) ? R.drawable.pruh_pruhledny : R.drawable.pozadi);
            // The last row gets the closing background only when the list has more than one row; a
            // single row keeps the plain one.
            if( childPosition == getChildrenCount(groupPosition) - 1 && childPosition != 0)
                v.findViewById(R.id.rLayout).setBackgroundResource(isWhite(HostFragment.this) ? R.drawable.pruh_fialovy : R.drawable.pruh_modry_on);

            return v;
        }

        @Override
        public boolean isChildSelectable(int i, int i2) {
            // The first step row cannot be selected; every other row can.
            return i2 != 0;
        }
    }

    /**
     * Static accessors that take the fragment explicitly. Setting modeIndex or scheduleType here
     * does not redraw the list by itself; the adapter shows a new value on its next bind.
     */
    public static int setModeIndex(HostFragment heatScheduleEditDialog, int mode) {
        heatScheduleEditDialog.modeIndex = mode;
        return mode;
    }

    public static ScheduleAdapter getAdapter(HostFragment heatScheduleEditDialog) {
        return heatScheduleEditDialog.adapter;
    }

    public static int getModeIndex(HostFragment heatScheduleEditDialog) {
        return heatScheduleEditDialog.modeIndex;
    }

    /**
     * Theme flag read by the adapter on every bind.
     */
    public static boolean isWhite(HostFragment heatScheduleEditDialog) {
        return heatScheduleEditDialog.white;
    }

    public static int setScheduleType(HostFragment heatScheduleEditDialog, int scheduleType) {
        heatScheduleEditDialog.scheduleType = scheduleType;
        return scheduleType;
    }

}
