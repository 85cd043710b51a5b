/*
 * Lets the user edit which actions a scene applies to each of several devices. A gallery lists the
 * devices, and selecting one makes it current and rebuilds the expandable action list for it.
 * prepareActions builds the current device's groups once: each channel becomes an ActionGroup in
 * otherGroupList, with red, green and blue sharing one rgb group. It then copies the scene's
 * stored command values into those groups and puts the matched groups into groupList, which the
 * list adapter shows. Groups arriving through handleAction get default values and are appended;
 * drag-and-drop reorders groupList, and a long press asks before a group is removed.
 */
package app.scene.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.callback.ActionHandler;
import app.callback.ActionHandler.ActionKey;
import app.database.DeviceTable;
import app.device.ActionCommand;
import app.device.Device;
import app.device.DeviceChannel;
import app.device.DeviceChannel.ChannelAction;
import app.device.Scene;
import d.a.b.listeners.ExpandableListListener;
import d.a.b.listeners.IntArrayPairListener;
import app.picker.DialogUtils;
import app.scene.ui.SceneSettingsFragment.ActionGroup;
import app.scene.ui.SceneSettingsFragment.ActionType;
import app.util.ResourceMapper;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.dragdrop.DragNDropListView;
import cz.dratemex.ihcmarf.view.NumberPicker;
import cz.dratemex.ihcmarf.view.SceneRgbPicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class SceneAddFragment extends Fragment implements ExpandableListView.OnGroupClickListener, AdapterView.OnItemSelectedListener, View.OnClickListener, ActionHandler, AdapterView.OnItemLongClickListener, IntArrayPairListener {
    public DragNDropListView actionList;
    public Gallery gallery;
    public SceneGalleryAdapter galleryAdapter;
    public Device[] devices;
    public Device device;
    public Scene scene;
    public ActionListAdapter actionAdapter;
    /**
     * Built at field initialisation with this fragment; onCreateView attaches it to each newly
     * inflated list.
     */
    public ExpandableListListener dragListener = new ActionDragListener(this);

    /**
     * Static accessors for code that holds the fragment; they return the live field references.
     */
    public static Device[] getDevices(SceneAddFragment fragment) {
        return fragment.devices;
    }

    public static Device getDevice(SceneAddFragment fragment) {
        return fragment.device;
    }

    public static DragNDropListView getActionList(SceneAddFragment fragment) {
        return fragment.actionList;
    }

    public static ActionListAdapter getActionAdapter(SceneAddFragment fragment) {
        return fragment.actionAdapter;
    }

    /**
     * The keys scene and ids are read back by onCreate and getDeviceIds.
     */
    public static SceneAddFragment newInstance(Scene scene, String[] deviceIds) {
        SceneAddFragment sceneAddFragment = new SceneAddFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("scene", scene);
        bundle.putStringArray("ids", deviceIds);
        sceneAddFragment.setArguments(bundle);
        return sceneAddFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Devices are looked up from the id array only when a scene argument is present.
        if (getArguments().containsKey("scene")) {
            this.scene = (Scene) getArguments().getSerializable("scene");
            devices = DeviceTable.getByServerIdsOrdered(getActivity().getContentResolver(), getArguments().getStringArray("ids"));
        }
        // A saved device restores the selection across recreation; otherwise editing starts on the
        // first device, so the device array must not be empty.
        if (savedInstanceState != null && savedInstanceState.containsKey("device")) {
            device = (Device) savedInstanceState.getSerializable("device");
        } else {
            device = devices[0];
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_scene_add, viewGroup, false);
        galleryAdapter = new SceneGalleryAdapter(getActivity());
        gallery = (Gallery) inflate.findViewById(R.id.sceneAddGallery);
        gallery.setAdapter(galleryAdapter);
        gallery.setOnItemSelectedListener(this);
        actionList = (DragNDropListView) inflate.findViewById(R.id.sceneList);
        actionList.setOnGroupClickListener(this);
        actionList.setOnItemLongClickListener(this);
        actionList.setDropListener(this);
        actionList.setDragListener(dragListener);
        // Groups must exist before the adapter is built, because the adapter reads groupList and
        // selectedItems of the current device on every refresh.
        prepareActions();
        actionAdapter = new ActionListAdapter(getActivity());
        actionList.setAdapter(actionAdapter);
        inflate.findViewById(R.id.scene_add_function_btn).setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Only the current device is saved; onCreate restores it before the view is rebuilt.
        bundle.putSerializable("device", device);
        super.onSaveInstanceState(bundle);
    }

    public final void prepareActions() {
        // Groups are built once per device. Because of the null check on otherGroupList, later
        // calls, such as reselecting the device in the gallery, reuse the existing lists and
        // selection flags.
        if (device.actions != null) {
            ActionGroup actionStateList = null;
            if (device.otherGroupList == null) {
                device.otherGroupList = new ArrayList();
                device.groupList = new ArrayList();
                device.selectedItems = new SparseBooleanArray();
                // actionStateList carries the rgb group from one iteration to the next, so red,
                // green and blue end up in one group; channels with no matching ActionType are
                // skipped.
                for (DeviceChannel dc : device.actions) {
                    ActionType at = ActionType.fromChannelType(dc.action);
                    if (at != null) {
                        if (dc.action == ChannelAction.blue || dc.action == ChannelAction.green || dc.action == ChannelAction.red) {
                            actionStateList = addRgbAction(actionStateList, new SceneSettingsFragment.ActionValue(), dc);
                        } else {
                            addSingleAction(at, actionStateList, new SceneSettingsFragment.ActionValue(), dc);
                        }
                    }
                }
                // Without stored commands the device keeps its available groups, but none of them
                // is chosen for the scene.
                if (scene.commands == null) {
                    return;
                }
                // collect the scene's commands for this device and apply their values to the matching actions.
                ArrayList<ActionCommand> device = new ArrayList<>();
                // The local list named device shadows the field, so the current device is reached
                // through this.device here and below.
                for (ActionCommand dc : scene.commands) {
                    if (dc.address.equals(this.device.deviceNumber)) {
                        device.add(dc);
                    }
                }
                for (ActionCommand dc : device) {
                    int position = 0;
                    // Each key is a channel name, and position indexes the command's parallel
                    // values array; for example, keys red, green with values 10, 20 set red to 10
                    // and green to 20.
                    for (String channel : dc.keys) {
                        // Every group is searched, so a key updates each value whose channel has
                        // that name.
                        for (ActionGroup group : this.device.otherGroupList)
                            for (SceneSettingsFragment.ActionValue state : group.values)
                                if (channel.equals(state.channel.name)) {
                                    state.value = dc.values[position];
                                    // The rgb group enters groupList only once, even though up to
                                    // three channel keys match it; any other group is appended on
                                    // every match.
                                    if (group.type == ActionType.rgb) {
                                        if (!this.device.groupList.contains(group)) {
                                            this.device.groupList.add(group);
                                        }
                                    } else
                                        this.device.groupList.add(group);
                                }
                        position++;
                    }
                }
            }
        }
    }

    public String[] getDeviceIds() {
        return getArguments().getStringArray("ids");
    }

    /**
     * Linear search of the chosen groups by name; returns null when no group has that name.
     */
    public final ActionGroup findActionByKey(String key) {
        for (ActionGroup actionStateList : device.groupList) {
            if (actionStateList.name.equals(key)) {
                return actionStateList;
            }
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        // Splits the device's available groups into those whose name is not yet chosen and those
        // already in groupList.
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        for (ActionGroup actionStateList : device.otherGroupList) {
            ActionGroup existing = findActionByKey(actionStateList.name);
            if (existing == null) {
                arrayList.add(actionStateList);
            } else {
                arrayList2.add(actionStateList);
            }
        }
    }

    /**
     * Each non-rgb channel becomes its own one-value group named after the channel; the group
     * argument is replaced by the new group.
     */
    public final void addSingleAction(ActionType at, ActionGroup actionStateList, SceneSettingsFragment.ActionValue actionState, DeviceChannel dc) {
        actionStateList = new ActionGroup(at);
        actionState.channel = dc;
        actionStateList.values.add(actionState);
        actionStateList.name = dc.name;
        device.otherGroupList.add(actionStateList);
    }

    /**
     * The first colour channel creates the group named rgb. Later colour channels append to the
     * group passed back in, which the caller threads through its loop. The existence check depends
     * on how ActionGroup defines equality.
     */
    public final ActionGroup addRgbAction(ActionGroup actionStateList, SceneSettingsFragment.ActionValue actionState, DeviceChannel dc) {
        if (!device.otherGroupList.contains(new ActionGroup(ActionType.rgb))) {
            actionStateList = new ActionGroup();
            actionStateList.type = ActionType.rgb;
            actionState.channel = dc;
            actionStateList.name = "rgb";
            actionStateList.values.add(actionState);
            device.otherGroupList.add(actionStateList);
        } else {
            actionState.channel = dc;
            actionStateList.values.add(actionState);
        }
        return actionStateList;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // Index i follows the gallery adapter, which lists devices in array order.
        device = devices[i];
        prepareActions();
        // A new adapter makes the list re-read the new device's groupList; notifying the gallery
        // moves the highlighted icon.
        actionAdapter = new ActionListAdapter(getActivity());
        actionList.setAdapter(actionAdapter);
        galleryAdapter.notifyDataSetChanged();
    }

    @Override
    public void handleAction(ActionKey actionKey, Object o) {
        // The payload must be an ArrayList of ActionGroup, and each group gets a starting value by
        // type before it joins the chosen list.
        Iterator it = ((ArrayList) o).iterator();
        while (it.hasNext()) {
            ActionGroup actionStateList = (ActionGroup) it.next();
            Iterator it2;
            // Brightness and time start at the channel minimum, rgb channels at their maximum and
            // on/off at false; other types keep their values.
            if (actionStateList.type == ActionType.brightness || actionStateList.type == ActionType.time) {
                ((SceneSettingsFragment.ActionValue) actionStateList.values.get(0)).value = ((SceneSettingsFragment.ActionValue) actionStateList.values.get(0)).channel.minInt;
            } else if (actionStateList.type == ActionType.rgb) {
                it2 = actionStateList.values.iterator();
                while (it2.hasNext()) {
                    SceneSettingsFragment.ActionValue actionState = (SceneSettingsFragment.ActionValue) it2.next();
                    actionState.value = actionState.channel.maxInt;
                }
            } else if (actionStateList.type == ActionType.onOff) {
                ((SceneSettingsFragment.ActionValue) actionStateList.values.get(0)).value = Boolean.valueOf(false);
            }
        }
        // The groups are appended after the existing ones without any duplicate check.
        device.groupList.addAll((ArrayList) o);
        actionAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onGroupClick(final ExpandableListView parent, final View v, int groupPosition, long id) {
        // Toggles the row's expand flag. Returning true stops the list from expanding by itself,
        // because getGroupView expands or collapses each row from this flag.
        device.selectedItems.put(groupPosition, !device.selectedItems.get(groupPosition));
        actionAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onArraysChanged(int[] a, int[] b) {
        // Only the first element of each array is used, as the source and destination group index.
        actionAdapter.moveGroup(a, b);
    }

    @Override
    public void handleActions(ActionKey actionKey, Object... objArr) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long j) {
        // The flat position is converted to a packed one so group rows can be told apart from
        // child rows; childPosition holds the group index.
        long packedPos = ((ExpandableListView) adapterView).getExpandableListPosition(pos);
        int childPosition = ExpandableListView.getPackedPositionGroup(packedPos);
        // Only group rows ask for confirmation, showing the row title; child rows return false so
        // normal long-click handling goes on.
        if (ExpandableListView.getPackedPositionType(packedPos) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            String message = getString(R.string.confirm_delete_function, new Object[]{((TextView) view.findViewById(R.id.sceneActionTitle)).getText()});
            DialogUtils.showConfirmDialog(getActivity(), message, null, new RemoveActionRunnable(this, childPosition));
            return true;
        }
        return false;
    }

    class SceneGalleryAdapter extends BaseAdapter {
        public LayoutInflater inflater;

        public SceneGalleryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the fragment's array directly, so the count reflects the devices as they stand
            // at each layout.
            return SceneAddFragment.this.devices.length;
        }

        @Override
        public Device getItem(int i) {
            return SceneAddFragment.this.devices[i];
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.item_scene_gallery, viewGroup, false);
            }
            // Icon index 1 marks the device being edited and 0 the others, so selecting another
            // device needs a data-set change to repaint the icons.
            Device device = getItem(position);
            ((TextView) view.findViewById(R.id.sceneTileName)).setText(device.label);
            ((ImageView) view.findViewById(R.id.sceneIcon)).setImageResource(ResourceMapper.getDeviceIcons(device.icon)[device.deviceNumber.equals(SceneAddFragment.this.device.deviceNumber) ? 1 : 0]);
            return view;
        }
    }

    class ActionListAdapter extends BaseExpandableListAdapter {
        public final SceneAddFragment fragment = SceneAddFragment.this;
        /**
         * Position of the dragged group; together with collapsing it hides that row during a drag.
         */
        public int expandedGroup;
        public LayoutInflater inflater;
        public boolean collapsing;

        @Override
        public boolean isChildSelectable(int i, int i2) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        public ActionListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Clears the row's expand flag and hides it until endDrag shows the row again at its new
         * position.
         */
        public void startDrag(int groupPosition) {
            device.selectedItems.put(groupPosition, false);
            collapsing = true;
            expandedGroup = groupPosition;
            notifyDataSetChanged();
        }

        public void endDrag(int groupPosition) {
            collapsing = false;
            expandedGroup = groupPosition;
            notifyDataSetChanged();
        }

        @Override
        public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
            ActionGroup child = getGroup(groupPosition);
            if (view == null) {
                view = inflater.inflate(R.layout.item_scene_action, viewGroup, false);
            }
            ((TextView) view.findViewById(R.id.sceneActionTitle)).setText(ResourceMapper.getActionName(child.name));
            // Binding a header also expands or collapses its group in the list, so expansion
            // follows selectedItems after every refresh.
            if (device.selectedItems.get(groupPosition)) {
                ((ImageView) view.findViewById(R.id.sceneActionArrow)).setImageResource(R.drawable.scene_arrow_expanded);
                actionList.expandGroup(groupPosition);
            } else {
                ((ImageView) view.findViewById(R.id.sceneActionArrow)).setImageResource(R.drawable.scene_arrow);
                actionList.collapseGroup(groupPosition);
            }
            // noAction groups have no child row, so their arrow is hidden and gets no toggle
            // listener.
            if (child.type == ActionType.noAction) {
                view.findViewById(R.id.sceneActionArrow).setVisibility(View.INVISIBLE);
            } else {
                view.findViewById(R.id.sceneActionArrow).setVisibility(View.VISIBLE);
                view.findViewById(R.id.sceneActionArrow).setOnClickListener(new ItemCheckToggleListener(this, groupPosition));
            }
            // Only the dragged row is hidden while collapsing is set; in every other case the
            // recycled view is made visible again.
            if (groupPosition == expandedGroup) {
                view.setVisibility(collapsing ? View.INVISIBLE : View.VISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            return view;
        }

        @Override
        public long getChildId(int i, int i2) {
            return 0;
        }

        @Override
        public long getGroupId(int i) {
            return 0;
        }

        @Override
        public int getChildTypeCount() {
            // Must cover the five values getChildType returns, 0 to 4, so recycled child views
            // match their layout.
            return 5;
        }

        @Override
        public View getChildView(int position, int i, boolean b, View view, ViewGroup viewGroup) {
            // Types without a dedicated layout fall back to the slider view, though
            // getChildrenCount gives them no children.
            switch (getGroup(position).type) {
                case brightness:
                    return getRealView(getGroup(position), view, viewGroup);
                case rgb:
                    return getRgbView(getGroup(position), view, viewGroup);
                case onOff:
                    return getOnOffView(getGroup(position), view, viewGroup);
                case time:
                    return getTimeView(getGroup(position), view, viewGroup);
            }
            return getRealView(getGroup(position), view, viewGroup);
        }

        public final View getRealView(ActionGroup actionStateList, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.item_scene_real, viewGroup, false);
            }
            SceneSettingsFragment.ActionValue actionState = (SceneSettingsFragment.ActionValue) actionStateList.values.get(0);
            int min = actionState.channel.minInt;
            int max = actionState.channel.maxInt;
            // The percentage is the value over the channel span: with min 0, max 255 and value
            // 128, 128/255*100 gives 50.2, truncated to 50. The value is parsed from its string
            // form, so it must print as a whole number.
            int p = (int) (((double) Integer.valueOf("" + actionState.value).intValue() / ((double) (max - min))) * 100.0d);
            TextView sceneSliderActual = (TextView) view.findViewById(R.id.sceneSliderActual);
            SeekBar scenePicker = (SeekBar) view.findViewById(R.id.sceneSeekbar);
            scenePicker.setProgress(p);
            sceneSliderActual.setText(p + "%");
            // The tag lets the seek bar listener find the value it edits.
            scenePicker.setTag(actionState);
            scenePicker.setOnSeekBarChangeListener(new SeekBarProgressListener(this, sceneSliderActual));
            return view;
        }

        public final View getRgbView(final ActionGroup actionList, View v, ViewGroup viewGroup) {
            int r = 0;
            int g = 0;
            int b = 0;
            if (v == null) {
                v = inflater.inflate(R.layout.item_scene_rgb, viewGroup, false);
            }
            // Missing colour channels stay at 0; each component is parsed from its string form and
            // passed to Color.rgb, which takes 0 to 255.
            for (SceneSettingsFragment.ActionValue actionState : actionList.values) {
                if (actionState.channel.action == ChannelAction.blue) {
                    b = Integer.valueOf("" + actionState.value).intValue();
                } else if (actionState.channel.action == ChannelAction.green) {
                    g = Integer.valueOf("" + actionState.value).intValue();
                } else if (actionState.channel.action == ChannelAction.red) {
                    r = Integer.valueOf("" + actionState.value).intValue();
                }
            }
            final SceneRgbPicker picker = (SceneRgbPicker) v.findViewById(R.id.sceneRgbPicker);
            picker.setColor(Color.rgb(r, g, b));
            picker.setOnSceneRgbPickerColorChangeListener(new RgbColorListener(this, actionList));
            ViewGroup sceneColorSwatchContainer = (ViewGroup) v.findViewById(R.id.sceneRgbSubColorContainer);
            // Every swatch in the container gets a listener bound to this picker.
            for (int i = 0; i < sceneColorSwatchContainer.getChildCount(); i++) {
                sceneColorSwatchContainer.getChildAt(i).setOnClickListener(new ColorSwatchListener(this, picker));
            }
            return v;
        }

        public final View getOnOffView(ActionGroup actionStateList, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.item_scene_onoff, viewGroup, false);
            }
            SceneSettingsFragment.ActionValue actionState = (SceneSettingsFragment.ActionValue) actionStateList.values.get(0);
            // Boolean.valueOf on the string form gives true only for true in any letter case, so
            // any other stored value shows as off.
            boolean on = Boolean.valueOf("" + actionState.value).booleanValue();
            CheckedTextView firstOption;
            CheckedTextView secondOption;
            firstOption = (CheckedTextView) view.findViewById(R.id.itemSceneOff);
            secondOption = (CheckedTextView) view.findViewById(R.id.itemSceneOn);
            // Each option's listener receives both option views and the same value object.
            firstOption.setOnClickListener(new FirstOptionOffListener(this, firstOption, secondOption, actionState));
            secondOption.setOnClickListener(new FirstOptionOnListener(this, secondOption, firstOption, actionState));
            if (on) {
                secondOption.setChecked(true);
            } else {
                firstOption.setChecked(true);
            }
            return view;
        }

        public final View getTimeView(ActionGroup actionStateList, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.item_scene_time, viewGroup, false);
            }
            SceneSettingsFragment.ActionValue state = (SceneSettingsFragment.ActionValue) actionStateList.values.get(0);
            final NumberPicker picker = (NumberPicker) view.findViewById(R.id.numberPicker);
            picker.setTag(state);
            // The limits come from the channel before the stored seconds are applied.
            picker.setMaxSeconds(state.channel.maxInt);
            picker.setMinSeconds(state.channel.minInt);
            picker.setSeconds(Integer.valueOf("" + state.value).intValue());
            picker.setOnSecondsChangeListener(new TimePickListener(this, picker));
            return view;
        }

        @Override
        public int getChildType(int groupPosition, int i1) {
            // Numbers must stay below getChildTypeCount; brightness, rgb, onOff and time each get
            // their own view type, and all other types share 0.
            switch (getGroup(groupPosition).type) {
                case brightness:
                    return 1;
                case rgb:
                    return 2;
                case onOff:
                    return 3;
                case time:
                    return 4;
                default:
                    return 0;
            }
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Only these four types expand to a single editor row; other types have no children.
            switch (getGroup(groupPosition).type) {
                case brightness:
                case rgb:
                case onOff:
                case time:
                    return 1;
                default:
                    return 0;
            }
        }

        @Override
        public ActionGroup getGroup(int groupPosition) {
            // Group positions index groupList directly, so selectedItems flags belong to
            // positions, not to groups.
            return device.groupList.get(groupPosition);
        }

        @Override
        public Object getChild(int i, int i2) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return device.groupList.size();
        }

        public void moveGroup(int[] a, int[] b) {
            // Removes the group and then reinserts it, so the destination index counts after the
            // removal: moving 0 to 2 in A, B, C, D gives B, C, A, D. The destination's expand flag
            // is cleared, and other flags stay on their old positions.
            ActionGroup gp = device.groupList.get(a[0]);
            device.groupList.remove((int) a[0]);
            device.groupList.add(b[0], gp);
            device.selectedItems.put(b[0], false);
            notifyDataSetChanged();
        }
    }

    /**
     * Serializable pair of a raw value and its DeviceChannel; it is distinct from
     * SceneSettingsFragment.ActionValue, which the adapters use through its channel field.
     */
    public class ActionValue implements Serializable {
        public Object value;
        public DeviceChannel property;
    }
}
