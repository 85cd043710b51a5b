/*
 * Shows a settings screen whose expandable list has two groups, devices and schedules. Each group
 * is filled by its own cursor loader over the device and schedule content URIs. Loader 0 fills the
 * devices list and loader 1 fills the schedules list. The adapter holds those same list objects,
 * so each finished load clears and refills them in place and then notifies the adapter. The add
 * button opens a device-add or schedule-edit fragment for the selected expanded group, and back
 * navigation re-shows the hidden layout or finishes. Loaders are dropped in onPause and rebuilt in
 * onResume.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.support.v4.app.FragmentTransaction;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.scenes.ActivitySceneSettings;

import app.ui.DeviceAddFragment;
import app.ui.ServiceAwareActivity;
import app.util.Preferences;
import app.device.schedule.ScheduleEditFragment;
import app.device.schedule.ScheduleDeleteSuccessReceiver;
import app.device.schedule.ScheduleDeleteFailReceiver;
import app.device.schedule.ScheduleNotExistReceiver;
import app.device.schedule.DeviceGroupExpandListener;
import app.device.schedule.DeviceGroupCollapseListener;
import app.device.schedule.DeviceSettingsItemClickListener;
import app.device.schedule.DeviceLongClickListener;
import app.device.Device;
import app.device.Schedule;
import app.database.DeviceTable;
import app.database.DeviceScheduleTable;
import app.database.ElanDao;

import java.util.ArrayList;
import java.util.List;

public class ActivityDeviceSettings extends ServiceAwareActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loaded from a resource array; its length sets the group count, but only positions 0 and 1
     * ever have children.
     */
    public String[] groupNames;
    public ExpandableListView expandableList;
    public DeviceAdapter adapter;
    /**
     * -1 means no group is selected, and onClick ignores the add button in that state; listeners
     * change it through setSelectedGroup.
     */
    public int selectedGroup = -1;
    /**
     * The adapter receives this same list instance, so loads must clear and refill it rather than
     * assign a new list.
     */
    public List<Device> devices = new ArrayList<Device>();
    /**
     * Replaced in onCreate by DeviceScheduleTable.getAll() before the adapter is built, so the
     * activity and adapter share that returned list from then on.
     */
    public List<Schedule> schedules = new ArrayList<Schedule>();
    public int count = 0;

    /**
     * Each receiver is paired with its own action string in registerDeleteReceivers and removed in
     * onPause through unregisterDeleteReceivers.
     */
    public BroadcastReceiver deleteSuccessReceiver = new ScheduleDeleteSuccessReceiver(this);
    public BroadcastReceiver deleteFailReceiver = new ScheduleDeleteFailReceiver(this);
    public BroadcastReceiver deleteNotExistsReceiver = new ScheduleNotExistReceiver(this);

    // Accessors used by the listeners and receivers of this screen
    public static int getSelectedGroup(ActivityDeviceSettings settings) {
        return settings.selectedGroup;
    }

    public static ExpandableListView getExpandableList(ActivityDeviceSettings settings) {
        return settings.expandableList;
    }

    public static void registerDeleteReceiversOf(ActivityDeviceSettings settings) {
        settings.registerDeleteReceivers();
    }

    /**
     * Returns the stored group so callers can assign and use the value in one expression.
     */
    public static int setSelectedGroup(ActivityDeviceSettings settings, int group) {
        settings.selectedGroup = group;
        return group;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Application.initTls(this);
        // The enableWhite preference picks the white layout variant; the adapter reads the same
        // preference again for every row it binds.
        if (Preferences.INSTANCE
                .readBoolean(getString(R.string.enableWhite))){
            setContentView(R.layout.white_activity_device_settings);
        } else {
            setContentView(R.layout.activity_device_settings);
        }

        groupNames = getResources().getStringArray(R.array.device_settings);
        expandableList = (ExpandableListView) findViewById(R.id.list);
        expandableList.setEmptyView(findViewById(R.id.roomEmptyView));
        expandableList.setChildDivider(getResources().getDrawable(android.R.color.black));
        expandableList.setDividerHeight(0);
        expandableList.setOnGroupExpandListener(new DeviceGroupExpandListener(this));
        expandableList.setOnGroupCollapseListener(new DeviceGroupCollapseListener(this));

        // Must run before the adapter is created, because the adapter keeps a reference to
        // whatever list this field holds at that moment.
        schedules = DeviceScheduleTable.getAll();
        adapter = new DeviceAdapter(this, groupNames, devices, schedules);
        expandableList.setAdapter(adapter);

        // The button starts invisible; even when visible, onClick acts only when a group is
        // selected and that group is expanded.
        findViewById(R.id.add).setOnClickListener(this);
        findViewById(R.id.add).setVisibility(View.INVISIBLE);

        setBackButton(R.string.back);

        // On tablets the width of mainLayout is set through the first child of the content root.
        if (Application.isTablet()) {
            ViewGroup group = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            Application.setChildWidth(group, R.id.mainLayout);
        }

        // Any loader already registered under id 0 or 1 is destroyed before restartLoader starts a
        // new query; onCreateLoader uses the id to pick the query.
        if (getLoaderManager().getLoader(0) != null) {
            getLoaderManager().destroyLoader(0);
        }
        getLoaderManager().restartLoader(0, null, this);
        if (getLoaderManager().getLoader(1) != null) {
            getLoaderManager().destroyLoader(1);
        }
        getLoaderManager().restartLoader(1, null, this);
    }

    /**
     * Each registration here has to be balanced by unregisterDeleteReceivers, which onPause calls.
     */
    public final void registerDeleteReceivers() {
        registerReceiver(deleteSuccessReceiver, new IntentFilter("SCHEDULE_DELETE_SUCCESS"));
        registerReceiver(deleteFailReceiver, new IntentFilter("SCHEDULE_DELETE_FAIL"));
        registerReceiver(deleteNotExistsReceiver, new IntentFilter("SCHEDULE_DELETE_NOT_EXISTS"));
    }

    public void unregisterDeleteReceivers() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException on
        // Android; such exceptions are logged here instead of propagating.
        try {
            unregisterReceiver(deleteSuccessReceiver);
            unregisterReceiver(deleteFailReceiver);
            unregisterReceiver(deleteNotExistsReceiver);
        } catch (Exception e) {
            Log.e(ActivitySceneSettings.class.toString(), e.getMessage(), e);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.add:
                // Both conditions are needed: a selected group that has since collapsed does not
                // open anything.
                if (selectedGroup != -1) {
                    if (expandableList.isGroupExpanded(selectedGroup)) {
                        FragmentTransaction ft = d().a();
                        switch (selectedGroup) {
                            case 0:
                                // While the CLOUD_CONNECTED preference is true, device adding is
                                // refused with an error dialog and no fragment is shown.
                                if (Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
                                    Application.showMessageDialog(this, getString(R.string.elementsCloudSettingsNotAccessed), "Error");
                                } else {
                                    ft.b(R.id.content, DeviceAddFragment.newInstance(new Device()), "add");
                                    ft.a("addDevice");
                                    ft.a();
                                    // layoutToHide stays gone while the fragment is shown;
                                    // onBackPressed and the controlBoxLeft click make it visible
                                    // again.
                                    findViewById(R.id.layoutToHide).setVisibility(View.GONE);
                                }
                                break;
                            case 1:
                                // The cast to String picks which newInstance overload receives the
                                // null argument.
                                ft.b(R.id.content, ScheduleEditFragment.newInstance((String) null));
                                ft.a("addSchedule");
                                ft.a();
                                findViewById(R.id.layoutToHide).setVisibility(View.GONE);
                                break;
                        }
                    }
                }
                break;
            // Same logic as onBackPressed: on the nonzero branch layoutToHide is shown again,
            // otherwise the activity finishes.
            case R.id.controlBoxLeft:
                if (d().b() != 0) {
                    d().e();
                    findViewById(R.id.layoutToHide).setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because both loaders are destroyed here, getLoader returns null in onResume, so the
        // screen always runs fresh queries after coming back.
        getLoaderManager().destroyLoader(0);
        getLoaderManager().destroyLoader(1);
        unregisterDeleteReceivers();

        // isInConfigurationMenu is true only while this screen is resumed; onResume sets it back
        // to true.
        Preferences.INSTANCE.writeBoolean(getString(R.string.isInConfigurationMenu), false);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The fullscreen UI flags are applied again on every resume.
        Application.setFullscreenUi(getWindow().getDecorView());
        if (getLoaderManager().getLoader(0) == null) {
            getLoaderManager().restartLoader(0, null, this);
        }
        if (getLoaderManager().getLoader(1) == null) {
            getLoaderManager().restartLoader(1, null, this);
        }

        Preferences.INSTANCE.writeBoolean(getString(R.string.isInConfigurationMenu), true);
    }

    @Override
    public void onBackPressed() {
        if (d().b() != 0) {
            d().e();
            findViewById(R.id.layoutToHide).setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        switch (id) {
            case 0:
                // The selection keeps only devices with no sensor, heating, cooling or schedule
                // link and with isCloud 0 or NULL. In SQL, product_type!='IR' is not true for a
                // NULL product_type, so such rows are excluded as well.
                String[] projection = new String[]{"name", "type", "server_id", "product_type", "elan_ip", "address", "state", "actions", "_id", "oldState", "temperatureOffset", "temperatureOffsetOut"};
                String selection = "temperatureSensor IS NULL AND heatingDevices IS NULL AND " +
                        "coolingDevices IS NULL AND "
                        + "schedule IS NULL AND product_type!='IR' AND (isCloud=0 OR isCloud IS NULL)";
                return new CursorLoader(this, DeviceTable.contentUri, projection, selection, null, "name ASC");
            // Any id other than 0 builds the schedule loader, but onLoadFinished only handles ids
            // 0 and 1.
            default:
                String selection1 = "";
                // With CLOUD_CONNECTED true the selection is "isCloud=1", otherwise "isCloud=0",
                // ordered by schedule name ascending.
                selection1 = selection1 + "isCloud" + "=" + (Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED") ? "1" : "0");
                return new CursorLoader(this, DeviceScheduleTable.contentUri, null, selection1, null, DeviceScheduleTable.nameColumn + " ASC");
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each branch refills one of the lists shared with the adapter, then makes the list view
        // rebind its rows.
        switch (loader.getId()) {
            case 0:
                loadDevices(data);
                adapter.notifyDataSetChanged();
                break;
            case 1:
                loadSchedules(data);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    public void loadDevices(Cursor data) {
        // The list is cleared before reading. If a row fails to convert, the rows added before the
        // exception stay in the list, and the cursor is still closed in finally.
        devices.clear();
        try {
            while (data.moveToNext()) {
                Device device = DeviceTable.fromCursor(data);
                devices.add(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.close();
        }
    }

    public void loadSchedules(Cursor data) {
        schedules.clear();
        try {
            while (data.moveToNext()) {
                Schedule schedule = DeviceScheduleTable.fromCursor(data);
                // Active schedules are kept only when ElanDao.hasSelectedCloud accepts their mac;
                // inactive schedules are always kept. For example, two rows, one active with a
                // rejected mac and one inactive, leave one schedule.
                if (schedule.active) {
                    if (ElanDao.hasSelectedCloud(schedule.mac)) {
                        schedules.add(schedule);
                    }
                } else {
                    schedules.add(schedule);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.close();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Adapter zobrazující rozbalovací nabídku možností nastavení elementů
     *
     */
    public class DeviceAdapter extends BaseExpandableListAdapter {

        public final ActivityDeviceSettings activity = ActivityDeviceSettings.this;
        public LayoutInflater inflater;
        public List<Device> devices;
        public List<Schedule> schedules;
        public String[] groupNames;
        public Context context;

        /**
         * Konstruktor
         *
         * @param context  kontext
         * @param labels   názvy jednotlivých skupin
         * @param devices  seznam zařízení
         * @param schedules seznam plánů
         */
        public DeviceAdapter(Context context, String[] labels, List<Device> devices, List<Schedule> schedules) {
            // The lists are stored by reference, so later in-place updates by the activity's load
            // methods show up here after notifyDataSetChanged.
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.groupNames = labels;
            this.schedules = schedules;
            this.devices = devices;
        }

        // Accessors used by the item click listeners
        public static List<Device> getDevices(DeviceAdapter adapter) {
            return adapter.devices;
        }

        public static List<Schedule> getSchedules(DeviceAdapter adapter) {
            return adapter.schedules;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Group 0 maps to devices and group 1 to schedules; any other group position has no
            // children and yields null.
            switch (groupPosition) {
                case 0:
                    return devices.get(childPosition);
                case 1:
                    return schedules.get(childPosition);
                default:
                    return null;
            }
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Every child and group id is 0; hasStableIds returns false, so the list does not rely
            // on these ids.
            return 0;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // The theme is checked only when a new view is inflated; a recycled convertView keeps
            // the layout it was first inflated with.
            if (convertView == null) {
                if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
                    convertView = inflater.inflate(R.layout.white_item_text_child, parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.item_text_child, parent, false);
                }
            }
            TextView tvv = (TextView) convertView.findViewById(R.id.deviceText);


            switch (groupPosition) {
                case 0:
                    tvv.setText(devices.get(childPosition).label);
                    break;
                case 1:
                    tvv.setText(schedules.get(childPosition).label);
                    break;
            }
            // New listeners are attached on every bind with the current positions, so a recycled
            // row never keeps the positions of its previous use.
            tvv.setOnClickListener(new DeviceSettingsItemClickListener(this, groupPosition, childPosition));
            tvv.setOnLongClickListener(new DeviceLongClickListener(this, groupPosition, tvv, childPosition));

            // This is the default background for a child row; the last child of a group is
            // overridden just below.
            if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
                convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_pruhledny);
            } else {
                convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pozadi);
            }

            // With 3 schedules, childPosition 2 equals 3 - 1 and gets the end stripe. In the white
            // theme the blue stripe is set first and then replaced with the violet one.
            if (childPosition == this.getChildrenCount(groupPosition) - 1) {
                convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_modry_on);
                if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
                    convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_fialovy);
                }
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            switch (groupPosition) {
                case 0:
                    return devices.size();
                case 1:
                    return schedules.size();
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
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            // The layout is chosen by theme only at inflation; indicator, background and side
            // views are reset on every bind because convertView may come from another group's
            // state.
            if (convertView == null) {
                if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
                    convertView = inflater.inflate(R.layout.white_item_room_group, parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.item_room_group, parent, false);
                }
            }
            TextView textView = (TextView) convertView.findViewById(R.id.roomItemText);
            textView.setText(groupNames[groupPosition]);

            // An expanded group with children gets the plain row background, because its last
            // child carries the closing stripe. An expanded group without children keeps the
            // stripe itself.
            if (isExpanded) {
                if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
                    ((ImageView) convertView.findViewById(R.id.roomGroupIndicator)).setImageResource(R.drawable.w_nastaveni_sipka_rozbalena);
                    if (getChildrenCount(groupPosition) > 0) {
                        convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_pruhledny); // podbarveni PODkategorie
                    } else {
                        convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_fialovy); //podbarveni kategorie
                    }
                } else {
                    ((ImageView) convertView.findViewById(R.id.roomGroupIndicator)).setImageResource(R.drawable.sipka_rozbalena);
                    if (getChildrenCount(groupPosition) > 0) {
                        convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pozadi); // podbarveni PODkategorie
                    } else {
                        convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_modry_on); //podbarveni kategorie
                    }
                }
                convertView.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);
                // The upper edge view is shown only for the first group, so groups below it do not
                // draw a second top border.
                if (groupPosition == 0) {
                    convertView.findViewById(R.id.viewUpper).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);
                }
            } else {
                // A collapsed group always shows the stripe and hides all three edge views,
                // whatever its child count.
                if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
                    ((ImageView) convertView.findViewById(R.id.roomGroupIndicator)).setImageResource(R.drawable.w_nastaveni_sipka_zabalena);
                    convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_fialovy); //podbarveni kategorie
                } else {
                    ((ImageView) convertView.findViewById(R.id.roomGroupIndicator)).setImageResource(R.drawable.sipka_zabalena);
                    convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_modry_on); //podbarveni kategorie
                }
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
            // The list treats no child as selectable; clicks and long clicks are handled by the
            // listeners set on each child's text view in getChildView.
            return false;
        }
    }
}
