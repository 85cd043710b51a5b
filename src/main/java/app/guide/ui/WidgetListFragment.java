/*
 * Shows the devices and scenes stored in the local database as a checkable, expandable list, and
 * saves each item's widget flag back. Two cursor loaders fill the lists: loader 0 reads devices
 * and loader 1 reads scenes. The inner adapter then turns those lists into group and child rows.
 * Loaders are dropped in onStart and created again in onResume, so every return to the screen
 * queries afresh. The save button writes every flag inside a session, then moves the hosting guide
 * activity to its next page.
 */
package app.guide.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import app.database.DeviceTable;
import app.database.SceneTable;
import app.device.Device;
import app.device.Scene;
import app.util.Preferences;
import app.util.SessionManager;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;

import java.util.ArrayList;
import java.util.List;

public class WidgetListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener  {

    /**
     * The adapter reads these lists directly, with devices for group 0 and scenes for group 1;
     * they are replaced in place on each load, not reassigned.
     */
    public List<Device> devices = new ArrayList<>();
    public List<Scene> groups = new ArrayList<>();
    /**
     * Filled during loading with items whose flag is already set; saving reads the flags on
     * devices and groups, not these lists.
     */
    public List<Device> checkedDevices = new ArrayList<>();
    public List<Scene> checkedGroups = new ArrayList<>();
    public WidgetListAdapter adapter;
    /**
     * Group titles from the widget_settings array; its length alone sets how many groups the list
     * shows.
     */
    public String[] roomNames;
    public ExpandableListView widgetList;
    public int expandedGroup = -1;
    public boolean fromGuide = false;

    @Override
    public void onStart() {
        super.onStart();
        // Destroying both loaders here means onResume finds no loader and creates a new one, so
        // data changed elsewhere is read again rather than served from a cached cursor.
        getLoaderManager().destroyLoader(0);
        getLoaderManager().destroyLoader(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onCreateView, so adapter already exists when results arrive in
        // onLoadFinished.
        if (getLoaderManager().getLoader(0) == null) {
            getLoaderManager().initLoader(0, null, this);
        }
        if (getLoaderManager().getLoader(1) == null) {
            getLoaderManager().initLoader(1, null, this);
        }
    }

    public final void saveWidgets() {
        // Opens a saving session before the table writes, and stopSession below closes it once
        // every row has been written.
        SessionManager.INSTANCE.startSessionWithFlag(R.string.savingDialog, t(), "saveWidgets", true);
        // Each scene's active flag and each device's widgetUpdate flag are written one row at a
        // time, keyed by their ids; items never shown still keep their loaded values.
        for (Scene group : groups) {
            SceneTable.setWidget(group.active, group.sceneId);
        }
        for (Device device : devices) {
            DeviceTable.setWidgetState(device.widgetUpdate, device.deviceId);
        }
        SessionManager.INSTANCE.stopSession();
        ((ActivityApplicationGuide)getActivity()).showNextPage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saveFromGuide:
                saveWidgets();
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        switch (i) {
            case 0:
                // Loader 0 reads every device except rows whose product_type is 'IR', with no sort
                // order, so devices appear in provider order.
                return new CursorLoader(getActivity(), DeviceTable.contentUri, null, "product_type!='IR'", null,null);
            case 1:
                // Loader 1 reads all scenes sorted alphabetically by name.
                return new CursorLoader(getActivity(), SceneTable.uri, null, null, null, "name ASC");
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The loader id picks which list the cursor refills; one redraw follows whichever
        // finished.
        int id = loader.getId();
        switch (id) {
            case 0:
                loadDevices(cursor);
                break;
            case 1:
                loadGroups(cursor);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns each row into a Device until the cursor is exhausted. A row that fails to parse stops
     * the loop but keeps the devices read before it, and finally always closes the cursor.
     */
    public void loadDevices(Cursor cursor) {
        devices.clear();
        Device device;
        try {
            while (cursor.moveToNext()) {
                device = DeviceTable.fromCursor(cursor);
                devices.add(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        // Runs after the cursor is closed, so it reads only the objects already built; for example
        // 5 devices with 2 flagged add 2 entries.
        for (Device dev : devices) {
            if (dev.widgetUpdate == true) {
                checkedDevices.add(dev);
            }
        }
    }

    /**
     * Same pattern as loadDevices, but for scenes, keyed on each scene's active flag.
     */
    public void loadGroups(Cursor cursor) {
        groups.clear();
        Scene group;
        try {
            while (cursor.moveToNext()) {
                group = SceneTable.readCursor(cursor);
                groups.add(group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        for (Scene scene : groups) {
            if (scene.active == true) {
                checkedGroups.add(scene);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an arguments bundle; a missing "fromGuide" key yields false.
        fromGuide = getArguments().getBoolean("fromGuide");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The enableWhite preference picks the light or dark layout; the adapter checks it again
        // on every row it binds.
        if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
            view = inflater.inflate(R.layout.white_fragment_widget_list, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_widget_list, container, false);
        }
        roomNames = getResources().getStringArray(R.array.widget_settings);

        widgetList = (ExpandableListView) view.findViewById(R.id.widgetList);
        // The empty view is shown while the adapter reports no groups.
        widgetList.setEmptyView(view.findViewById(R.id.widgetEmptyView));
        widgetList.setChildDivider(getResources().getDrawable(android.R.color.black));
        widgetList.setDividerHeight(0);
        widgetList.setOnGroupExpandListener(new GroupExpandListener(this));

        adapter = new WidgetListAdapter(getActivity());
        widgetList.setAdapter(adapter);

        view.findViewById(R.id.saveFromGuide).setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Maps group 0 to devices, group 1 to scenes and group 2 to a header with no children. Ids are
     * all 0 and not stable, so rows are matched by position only.
     */
    class WidgetListAdapter extends BaseExpandableListAdapter {

        public LayoutInflater inflater;
        /**
         * Lets code that holds only the adapter reach the fragment's lists.
         */
        public final WidgetListFragment fragment = WidgetListFragment.this;

        public WidgetListAdapter(Context c) {
            inflater = LayoutInflater.from(c);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            if (convertView == null) {
                if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
                    convertView = inflater.inflate(R.layout.white_item_room_child, parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.item_room_child, parent, false);
                }
            }

            // A recycled row may still show the previous item's state, so text and check are set
            // on every bind from the model flag.
            CheckedTextView checkedTextView = (CheckedTextView) convertView.findViewById(R.id.deviceTextCheck);
            checkedTextView.setChecked(false);
            // Any group other than 1 reads devices; group 2 never asks for children because its
            // count is 0.
            if (groupPosition != 1) {
                checkedTextView.setText(devices.get(childPosition).label);
                checkedTextView.setChecked(devices.get(childPosition).widgetUpdate);
            } else {
                checkedTextView.setText(groups.get(childPosition).label);
                checkedTextView.setChecked(groups.get(childPosition).active);
            }
            // A fresh listener per bind carries the current positions, so a recycled row does not
            // act on the item it showed before.
            checkedTextView.setOnClickListener(new ChildCheckListener(this, checkedTextView, groupPosition, childPosition));

            if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
                convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_pruhledny);
            } else {
                convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pozadi);
            }

            // The last child gets the closing strip instead of the plain background; e.g. with 3
            // devices, child 2 gets it. The white theme then replaces it with its own strip.
            if (childPosition == getChildrenCount(groupPosition) - 1) {
                convertView.findViewById(R.id.rLayout)
                        .setBackgroundResource(R.drawable.pruh_modry_on);
                if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
                    convertView.findViewById(R.id.rLayout)
                            .setBackgroundResource(R.drawable.pruh_fialovy);
                }
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // Positions outside 0 to 2 also report no children.
            switch (groupPosition) {
                case 0:
                    return devices.size();
                case 1:
                    return groups.size();
                case 2:
                    return 0;
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return roomNames[groupPosition];
        }

        @Override
        public int getGroupCount() {
            return roomNames.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
                    convertView = inflater.inflate(R.layout.white_item_room_group, parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.item_room_group, parent, false);
                }
            }
            TextView button = (TextView) convertView.findViewById(R.id.roomItemText);
            button.setText(roomNames[groupPosition]);

            // When expanded, a group with children uses the plain background and lets its last
            // child draw the closing strip. An empty group draws the strip itself.
            if (isExpanded) {
                if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
                    ((ImageView) convertView.findViewById(R.id.roomGroupIndicator)).setImageResource(R.drawable.w_nastaveni_sipka_rozbalena);
                    if (getChildrenCount(groupPosition) > 0) {
                        convertView.findViewById(R.id.rLayout)
                                .setBackgroundResource(R.drawable.pruh_pruhledny);
                    } else {
                        convertView.findViewById(R.id.rLayout)
                                .setBackgroundResource(R.drawable.pruh_fialovy);
                    }
                } else {
                    ((ImageView) convertView.findViewById(R.id.roomGroupIndicator)).setImageResource(R.drawable.sipka_rozbalena);
                    if (getChildrenCount(groupPosition) > 0) {
                        convertView.findViewById(R.id.rLayout)
                                .setBackgroundResource(R.drawable.pozadi);
                    } else {
                        convertView.findViewById(R.id.rLayout)
                                .setBackgroundResource(R.drawable.pruh_modry_on);
                    }
                }
                convertView.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);
                // Only the first group shows the upper edge, so stacked expanded groups do not
                // draw a doubled border.
                if (groupPosition == 0) {
                    convertView.findViewById(R.id.viewUpper).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);
                }
            } else {
                // Collapsed headers always use the strip background and hide all three edge views,
                // whatever their child count.
                if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
                    ((ImageView) convertView.findViewById(R.id.roomGroupIndicator)).setImageResource(R.drawable.w_nastaveni_sipka_zabalena);
                    convertView.findViewById(R.id.rLayout)
                            .setBackgroundResource(R.drawable.pruh_fialovy);
                } else {
                    ((ImageView) convertView.findViewById(R.id.roomGroupIndicator)).setImageResource(R.drawable.sipka_zabalena);
                    convertView.findViewById(R.id.rLayout)
                            .setBackgroundResource(R.drawable.pruh_modry_on);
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
            return false;
        }
    }
}
