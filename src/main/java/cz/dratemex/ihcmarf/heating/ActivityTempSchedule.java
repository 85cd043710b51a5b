/*
 * Drives the screen that creates or edits a heating temperature schedule: a header with name, ELAN
 * and hysteresis fields, then an expandable list with a heat group and a cool group of temperature
 * steps, then a footer with a Next button. onCreate builds the list and either loads a stored
 * schedule by the "scheduleId" extra or starts a new one. Picker dialogs and listener classes
 * write back into the shared schedule object and the adapter. Next runs validateInput and hands
 * the schedule to ActivityHeatScheduleTime.
 */
package cz.dratemex.ihcmarf.heating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.ui.ServiceAwareActivity;
import app.util.ServerLimits;
import app.util.ResourceMapper;
import app.util.Preferences;
import app.dialog.TempGroupExpandListener;
import app.dialog.ScheduleNameWatcher;
import app.dialog.ScheduleValueCallback;
import app.dialog.ScheduleDisableClickListener;
import app.dialog.ScheduleEnableClickListener;
import app.dialog.TempValueCallback;
import app.callback.ActionHandler;
import app.device.HeatingSchedule;
import app.device.Device2;
import app.database.TempScheduleTable;
import app.database.ElanDao;
import app.picker.TempPickerDialogFragment;
import app.picker.StringPickerFragment;

import java.util.List;

public class ActivityTempSchedule
extends ServiceAwareActivity
implements ActionHandler {
    /**
     * Assigned in setupHeader from the inflated header view, so they are null until onCreate has
     * called it.
     */
    public EditText nameView;
    public TextView elanView;
    public TextView hysteresisView;
    public ExpandableListView modeList;
    public ScheduleModeAdapter adapter;
    public HeatingSchedule schedule;
    /**
     * Stays true unless onCreate finds a "scheduleId" extra; validateInput applies the
     * schedule-count limit only while it is true.
     */
    public boolean newSchedule = true;
    /**
     * Starts at -1 and is changed only through the static accessors below.
     */
    public int selectedMode = -1;
    /**
     * Read once in onCreate from preferences; every layout and drawable choice in this screen and
     * its adapter branches on it.
     */
    public boolean whiteTheme = false;

    // Accessors used by the listener classes of this screen.
    public static int getSelectedMode(ActivityTempSchedule activity) {
        return activity.selectedMode;
    }

    public static ExpandableListView getModeList(ActivityTempSchedule activity) {
        return activity.modeList;
    }

    public static HeatingSchedule getSchedule(ActivityTempSchedule activity) {
        return activity.schedule;
    }

    public static ScheduleModeAdapter getAdapter(ActivityTempSchedule activity) {
        return activity.adapter;
    }

    public static boolean isWhiteTheme(ActivityTempSchedule activity) {
        return activity.whiteTheme;
    }

    /**
     * Returns the value it just stored, so a caller can assign and use it in one expression.
     */
    public static int setSelectedMode(ActivityTempSchedule activity, int selectedMode) {
        activity.selectedMode = selectedMode;
        return selectedMode;
    }

    public static void openTemperaturePicker(ActivityTempSchedule activity, HeatingSchedule.TempStep temp, boolean max) {
        activity.showTemperaturePicker(temp, max);
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a short toast (duration 0 is
     * Toast.LENGTH_SHORT): empty name, duplicate name, no ELAN, no hysteresis, then the schedule
     * limit.
     */
    public boolean validateInput() {
        if (TextUtils.isEmpty(this.schedule.title)) {
            Toast.makeText(this, this.getString(R.string.nameError), 0).show();
            return false;
        }
        if (!TextUtils.isEmpty(this.schedule.title)) {
            for (HeatingSchedule s : TempScheduleTable.findAll()) {
                // A stored schedule is skipped when its title differs (ignoring case, against the
                // trimmed title) or when its type equals this schedule's type, which lets an
                // edited schedule keep its own name. A new schedule has a null type, so any stored
                // schedule with a matching title rejects it.
                if (!s.title.equalsIgnoreCase(this.schedule.title.trim()) || s.type.equals(this.schedule.type)) continue;
                Toast.makeText(this, R.string.nameExist, 0).show();
                return false;
            }
        }
        if (TextUtils.isEmpty(this.elanView.getText())) {
            Toast.makeText(this, this.getString(R.string.selectElan), 0).show();
            return false;
        }
        if (TextUtils.isEmpty(this.hysteresisView.getText())) {
            Toast.makeText(this, this.getString(R.string.temp_schedule_error_hysteresis), 0).show();
            return false;
        }
        // Only new schedules are counted against the server limit; with a limit of 10 and 10
        // stored, adding fails but editing still passes.
        if (TempScheduleTable.findAll().size() >= ServerLimits.getSchedulesMax() && this.newSchedule) {
            Toast.makeText(this, this.getString(R.string.maxSchedules, "" + ServerLimits.getSchedulesMax()), 0).show();
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // finish() follows the default back handling.
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void handleActions(ActionKey key, Object ... data) {
    }

    @Override
    public void handleAction(ActionKey key, Object data) {
        switch (key) {
            case elanList: {
                // The picker result is the "ip:port" string built in onClick; it is shown and also
                // stored in schedule.version. The case then falls into the default break.
                if (data == null) break;
                this.elanView.setText((String)data);
                this.schedule.version = (String)data;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; each branch returns so at most one action runs.
        if (v.getId() == R.id.controlBoxLeft) {
            this.finish();
            return;
        }
        if (v.getId() == R.id.modeSetting) {
            // Toggles the list and swaps the arrow image between the expanded and collapsed
            // drawables.
            if (this.modeList.getVisibility() == View.GONE) {
                this.modeList.setVisibility(View.VISIBLE);
                ((ImageView)this.findViewById(R.id.modeArrow)).setImageResource(R.drawable.sipka_rozbalena);
                return;
            }
            this.modeList.setVisibility(View.GONE);
            ((ImageView)this.findViewById(R.id.modeArrow)).setImageResource(R.drawable.sipka_zabalena);
            return;
        }
        if (v.getId() == R.id.next) {
            if (!this.validateInput()) return;
            {
                // The schedule travels as an extra, and its type is passed as "scheduleId", which
                // is null for a schedule that was never stored.
                this.startActivity(new Intent(this, ActivityHeatScheduleTime.class).putExtra("scheduleId", this.schedule.type).putExtra("schedule", this.schedule).putExtra("fromMain", "true"));
                return;
            }
        }
        if (v.getId() == R.id.elan) {
            // Builds one option per selected device of ELAN type "rf", in list order, so option i
            // matches device i.
            List<Device2> selected = ElanDao.getSelectedByElanType("rf");
            String[] options = new String[selected.size()];
            int i = 0;
            while (i < selected.size()) {
                options[i] = ((Device2)selected.get(i)).ip + ":" + ((Device2)selected.get(i)).port;
                ++i;
            }
            // Because this activity is the callback, the choice returns through handleAction with
            // ActionKey.elanList.
            StringPickerFragment stringPickerFragment = StringPickerFragment.newInstance(options, ActionKey.elanList);
            stringPickerFragment.setCallback(this);
            stringPickerFragment.show(this.getSupportFragmentManager(), "picker");
            return;
        }
        // Any other id is ignored.
        if (v.getId() != R.id.hysteresis) return;
        {
            this.showHysteresisPicker(this.hysteresisView);
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme flag must be read before setContentView, since it selects the layout.
        Application.setOrientationForScreen(this);
        this.whiteTheme = Preferences.INSTANCE.readBoolean(this.getString(R.string.enableWhite));
        this.setContentView(this.whiteTheme ? R.layout.white_activity_temp_schedule : R.layout.activity_temp_schedule);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        this.modeList = (ExpandableListView)this.findViewById(R.id.modeList);
        // Header and footer are inflated against modeList for layout parameters but not attached,
        // then added as list header and footer below.
        View headerFooter = layoutInflater.inflate(this.whiteTheme ? R.layout.white_heat_temp_schedule_add_header : R.layout.heat_temp_schedule_add_header, this.modeList, false);
        View headerFooter2 = layoutInflater.inflate(this.whiteTheme ? R.layout.white_heat_temp_schedule_add_footer : R.layout.heat_temp_schedule_add_footer, this.modeList, false);
        // Must run before the intent is inspected, because it assigns nameView, elanView and
        // hysteresisView, which the edit branch writes into.
        this.setupHeader(headerFooter);
        this.modeList.addHeaderView(headerFooter);
        this.modeList.addFooterView(headerFooter2);
        this.modeList.setDividerHeight(0);
        this.modeList.setOnGroupExpandListener(new TempGroupExpandListener(this));
        // Edit mode: the stored schedule is looked up by server id and its name, version and
        // hysteresis are copied into the header fields.
        if (this.getIntent().hasExtra("scheduleId")) {
            this.schedule = TempScheduleTable.findByServerId(this.getIntent().getStringExtra("scheduleId"));
            this.newSchedule = false;
            this.nameView.setText(this.schedule.title);
            this.elanView.setText(this.schedule.version);
            this.hysteresisView.setText(String.valueOf(this.schedule.hysteresis));
        } else {
            this.schedule = new HeatingSchedule();
        }
        // The adapter holds the schedule's own temperatureSteps array, so changes made by the
        // picker callbacks to those steps show in the list once it is redrawn.
        this.adapter = new ScheduleModeAdapter(this, this.schedule.temperatureSteps);
        this.modeList.setAdapter(this.adapter);
        this.elanView.setOnClickListener(this);
        // A schedule that already has a type keeps its ELAN: the field is recoloured and disabled,
        // though its click listener stays set.
        if (this.schedule.type != null) {
            this.elanView.setTextColor(-7829368);
            this.elanView.setEnabled(false);
        }
        this.hysteresisView.setOnClickListener(this);
        headerFooter2.findViewById(R.id.next).setOnClickListener(this);
        this.setBackButton(R.string.back);
        if (Application.isTablet()) {
            // On tablets the width is applied to the first child of the content root, which is the
            // inflated layout.
            Application.setChildWidth((ViewGroup)((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0), R.id.mainLayout);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume.
        Application.setFullscreenUi(this.getWindow().getDecorView());
    }

    public void setupHeader(View view) {
        this.nameView = (EditText)view.findViewById(R.id.name);
        this.elanView = (TextView)view.findViewById(R.id.elan);
        this.hysteresisView = (TextView)view.findViewById(R.id.hysteresis);
        // The watcher receives this activity, so it can reach the schedule through the static
        // accessors.
        this.nameView.addTextChangedListener(new ScheduleNameWatcher(this));
    }

    public final void showHysteresisPicker(TextView tv) {
        String title = this.getString(R.string.addHysteresisTemp);
        double min = ServerLimits.getHeatCoolHysteresisMin();
        double max = ServerLimits.getHeatCoolHysteresisMax();
        // Opens at the current hysteresis with step 0.1; note that newInstance takes the maximum
        // before the minimum. The result goes to TempValueCallback together with the text view to
        // update.
        TempPickerDialogFragment tpdf = TempPickerDialogFragment.newInstance(ActionKey.temperature, this.schedule.hysteresis, max, min, 0.1, title);
        tpdf.setListener(new TempValueCallback(this, tv));
        tpdf.show(this.getSupportFragmentManager(), "tempPicker");
    }

    public final void showTemperaturePicker(HeatingSchedule.TempStep temp, boolean max) {
        String title = this.getString(R.string.temp_schedule_pick_temperature);
        // The max flag picks which bound of the step is edited and also goes to
        // ScheduleValueCallback; the step is 0.5 between the server's temperature limits.
        double val = max ? temp.maxTemp : temp.minTemp;
        double min = ServerLimits.getHeatCoolTemperatureMin();
        double max2 = ServerLimits.getHeatCoolTemperatureMax();
        TempPickerDialogFragment tpdf = TempPickerDialogFragment.newInstance(ActionKey.temperature, val, max2, min, 0.5, title);
        tpdf.setListener(new ScheduleValueCallback(this, max, temp));
        tpdf.show(this.getSupportFragmentManager(), "tempPicker");
    }
    /**
     * Two groups, heat at index 0 and cool at index 1, each listing the same array of steps as
     * children, so a step appears once per group.
     */
    public class ScheduleModeAdapter
    extends BaseExpandableListAdapter {
        public LayoutInflater inflater;
        public HeatingSchedule.TempStep[] modes;

        public ScheduleModeAdapter(Context context, HeatingSchedule.TempStep[] modes) {
            this.inflater = LayoutInflater.from(context);
            this.modes = modes;
        }

        @Override
        public HeatingSchedule.TempStep getChild(int groupPosition, int childPosition) {
            // The group position is ignored because both groups share the same array.
            return this.modes[childPosition];
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Every child reports id 0, consistent with hasStableIds returning false.
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
            // Views are recycled, so every field, listener and background below is set on each
            // call instead of only at inflation.
            if (view == null) {
                view = this.inflater.inflate(ActivityTempSchedule.this.whiteTheme ? R.layout.white_heat_temp_schedule_add_mode_item : R.layout.heat_temp_schedule_add_mode_item, viewGroup, false);
            }
            HeatingSchedule.TempStep step = this.modes[childPosition];
            int resourceStr = ResourceMapper.getHeatModeStringRes(step.level);
            TextView modeText = (TextView)view.findViewById(R.id.mode);
            modeText.setText(ActivityTempSchedule.this.getString(resourceStr).toLowerCase());
            TextView modeTemp = (TextView)view.findViewById(R.id.mode_min);
            // The cool group shows and edits maxTemp, the heat group minTemp; "%.1f" uses the
            // default locale, so 21.5 may show as "21,5".
            if (groupPosition == 1) {
                modeTemp.setText(String.format("%.1f", step.maxTemp));
                modeTemp.setOnClickListener(new ScheduleEnableClickListener(this, step));
            } else {
                modeTemp.setText(String.format("%.1f", step.minTemp));
                modeTemp.setOnClickListener(new ScheduleDisableClickListener(this, step));
            }
            modeTemp.setBackgroundResource(ResourceMapper.getHeatingIconRes(step.level));
            modeTemp.setTextColor(ResourceMapper.getHeatingColor(step.level));
            View buttonLayout = view.findViewById(R.id.rLayout);
            int attrId = ActivityTempSchedule.this.whiteTheme ? R.drawable.pruh_pruhledny : R.drawable.pozadi;
            // Resetting the plain background first stops a recycled view from keeping the last-row
            // stripe; with four steps only child 3 gets it, and a single-step group gets none
            // because child 0 is excluded.
            buttonLayout.setBackgroundResource(attrId);
            // The last row of a group gets the closing stripe background.
            if (childPosition == this.getChildrenCount(groupPosition) - 1 && childPosition != 0) {
                int attrId2 = ActivityTempSchedule.this.whiteTheme ? R.drawable.pruh_fialovy : R.drawable.pruh_modry_on;
                view.findViewById(R.id.rLayout).setBackgroundResource(attrId2);
            }
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return this.modes.length;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            // Fixed at two groups, matching the heat and cool branches in the views.
            return 2;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int aliasPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = this.inflater.inflate(ActivityTempSchedule.this.whiteTheme ? R.layout.white_heat_cool_area_group_item : R.layout.heat_cool_area_group_item, viewGroup, false);
            }
            TextView titleGroup = (TextView)view.findViewById(R.id.title);
            // Group 1 gets the cool sub-header hint, any other position the heat hint; the text is
            // set as a hint, not as content.
            if (aliasPosition == 1) {
                titleGroup.setHint(ActivityTempSchedule.this.getString(R.string.cool_temp_schedule_add_sub_header));
            } else {
                titleGroup.setHint(ActivityTempSchedule.this.getString(R.string.heat_temp_schedule_add_sub_header));
            }
            // Expanded groups show the open arrow, plain background and side views; collapsed
            // groups show the closed arrow, the stripe background and hide all three side views.
            if (isExpanded) {
                ImageView arrow = (ImageView)view.findViewById(R.id.modeArrow);
                int attrId = ActivityTempSchedule.this.whiteTheme ? R.drawable.w_nastaveni_sipka_rozbalena : R.drawable.sipka_rozbalena;
                arrow.setImageResource(attrId);
                View Rlayout = view.findViewById(R.id.rLayout);
                int attrId2 = ActivityTempSchedule.this.whiteTheme ? R.drawable.pruh_pruhledny : R.drawable.pozadi;
                Rlayout.setBackgroundResource(attrId2);
                view.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
                view.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);
                if (aliasPosition == 0 || aliasPosition == 1) {
                    view.findViewById(R.id.viewUpper).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.viewUpper).setVisibility(View.GONE);
                }
            } else {
                ImageView arrow = (ImageView)view.findViewById(R.id.modeArrow);
                int attrId = ActivityTempSchedule.this.whiteTheme ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.sipka_zabalena;
                arrow.setImageResource(attrId);
                View Rlayout = view.findViewById(R.id.rLayout);
                int attrId2 = ActivityTempSchedule.this.whiteTheme ? R.drawable.pruh_fialovy : R.drawable.pruh_modry_on;
                Rlayout.setBackgroundResource(attrId2);
                view.findViewById(R.id.viewLeft).setVisibility(View.GONE);
                view.findViewById(R.id.viewRight).setVisibility(View.GONE);
                view.findViewById(R.id.viewUpper).setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            // The first step row of each group is never selectable; all later rows are.
            return arg1 != 0;
        }
    }

}
