package cz.dratemex.ihcmarf.heating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.ui.ServiceAwareActivity;
import app.util.Preferences;
import app.dialog.HeatSettingGroupExpandListener;
import app.dialog.HeatSettingGroupCollapseListener;
import app.dialog.HeatSettingItemClickListener;
import app.dialog.ScheduleItemRef;
import app.device.Device;
import app.device.HeatingSchedule;
import app.device.Thermostat;
import app.database.DeviceTable;
import app.database.HeatSourceTable;
import app.database.TempScheduleTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Heating settings: temperature schedules, heating/cooling areas and heat sources
 */
public class ActivityHeatSetting extends ServiceAwareActivity {

    public String[] groupNames;
    public ExpandableListView expandableList;
    public ScheduleListAdapter adapter;
    public int selectedGroup = -1;
    public List<HeatingSchedule> schedules = new ArrayList<HeatingSchedule>();
    public List<Device> areas = new ArrayList<Device>();
    public List<Thermostat> sources = new ArrayList<Thermostat>();

    // Accessors used by the listeners of this screen
    public static int getSelectedGroup(ActivityHeatSetting settings) {
        return settings.selectedGroup;
    }

    public static ExpandableListView getExpandableList(ActivityHeatSetting settings) {
        return settings.expandableList;
    }

    public static int setSelectedGroup(ActivityHeatSetting settings, int group) {
        settings.selectedGroup = group;
        return group;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.setOrientationForScreen(this);
        if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
            setContentView(R.layout.white_activity_device_settings);
        } else {
            setContentView(R.layout.activity_device_settings);
        }

        groupNames = getResources().getStringArray(R.array.heat_settings);
        expandableList = (ExpandableListView) findViewById(R.id.list);
        expandableList.setEmptyView(findViewById(R.id.roomEmptyView));
        expandableList.setDividerHeight(0);
        expandableList.setOnGroupExpandListener(new HeatSettingGroupExpandListener(this));
        expandableList.setOnGroupCollapseListener(new HeatSettingGroupCollapseListener(this));

        adapter = new ScheduleListAdapter(this, groupNames, schedules, areas, sources);
        expandableList.setAdapter(adapter);

        findViewById(R.id.add).setOnClickListener(this);
        findViewById(R.id.add).setVisibility(View.INVISIBLE);

        setBackButton(R.string.back);

        if (Application.isTablet()) {
            ViewGroup group = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            Application.setChildWidth(group, R.id.mainLayout);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.setFullscreenUi(getWindow().getDecorView());
        loadItems();
        Preferences.INSTANCE.writeBoolean(getString(R.string.isInConfigurationMenu), true);
    }

    @Override
    public void onPause() {
        super.onPause();
        Preferences.INSTANCE.writeBoolean(getString(R.string.isInConfigurationMenu), false);
    }

    public void loadItems() {
        schedules.clear();
        schedules.addAll(TempScheduleTable.findAll());
        areas.clear();
        areas.addAll(DeviceTable.getHeatCoolAreas(Application.getAppContentResolver()));
        sources.clear();
        sources.addAll(HeatSourceTable.getAll());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                if (selectedGroup != -1 && expandableList.isGroupExpanded(selectedGroup)) {
                    switch (selectedGroup) {
                        case 0:
                            startActivity(new Intent(this, ActivityTempSchedule.class));
                            break;
                        case 1:
                            startActivity(new Intent(this, ActivityCoolArea.class));
                            break;
                        case 2:
                            startActivity(new Intent(this, ActivityHeatSource.class));
                            break;
                    }
                }
                break;
            case R.id.controlBoxLeft:
                finish();
                break;
        }
    }

    /**
     * Groups of the heating settings: schedules (0), areas (1) and sources (2)
     */
    public class ScheduleListAdapter extends BaseExpandableListAdapter {

        public final ActivityHeatSetting activity = ActivityHeatSetting.this;
        public LayoutInflater inflater;
        public String[] groupNames;
        public List<HeatingSchedule> schedules;
        public List<Device> areas;
        public List<Thermostat> sources;

        public ScheduleListAdapter(Context context, String[] labels, List<HeatingSchedule> schedules, List<Device> areas, List<Thermostat> sources) {
            inflater = LayoutInflater.from(context);
            this.groupNames = labels;
            this.schedules = schedules;
            this.areas = areas;
            this.sources = sources;
        }

        // Accessors used by the item listeners
        public static List<HeatingSchedule> getSchedules(ScheduleListAdapter adapter) {
            return adapter.schedules;
        }

        public static List<Device> getAreas(ScheduleListAdapter adapter) {
            return adapter.areas;
        }

        public static List<Thermostat> getSources(ScheduleListAdapter adapter) {
            return adapter.sources;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            switch (groupPosition) {
                case 0:
                    return schedules.get(childPosition);
                case 1:
                    return areas.get(childPosition);
                case 2:
                    return sources.get(childPosition);
                default:
                    return null;
            }
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            boolean white = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));
            if (convertView == null) {
                convertView = inflater.inflate(white ? R.layout.white_item_text_child : R.layout.item_text_child, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(R.id.deviceText);
            switch (groupPosition) {
                case 0:
                    text.setText(schedules.get(childPosition).title);
                    text.setOnLongClickListener(new ScheduleItemRef(this, groupPosition, text, childPosition));
                    break;
                case 1:
                    text.setText(areas.get(childPosition).label);
                    text.setOnLongClickListener(new ScheduleItemRef(this, groupPosition, text, childPosition));
                    break;
                case 2:
                    text.setText(sources.get(childPosition).name);
                    text.setOnLongClickListener(null);
                    break;
            }
            text.setOnClickListener(new HeatSettingItemClickListener(this, groupPosition, childPosition));

            convertView.findViewById(R.id.rLayout).setBackgroundResource(white ? R.drawable.pruh_pruhledny : R.drawable.pozadi);
            if (childPosition == getChildrenCount(groupPosition) - 1) {
                convertView.findViewById(R.id.rLayout).setBackgroundResource(white ? R.drawable.pruh_fialovy : R.drawable.pruh_modry_on);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            switch (groupPosition) {
                case 0:
                    return schedules.size();
                case 1:
                    return areas.size();
                case 2:
                    return sources.size();
                default:
                    return 0;
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupNames[groupPosition];
        }

        @Override
        public int getGroupCount() {
            return groupNames.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            boolean white = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));
            if (convertView == null) {
                convertView = inflater.inflate(white ? R.layout.white_item_room_group : R.layout.item_room_group, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.roomItemText)).setText(groupNames[groupPosition]);

            ImageView indicator = (ImageView) convertView.findViewById(R.id.roomGroupIndicator);
            if (isExpanded) {
                indicator.setImageResource(white ? R.drawable.w_nastaveni_sipka_rozbalena : R.drawable.sipka_rozbalena);
                if (getChildrenCount(groupPosition) > 0) {
                    convertView.findViewById(R.id.rLayout).setBackgroundResource(white ? R.drawable.pruh_pruhledny : R.drawable.pozadi);
                } else {
                    convertView.findViewById(R.id.rLayout).setBackgroundResource(white ? R.drawable.pruh_fialovy : R.drawable.pruh_modry_on);
                }
                convertView.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.viewUpper).setVisibility(groupPosition == 0 ? View.VISIBLE : View.GONE);
            } else {
                indicator.setImageResource(white ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.sipka_zabalena);
                convertView.findViewById(R.id.rLayout).setBackgroundResource(white ? R.drawable.pruh_fialovy : R.drawable.pruh_modry_on);
                convertView.findViewById(R.id.viewLeft).setVisibility(View.GONE);
                convertView.findViewById(R.id.viewRight).setVisibility(View.GONE);
                convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
}
