/*
 * Lets the user choose which devices, channels, zones and scenes appear in the home-screen widget.
 * Four loaders (ids 0 to 3) query the device, scene, channel-event and cloud-scene tables.
 * onLoadFinished hands each cursor to one load method, which refills one item list, and then
 * refreshes a two-group expandable list. Group 0 shows channelItems followed by deviceItems, and
 * group 1 shows zoneItems followed by sceneItems, with each row's check mark taken from a boolean
 * field on its item. Saving writes every item's flag back to its table, broadcasts an update
 * action to ActivityWidget and closes the activity; loaders are destroyed in onPause and recreated
 * in onResume.
 */
package cz.dratemex.ihcmarf.widget;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.ui.ServiceAwareActivity;
import app.util.Preferences;
import app.util.SessionManager;
import app.device.DeviceParameter;
import app.device.DeviceChannel2;
import app.device.ChannelInfo2;
import app.device.DeviceState;
import app.device.Device;
import app.device.Scene;
import app.database.ChannelConfig;
import app.database.ChannelEvents;
import app.database.CloudScenesContract;
import app.database.DeviceTable;
import app.database.SceneTable;
import app.widget.GroupExpandListener;
import app.widget.ChildCheckListener;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides activity that allows widget settings ordered categorically
 */

public class ActivityWidgetSettings extends ServiceAwareActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Index of the selected group, -1 until setSelectedGroupIndex stores another value.
     */
    public int selectedGroupIndex = -1;
    /**
     * Source lists for the adapter, one per loader: channelItems from loader 0, zoneItems from 1,
     * deviceItems from 2, sceneItems from 3.
     */
    public List<Device> channelItems;
    public List<Scene> zoneItems;
    public List<DeviceChannel2> deviceItems;
    public List<ChannelInfo2> sceneItems;

    /**
     * Items whose widget flag was set when loaded; saveWidgets does not read these, it writes the
     * flags held on the item lists above.
     */
    public List<Device> checkedChannels;
    public List<Scene> checkedZones;
    public List<DeviceChannel2> checkedDevices;
    public List<ChannelInfo2> checkedScenes;

    public String [] groupNames;
    public ExpandableListView widgetList;
    public SettingsAdapter widgetSettingsAdapter;

    /**
     * Lists are created here so adapter calls made before any load finishes see empty lists and
     * report zero children instead of failing.
     */
    public ActivityWidgetSettings(){
        super();

        channelItems = new ArrayList<>();
        zoneItems = new ArrayList<>();
        deviceItems = new ArrayList<>();
        sceneItems = new ArrayList<>();
        checkedChannels = new ArrayList<>();
        checkedZones = new ArrayList<>();
        checkedDevices = new ArrayList<>();
        checkedScenes = new ArrayList<>();
    }

    /**
     * Maps two groups onto four lists: a child position indexes the two lists of its group as if
     * they were joined end to end.
     */
    public class SettingsAdapter extends  BaseExpandableListAdapter{

        public LayoutInflater layoutInflater;
        public final ActivityWidgetSettings settings = ActivityWidgetSettings.this;

        public SettingsAdapter(Context context){

            layoutInflater = LayoutInflater.from(context);

        }

        //region ExpandableListAdapter methods implementation
        @Override
        public int getGroupCount() {
            // The group count comes from the string array, but only positions 0 and 1 ever get
            // children, so any further names show as empty groups.
            return groupNames.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Example: 3 channels and 2 devices give group 0 five children, positions 0 to 2 for
            // channels and 3 to 4 for devices.
            switch (groupPosition){
                case 0:
                    return channelItems.size() + deviceItems.size();
                case 1:
                    return zoneItems.size() + sceneItems.size();
                default:
                    return 0;
            }

        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupNames[groupPosition];
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Rows are bound in getChildView straight from the lists, so no child object is
            // returned here.
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Every id is 0, which hasStableIds returning false allows.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // The layout follows the enableWhite preference at inflation time; a recycled view
            // keeps the layout it was first inflated with.
            if(convertView == null){
                if(Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))){
                    convertView = layoutInflater.inflate(R.layout.white_item_room_group, parent, false);
                }else{
                    convertView = layoutInflater.inflate(R.layout.item_room_group, parent, false);
                }
            }
            ((TextView)convertView.findViewById(R.id.roomItemText)).setText(groupNames[groupPosition]);
            // An expanded header with rows under it gets the body background so it joins them; an
            // expanded empty group keeps the solid bar so it looks closed off.
            if(isExpanded){
                if(Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))){
                    ((ImageView)convertView.findViewById(R.id.roomGroupIndicator)).setImageResource(R.drawable.w_nastaveni_sipka_rozbalena);
                    if(this.getChildrenCount(groupPosition) > 0){
                        convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_pruhledny);
                    }else{
                        convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_fialovy);
                    }
                }else{
                    ((ImageView)convertView.findViewById(R.id.roomGroupIndicator)).setImageResource(R.drawable.sipka_rozbalena);
                    if(this.getChildrenCount(groupPosition) > 0){
                        convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pozadi);
                    }else{
                        convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_modry_on);
                    }
                }
                // Side borders frame the open group; the top border is drawn only above the first
                // group so stacked groups don't double it.
                convertView.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);
                if(groupPosition==0){
                    convertView.findViewById(R.id.viewUpper).setVisibility(View.VISIBLE);
                }else{
                    convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);
                }
            }else {
                // A collapsed header always gets the closed arrow and solid bar, and all three
                // border views are hidden.
                if(Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))){
                    ((ImageView)convertView.findViewById(R.id.roomGroupIndicator)).setImageResource(R.drawable.w_nastaveni_sipka_zabalena);
                    convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_fialovy);
                }else{
                    ((ImageView)convertView.findViewById(R.id.roomGroupIndicator)).setImageResource(R.drawable.sipka_zabalena);
                    convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_modry_on);
                }
                convertView.findViewById(R.id.viewLeft).setVisibility(View.GONE);
                convertView.findViewById(R.id.viewRight).setVisibility(View.GONE);
                convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);

            }
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if(convertView == null){

                if(Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))){
                    convertView = layoutInflater.inflate( R.layout.white_item_room_child, parent, false );
                }else{
                    convertView = layoutInflater.inflate( R.layout.item_room_child, parent, false );
                }

            }
            // Recycled rows may still carry an earlier row's state, so the check is cleared before
            // binding.
            final CheckedTextView checkBox = convertView.findViewById(R.id.deviceTextCheck);

            checkBox.setChecked(false);

            switch (groupPosition){
                case 0:
                    // Positions below channelItems.size() are channels; the rest are offset into
                    // deviceItems, e.g. 3 channels and childPosition 4 read deviceItems index 1.
                    if(childPosition < channelItems.size()){
                        checkBox.setText(channelItems.get(childPosition).label);
                        checkBox.setChecked(channelItems.get(childPosition).widgetUpdate);

                    }else{
                        checkBox.setText(deviceItems.get(childPosition - channelItems.size()).label);
                        checkBox.setChecked(deviceItems.get(childPosition - channelItems.size()).inWidget);
                    }
                    break;
                case 1:
                    if (childPosition < zoneItems.size()){
                        checkBox.setText(zoneItems.get(childPosition).label);
                        checkBox.setChecked(zoneItems.get(childPosition).active);
                    }
                    else {
                        // Scene rows show title and visible, unlike zone rows, which use label and
                        // active.
                        checkBox.setText(sceneItems.get(childPosition - zoneItems.size()).title);
                        checkBox.setChecked(sceneItems.get(childPosition - zoneItems.size()).visible);


                    }
                default:
                    break;
            }


            // A new listener is attached on every bind so it carries the current group and child
            // positions, not those of the row this view showed before.
            checkBox.setOnClickListener(new ChildCheckListener(this,checkBox,groupPosition,childPosition));

            // Every row first gets the body background, then the last row of a group is
            // overwritten with the closing bar.
            if(Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))){
                convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_pruhledny);
            }else{
                convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pozadi);
            }

            if(childPosition == getChildrenCount(groupPosition)-1){
                convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_modry_on);
                // In the white theme the purple bar replaces the blue one set on the line before.
                if(Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))){
                    convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_fialovy);
                }
            }
            return convertView;
        }
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        //endregion

    }

    /**
     * Writes each item's flag to its table by id for all four lists while a saving session is
     * shown, then stops it, notifies the widget and closes the screen.
     */
    public final void saveWidgets(){
        // Nothing on this path leaves the main thread, so every table write finishes before the
        // session is stopped.
        SessionManager.INSTANCE.startSessionWithFlag(R.string.savingDialog, getSupportFragmentManager(), "saveWidgets", true);

        for (Scene item : zoneItems) {
            SceneTable.setWidget(item.active, item.sceneId);
        }
        for (Device item : channelItems) {
            DeviceTable.setWidgetState(item.widgetUpdate, item.deviceId);
        }
        for(DeviceChannel2 item : deviceItems){
            ChannelEvents.setWidget(item.inWidget, item.id);
        }

        for(ChannelInfo2 item : sceneItems){

            CloudScenesContract.setWidget(item.visible, item.id);
        }

        SessionManager.INSTANCE.stopSession();
        // The intent names ActivityWidget as its component, so only that receiver gets the update
        // action.
        Intent updateIntent = new Intent(this, ActivityWidget.class).setAction(ActivityWidget.ACTION_UPDATE_WIDGET);


        this.sendBroadcast(updateIntent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The left control box closes the screen without saving any check changes.
            case R.id.controlBoxLeft:
                finish();
                break;
            case R.id.save:
                saveWidgets();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Application.initTls(this);
        if(Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))){
            setContentView(R.layout.white_activity_widget_settings);
        }else{
            setContentView(R.layout.activity_widget_settings);
        }

        // The length of this array sets how many groups the adapter reports.
        groupNames = getResources().getStringArray(R.array.widget_settings);

        widgetList = findViewById(R.id.widgetList);
        widgetList.setEmptyView(findViewById(R.id.widgetEmptyView));
        widgetList.setChildDivider(getResources().getDrawable(android.R.color.black));
        // Zero divider height hides the dividers, so the row backgrounds alone separate groups and
        // rows.
        widgetList.setDividerHeight(0);
        widgetList.setOnGroupExpandListener(new GroupExpandListener(this));

        widgetSettingsAdapter = new SettingsAdapter(this);
        widgetList.setAdapter(widgetSettingsAdapter);

        setBackButton(R.string.back);
        findViewById(R.id.save).setOnClickListener(this);

        // On tablets the width of mainLayout inside the content root's first child is adjusted by
        // Application.setChildWidth.
        if (Application.isTablet()) {
            ViewGroup root = findViewById(android.R.id.content);
            ViewGroup startMenuLayout = (ViewGroup) root.getChildAt(0);
            Application.setChildWidth(startMenuLayout, R.id.mainLayout);
        }

        // Any loader kept from an earlier instance is destroyed first, then all four are
        // restarted, so each opening queries the tables afresh.
        if (getLoaderManager().getLoader(0) != null) {
            getLoaderManager().destroyLoader(0);
        }
        getLoaderManager().restartLoader(0, null, this);

        if (getLoaderManager().getLoader(1) != null) {
            getLoaderManager().destroyLoader(1);
        }
        getLoaderManager().restartLoader(1, null, this);

        if (getLoaderManager().getLoader(2) != null) {
            getLoaderManager().destroyLoader(2);
        }
        getLoaderManager().restartLoader(2, null, this);

        if (getLoaderManager().getLoader(3) != null) {
            getLoaderManager().destroyLoader(3);
        }
        getLoaderManager().restartLoader(3, null, this);


    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 0:
                // Loader 0 excludes rows whose product_type is 'IR' and leaves the order to the
                // provider; the other three sort by name ascending.
                return new CursorLoader(this, DeviceTable.contentUri, null, "product_type!='IR'", null, null);
            case 1:
                return new CursorLoader(this, SceneTable.uri, null, null, null, "name ASC");
            case 2:
                return new CursorLoader(this, ChannelEvents.contentUri, null, null, null, "name ASC");
            case 3:
                return new CursorLoader(this, CloudScenesContract.contentUri, null, null, null, "name ASC");
            // Only ids 0 to 3 are ever requested, so no other id reaches here.
            default:
                return null;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Loaders can finish in any order; the list is refreshed after each one, so it may show
        // some groups' rows before others arrive.
        switch (loader.getId()) {
            case 0:
                loadChannels(data);
                break;
            case 1:
                loadZones(data);
                break;
            case 2:
                loadDevices(data);
                break;
            case 3:
                loadScenes(data);
                break;
            default:
                break;
        }

        widgetSettingsAdapter.notifyDataSetChanged();

    }

    /**
     * Clears channelItems and keeps only devices with no alarm state; an exception stops reading
     * but keeps rows already added, and the cursor is closed in every case.
     */
    public void loadChannels(Cursor cursor){
        channelItems.clear();
        try {
            while (cursor.moveToNext()) {
                Device ds = DeviceTable.fromCursor(cursor);
                if (ds.findStateByKey(DeviceParameter.ParamType.alarm) == null) {
                    channelItems.add(ds);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        // Marks as checked every kept device whose widgetUpdate flag is set.
        for(Device item : channelItems){
            if(item.widgetUpdate){
                checkedChannels.add(item);
            }
        }
    }

    /**
     * Same pattern as loadChannels, but every scene row is kept and checked ones are those with
     * active set.
     */
    public void loadZones(Cursor data) {
        zoneItems.clear();
        try {
            while (data.moveToNext()) {
                Scene zone = SceneTable.readCursor(data);
                zoneItems.add(zone);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.close();
        }
        for(Scene item : zoneItems){
            if(item.active){
                checkedZones.add(item);
            }
        }
    }

    /**
     * Keeps channels of a supported type that have no alarm write data point; a null cursor leaves
     * the list empty, and the cursor is closed only after the loop ends.
     */
    public final void loadDevices(Cursor cursor) {
        deviceItems.clear();
        if (cursor != null) {
            while (cursor.moveToNext()) {

                DeviceChannel2 channelEvent = ChannelEvents.readCursor(cursor);


                if(ChannelConfig.isSupportedType(channelEvent.type) && channelEvent.getWriteDataPoint(DeviceState.DeviceAttribute.alarm) == null){
                    // skip channels with the same name and type as one already listed
                    boolean alreadyAdded = false;
                    // Label and type together decide duplicates: two rows both labelled "Hall"
                    // with the same type yield one entry, the first read, and only its inWidget
                    // flag is shown and saved.
                    for (DeviceChannel2 item : deviceItems) {
                        if (item.label.equals(channelEvent.label) &&
                                item.type.equals(channelEvent.type)) {
                            alreadyAdded = true;
                            break;
                        }
                    }
                    if (alreadyAdded) {
                        continue;
                    }
                    deviceItems.add(channelEvent);
                    if(channelEvent.inWidget){
                        checkedDevices.add(channelEvent);
                    }
                }

            }
            cursor.close();

        }
    }

    /**
     * Keeps only rows whose MAC_ADDRESS column passes ChannelConfig.isSupported; a null cursor
     * leaves sceneItems empty.
     */
    public final void loadScenes(Cursor cursor){
        sceneItems.clear();
        if(cursor != null){

            while (cursor.moveToNext()){
                ChannelInfo2 ds = CloudScenesContract.readCursor(cursor);

                if(ChannelConfig.isSupported(cursor.getString(cursor.getColumnIndex(CloudScenesContract.MAC_ADDRESS)))){
                    sceneItems.add(ds);
                    if(ds.visible){
                        checkedScenes.add(ds);
                    }
                }

            }
            cursor.close();
        }

    }

    /**
     * Static accessors give helper classes access to activity state; the setter returns the index
     * it stored.
     */
    public static int getSelectedGroupIndex(ActivityWidgetSettings activity){
        return activity.selectedGroupIndex;
    }

    public static int setSelectedGroupIndex(ActivityWidgetSettings activity, int index){
        activity.selectedGroupIndex = index;
        return index;
    }

    /**
     * Destroying the loaders here makes onResume recreate them, so returning to the screen reloads
     * all four lists.
     */
    @Override
    public void onPause() {
        super.onPause();
        getLoaderManager().destroyLoader(0);
        getLoaderManager().destroyLoader(1);
        getLoaderManager().destroyLoader(2);
        getLoaderManager().destroyLoader(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fullscreen UI is applied again on every resume.
        Application.setFullscreenUi(getWindow().getDecorView());

        // Each loader is started only when missing, so the first resume after onCreate does not
        // restart the loaders it just started.
        if (getLoaderManager().getLoader(0) == null) {
            getLoaderManager().restartLoader(0, null, this);
        }

        if (getLoaderManager().getLoader(1) == null) {
            getLoaderManager().restartLoader(1, null, this);
        }

        if (getLoaderManager().getLoader(2) == null) {
            getLoaderManager().restartLoader(2, null, this);
        }

        if (getLoaderManager().getLoader(3) == null) {
            getLoaderManager().restartLoader(3, null, this);
        }


    }

    /**
     * These return the activity's own fields, so changes made through them show up in the adapter
     * and in saveWidgets.
     */
    public static ExpandableListView getWidgetList(ActivityWidgetSettings activity){
        return activity.widgetList;
    }

    public static String[] getGroupNames(ActivityWidgetSettings activity){
        return activity.groupNames;
    }

    public static List getChannelItems(ActivityWidgetSettings activity){
        return activity.channelItems;
    }

    public static List getDeviceItems(ActivityWidgetSettings activity){
        return activity.deviceItems;
    }
    public static List getZoneItems(ActivityWidgetSettings activity){
        return activity.zoneItems;
    }
    public static List getSceneItems(ActivityWidgetSettings activity){
        return activity.sceneItems;
    }
}
