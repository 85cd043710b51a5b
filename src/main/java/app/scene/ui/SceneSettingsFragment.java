/*
 * Lets the user configure a scene: choose an elan, name and icon, tick devices, set each device's
 * actions and save. Arguments from newInstance seed the scene and an ordered map of selected
 * device numbers. The view code builds a header of pickers above a one-group expandable list of
 * devices. A FilteredDeviceLoader fills devices, keeping rows that match the scene's sceneName or
 * sceneKey, and buildActionGroups then turns each device's channels into ActionGroups and applies
 * values from the scene's commands. Picker and dialog results return through handleAction. Saving
 * goes to ActivitySceneSettings as a cloud or local scene, chosen by scene.enabled.
 */
package app.scene.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.scenes.ActivitySceneSettings;

import app.callback.ActionHandler;
import app.database.DeviceTable;
import app.database.ElanDao;
import app.database.SceneTypeTable;
import app.database.loader.FilteredDeviceLoader;
import app.device.ActionCommand;
import app.device.Device;
import app.device.Device2;
import app.device.DeviceChannel;
import app.device.Scene;
import app.picker.StringPickerFragment;
import app.util.Preferences;
import app.util.ResourceMapper;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class SceneSettingsFragment extends Fragment implements
		AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<FilteredDeviceLoader.FilteredCursor>,
		View.OnClickListener,
		ActionHandler,
		ExpandableListView.OnChildClickListener
{
	public TextView elanSelector;
	public TextView cloudDeviceSelector;
	public ExpandableListView sceneList;
	/**
	 * Set in c(Bundle) before any view is built; bindHeaderViews and loadDevices dereference it
	 * without a null check, so that order must hold.
	 */
	public Scene scene;
	/**
	 * Rebuilt by loadDevices on each load; the adapter and onChildClick index it directly by child
	 * position.
	 */
	public List<Device> devices = new ArrayList<>();
	public SceneDevicesAdapter listAdapter;
	/**
	 * Keyed by device number; false means once chosen and since unticked. Insertion order is kept,
	 * so getSelectedNames returns names in the order they were first added.
	 */
	public LinkedHashMap<String, Boolean> selectedDevices;
	public ImageView sceneTypeImage;
	public TextView sceneTypeText;
	/**
	 * Filled once from SceneTypeTable.getNames() and offered by the icon picker; the picked name
	 * comes back as the handleAction argument for iconSceneType.
	 */
	public String[] iconNames;

	/**
	 * Returns the field itself, so callers see and change the fragment's live scene.
	 */
	public static Scene getScene(SceneSettingsFragment fragment)
	{
		return fragment.scene;
	}

	/**
	 * Returns the live list, which loadDevices clears and refills on each load.
	 */
	public static List<Device> getDevices(SceneSettingsFragment fragment)
	{
		return fragment.devices;
	}

	@Override
	public void U()
	{
		super.U();
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v;
		// The enableWhite preference picks the white or the default variant of every layout, here
		// and in the header and adapter.
		if(Preferences.INSTANCE.readBoolean(a(R.string.enableWhite)))
		{
			v = inflater.inflate(R.layout.white_fragment_scene_settings, container, false);
		}
		else
		{
			v = inflater.inflate(R.layout.fragment_scene_settings, container, false);
		}

		LayoutInflater headerInflater = LayoutInflater.from(h());
		listAdapter = new SceneDevicesAdapter(h());
		sceneList =  v.findViewById(R.id.sceneList);
		View header;

		if(Preferences.INSTANCE.readBoolean(a(R.string.enableWhite)))
		{
			header = headerInflater.inflate(R.layout.white_fragment_scene_settings_header, sceneList, false);
		}
		else
		{
			header = headerInflater.inflate(R.layout.fragment_scene_settings_header, sceneList, false);
		}
		// The header's views are bound and filled from scene before it is added, so scene must
		// already be set.
		bindHeaderViews(header);
		sceneList.addHeaderView(header);
		sceneList.setEmptyView(v.findViewById(R.id.roomEmptyView));
		sceneList.setOnItemClickListener(this);
		sceneList.setOnChildClickListener(this);
		sceneList.setAdapter(listAdapter);

		// From the guide, the normal add button and main box are hidden and a separate save button
		// is shown; both buttons route to the same save branch in onClick.
		if(((ActivitySceneSettings)h()).fromGuide)
		{
			v.findViewById(R.id.add).setVisibility(View.GONE);
			v.findViewById(R.id.mainBox).setVisibility(View.GONE);
			v.findViewById(R.id.titleFromGuide).setVisibility(View.VISIBLE);
			v.findViewById(R.id.saveFromGuide).setVisibility(View.VISIBLE);
			v.findViewById(R.id.saveFromGuide).setOnClickListener(this);
		}
		v.findViewById(R.id.add).setOnClickListener(this);

		// Registers this fragment as loader callback for id 0 only when u().b(0) returns null;
		// handleAction later calls u().b(0, null, this) to reload after a new elan is picked.
		if (u().b(0) == null) u().a(0, null, this);
		return v;
	}

	/**
	 * Fills the header from the current scene and wires its click targets to onClick.
	 */
	public final void bindHeaderViews(View v)
	{
		elanSelector = v.findViewById(R.id.selectElan);
		elanSelector.setOnClickListener(this);
		// A scene that already has an id keeps its elan and cloud device: both selectors are
		// greyed and disabled.
		if(scene.id != null)
		{
			elanSelector.setTextColor(Color.GRAY);
			elanSelector.setEnabled(false);
		}
		if(!TextUtils.isEmpty(scene.sceneName))
		{
			elanSelector.setText(scene.sceneName);
		}
		cloudDeviceSelector = v.findViewById(R.id.selectCloudDevice);
		cloudDeviceSelector.setOnClickListener(this);

		if(scene.id != null)
		{
			cloudDeviceSelector.setTextColor(Color.GRAY);
			cloudDeviceSelector.setEnabled(false);
		}
		// For a cloud scene, the elan label looked up by sceneKey overrides the sceneName text set
		// above.
		if(!TextUtils.isEmpty(scene.sceneKey))
		{
			if(ElanDao.getByMac(scene.sceneKey, scene.enabled) != null)
				elanSelector.setText(ElanDao.getByMac(scene.sceneKey, scene.enabled).label);
		}
		EditText addSceneNameEdit = v.findViewById(R.id.addSceneNameEdit);
		if(scene != null) addSceneNameEdit.setText(scene.label);
		addSceneNameEdit.addTextChangedListener(new NameWatcher(this));
		sceneTypeImage = v.findViewById(R.id.sceneTypeImg);
		sceneTypeText = v.findViewById(R.id.sceneType);
		v.findViewById(R.id.sceneIcon).setOnClickListener(this);
		// With no icon yet, the type image keeps its layout visibility until the icon picker sets
		// one.
		if(scene.icon != null)
		{
			sceneTypeText.setText(ResourceMapper.getSceneTypeName(scene.icon));
			sceneTypeImage.setImageResource(ResourceMapper.getSceneIcons(scene.icon, false)[0]);
			sceneTypeImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void c(Bundle savedInstanceState)
	{
		super.c(savedInstanceState);
		// Each creation starts a fresh selection map, so selections come only from the arguments
		// below.
		selectedDevices = new LinkedHashMap<>();
		// An existing scene preselects every device that its non-null commands address.
		if(m().containsKey("scene"))
		{
			scene = (Scene) m().getSerializable("scene");
			if(scene.commands != null)
			{
				for (ActionCommand c : scene.commands)
				{
					if(c != null)
					{
						selectedDevices.put(c.address, true);
					}
				}
			}
		}
		else
		{
			scene = new Scene();
			// A new scene is a cloud scene when CLOUD_CONNECTED is set, which later decides elan
			// handling and which save method runs.
			if(Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED"))
			{
				scene.enabled = true;
			}
		}
		// Extra device names from the arguments are added to the selection; a name already present
		// stays true.
		if(m().containsKey("devices"))
		{
			String[] names = m().getStringArray("devices");
			for (String name : names)
			{
				selectedDevices.put(name, true);
			}
		}
		iconNames = SceneTypeTable.getNames();

	}

	/**
	 * Either argument may be null; the matching key is then absent and c(Bundle) falls back to a
	 * new scene or no extra selection.
	 */
	public static SceneSettingsFragment newInstance(Scene scene, String[] selectedNames)
	{
		SceneSettingsFragment sceneSettingsFragment = new SceneSettingsFragment();
		Bundle args = new Bundle();
		if(scene != null)
		{
			args.putSerializable("scene", scene);
		}
		if(selectedNames != null)
		{
			args.putStringArray("devices", selectedNames);
		}
		sceneSettingsFragment.m(args);
		return sceneSettingsFragment;
	}

	/**
	 * Example: entries A=true, B=false, C=true give [A, C]; an empty map gives an empty array.
	 */
	public String[] getSelectedNames()
	{
		ArrayList<String> selected = new ArrayList<>();
		for (String key : selectedDevices.keySet())
		{
			if(selectedDevices.get(key))
			{
				selected.add(key);
			}
		}
		return selected.toArray(new String[0]);
	}

	public Scene getCurrentScene()
	{
		return scene;
	}

	/**
	 * The array length is the count of selected names; slots are filled in the order of devices,
	 * not of the selection.
	 */
	public Device[] getSelectedDevices()
	{
		Device[] devices = new Device[getSelectedNames().length];
		List<String> selectedNames = Arrays.asList(getSelectedNames());
		int i = 0;
		for (Device d: this.devices)
		{
			if(selectedNames.contains(d.deviceNumber))
			{
				devices[i] = d;
				i++;
			}
		}
		return devices;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Cloud entries are listed as label, " - ", mac; others as ip:port. handleAction
			// splits on that " - " to recover the sceneKey.
			case R.id.selectElan:
				//show list of elans
				List<Device2> selectedElans = ElanDao.getSelectedByElanType("rf");
				String[] elanNames =  new String[selectedElans.size()];
				for (int i=0; i<selectedElans.size(); i++)
				{
					if(selectedElans.get(i).fromCloud)
						elanNames[i] = selectedElans.get(i).label + " - " + selectedElans.get(i).mac;
					else
						elanNames[i] = selectedElans.get(i).ip +":"+selectedElans.get(i).port;
				}
				// elanList has no case of its own in handleAction, so the chosen string lands in
				// its default branch.
				StringPickerFragment dialog = StringPickerFragment.newInstance(elanNames, ActionHandler.ActionKey.elanList);
				dialog.setCallback((ActionHandler) this);
				dialog.a(n(), "picker");
				break;

			// Both buttons save only after validateScene() returns true.
			case R.id.saveFromGuide:
			case R.id.add:
				//save scene
				if(((ActivitySceneSettings)h()).validateScene())
				{
					if(scene.enabled)
						((ActivitySceneSettings)h()).saveCloudScene();
					else
						((ActivitySceneSettings)h()).saveLocalScene();
				}
				break;

			// Falls through into default, which only breaks.
			case R.id.sceneIcon:
				StringPickerFragment p = StringPickerFragment
						.newInstance(iconNames, ActionHandler.ActionKey.iconSceneType);
				p.setCallback((ActionHandler) this);
				p.a(t(), "picker");

			default:
				break;
		}
	}

	@Override
	public Loader<FilteredDeviceLoader.FilteredCursor> onCreateLoader(int id, Bundle args)
	{
		return new FilteredDeviceLoader(h());
	}

	@Override
	public void handleActions(ActionKey key, Object... args)
	{

	}

	/**
	 * The row's tag is the Device set in getChildView; rows with no tag, such as the header, are
	 * ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Device device = (Device) view.getTag();
		if(device == null) return;
		// Toggles the selection: absent becomes true, true becomes false, false becomes true.
		boolean selected = !selectedDevices.containsKey(device.deviceNumber) || !selectedDevices.get(device.deviceNumber);
		selectedDevices.put(device.deviceNumber, selected);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Picker and device dialog results arrive here keyed by the ActionKey they were opened with.
	 */
	@Override
	public void handleAction(ActionKey key, Object arg)
	{
		switch (key)
		{
			case iconSceneType:
				scene.icon = Scene.SceneIcon.fromName((String) arg);
				sceneTypeText.setText(ResourceMapper.getSceneTypeName(scene.icon));
				sceneTypeImage.setImageResource(ResourceMapper.getSceneIcons(scene.icon, false)[0]);
				sceneTypeImage.setVisibility(View.VISIBLE);
				break;

			// Copies the action groups edited in the device dialog onto the matching loaded
			// device, comparing device numbers without regard to case.
			case sceneActions:
				Device dd = (Device) arg;
				for (Device d : devices)
				{
					if (d.deviceNumber.equalsIgnoreCase(dd.deviceNumber))
					{
						devices.get(devices.indexOf(d)).groupList = dd.groupList;
					}
				}
				break;

			// Elan picks arrive here. For a cloud scene the text after " - " becomes sceneKey,
			// e.g. "Hall - X1" gives "X1"; otherwise the whole string becomes sceneName. The
			// loader is then restarted so the device list matches the new choice.
			default:
				if(arg != null)
				{
					if(scene.enabled)
					{
						String cloudDevice = (String) arg;
						scene.sceneKey = cloudDevice.substring(cloudDevice.indexOf(" - ") + 3);
						elanSelector.setText(cloudDevice);
					}
					else
					{
						scene.sceneName = (String) arg;
						elanSelector.setText((String) arg);
					}
					u().b(0, null, this);
				}
				break;
		}

	}

	/**
	 * One channel inside an action group; value stays null until a scene command sets it to
	 * Boolean true or to a command value string.
	 */
	public static class ActionValue implements Serializable
	{
		public DeviceChannel channel;
		public Object value;
	}


	/**
	 * Groups compare equal by type alone, so List contains and remove on a list of groups match
	 * any group of the same type.
	 */
	public static class ActionGroup implements Serializable
	{
		public ArrayList<ActionValue> values = new ArrayList<>();
		public ActionType type;
		public String name;

		public ActionGroup()
		{
		}

		public ActionGroup(ActionType t)
		{
			this.type = t;
		}

		@Override
		public boolean equals(Object obj)
		{
			if(obj instanceof ActionGroup)
			{
				return type == ((ActionGroup) obj).type;
			}
			else return super.equals(obj);
		}
	}

	@Override
	public void P()
	{
		super.P();
		u().a(0);
	}

	@Override
	public void T()
	{
		super.T();
	}

	/**
	 * Builds otherGroupList and groupList for each device that has actions and no groups yet, so
	 * devices already built are skipped on later calls. Red, green and blue channels share one rgb
	 * group and every other channel gets its own group. Groups named in the scene's commands get
	 * their values set and are moved to the end of groupList.
	 */
	public final void buildActionGroups()
	{
		// i tracks the device's index in devices, which addRgbAction and addAction use to reach
		// the same device.
		int i = -1;
		for (Device d : devices)
		{
			i++;
			if(d.actions != null && d.otherGroupList == null)
			{
				d.otherGroupList = new ArrayList<>();
				d.groupList = new ArrayList<>();
				d.selectedItems = new SparseBooleanArray();
				ActionGroup rgbGroup = null;
				ActionValue rgbValue = new ActionValue();
				for (DeviceChannel a : d.actions)
				{
					// Channels named "rgb" are skipped; the colour groups come only from the red,
					// green and blue channels.
					if(!a.name.equals("rgb"))
					{
						ActionType actionType = ActionType.fromChannelType(a.action);
						if (actionType != null)
						{
							// The running rgbGroup is passed back in and reassigned, so later
							// colour channels join the group the first one created.
							if (a.action == DeviceChannel.ChannelAction.blue ||
									a.action == DeviceChannel.ChannelAction.green ||
									a.action == DeviceChannel.ChannelAction.red)
							{
								rgbGroup = addRgbAction(rgbGroup, rgbValue, a, i);
							}
							else
							{
								addAction(actionType, rgbGroup, rgbValue, a, i);
							}
						}
					}
				}
				// For these product types the group order is reversed, e.g. [a, b, c] becomes [c,
				// b, a].
				if (d.productType.contains("RFSA") || d.productType.equals("2"))
				{
					ArrayList<ActionGroup> temp = new ArrayList<>();
					for (int j = d.otherGroupList.size() - 1; j >= 0; j--)
					{
						temp.add(d.otherGroupList.get(j));
					}
					d.otherGroupList.clear();
					d.otherGroupList = temp;
				}
				//remove the first group whose first channel is an automat or device action
				int position = 0;
				// Only the first group whose first channel is automat or deviceAction is removed;
				// the break also stops iteration right after the removal. Every group has at least
				// one value because both add methods add one.
				for (ActionGroup group : d.otherGroupList)
				{
					if (group.values.get(0).channel.action == DeviceChannel.ChannelAction.automat)
					{
						d.otherGroupList.remove(position);
						break;
					}
					if (group.values.get(0).channel.action == DeviceChannel.ChannelAction.deviceAction)
					{
						d.otherGroupList.remove(position);
						break;
					}
					position++;
				}

				// groupList starts as the same groups in the same order; the command pass below
				// only reorders it.
				for (ActionGroup group : d.otherGroupList)
				{
					d.groupList.add(group);
				}
				//apply values from scene config
				if(scene.commands != null)
				{
					// Only commands addressed to this device's number are applied.
					ArrayList<ActionCommand> commands = new ArrayList<>();
					for (ActionCommand cmd : scene.commands)
					{
						if(cmd.address.equals(d.deviceNumber)) commands.add(cmd);
					}
					for (ActionCommand cmd : commands)
					{
						// position2 walks cmd.values in step with cmd.keys, so the value for the
						// nth key is cmd.values[n].
						int position2 = 0;
						for (String key : cmd.keys)
						{
							for (ActionGroup group : d.otherGroupList)
							{
								for (ActionValue value : group.values)
								{
									if(key.equals(value.channel.name))
									{
										{
											// These action keys carry no value of their own;
											// having the key in the command is enough to mark the
											// value true.
											if (key.equals("delayed on"))
											{
												value.value = true;
											}
											else if (key.equals("delayed off"))
											{
												value.value = true;
											}
											else if (key.equals("delayed_on"))
											{
												value.value = true;
											}
											else if (key.equals("delayed_off"))
											{
												value.value = true;
											}
											else if (key.equals("increase"))
											{
												value.value = true;
											}
											else if (key.equals("decrease"))
											{
												value.value = true;
											}
											else if (key.equals("roll up"))
											{
												value.value = true;
											}
											else if (key.equals("up"))
											{
												value.value = true;
											}
											else if (key.equals("roll down"))
											{
												value.value = true;
											}
											else if (key.equals("down"))
											{
												value.value = true;
											}
											else if (key.equals("stop"))
											{
												value.value = true;
											}
											else if (key.equals("open"))
											{
												value.value = true;
											}
											else if (key.equals("close"))
											{
												value.value = true;
											}
											else if (key.equals("intermediate position: open"))
											{
												value.value = true;
											}
											else if (key.equals("intermediate position: close"))
											{
												value.value = true;
											}
											else
											{
											    // convert "1"/"0" of on/off and disarm groups to "true"/"false"
                                                if((group.type == ActionType.onOff ||
                                                        group.type == ActionType.disarm) &&
                                                        (cmd.values[position2].equals("1") ||
                                                                cmd.values[position2].equals("0")))
                                                {
                                                    // Example: "1" becomes "true" and "0" becomes
                                                    // "false". The command array itself is rewritten, so
                                                    // the scene keeps the converted text.
                                                    cmd.values[position2]  = cmd.values[position2].equals("1") ? "true" : "false";
                                                }
												value.value = cmd.values[position2];
											}
										}
										// Removal here matches by type; there is one rgb group per
										// device, so it is removed and added back at the end.
										if (group.type == ActionType.rgb)
										{
											d.groupList.remove(group);
											if (!d.groupList.contains(group))
											{
												d.groupList.add(group);
											}
										}
										else if (group.type == ActionType.shutters ||
												group.type == ActionType.noAction ||
												group.type == ActionType.time ||
												group.type == ActionType.gate)
										{
											// Removal by identity, since equals would match the
											// first group of the same type rather than this one;
											// the group is then put last.
											int position3 = 0;
											for (ActionGroup loadedGroup : d.groupList)
											{
												if(group == loadedGroup)
												{
													d.groupList.remove(position3);
													break;
												}
												position3++;
											}
											d.groupList.add(group);
										}
										else
										{
											// Same move-to-end by identity for every other group
											// type.
											for (int k = 0; k < d.groupList.size(); k++)
											{
												if (d.groupList.get(k) == group)
												{
													d.groupList.remove(k);
													break;
												}
											}
											d.groupList.add(group);
										}
									}
								}
							}
							position2++;
						}
					}
				}
			}
		}
	}

    /**
     * Creates the device's rgb group on its first colour channel and appends later colour channels
     * to the group passed in. The caller must pass back the group returned earlier, because the
     * else branch adds to that argument.
     */
    public final ActionGroup addRgbAction(ActionGroup rgbGroup, ActionValue rgbValue, DeviceChannel a, int i)
    {
        if (!devices.get(i).otherGroupList.contains(new ActionGroup(ActionType.rgb)))
        {
            rgbGroup = new ActionGroup();
            rgbGroup.type = ActionType.rgb;
            rgbValue = new ActionValue();
            rgbValue.channel = a;
            rgbGroup.name = "rgb";
            rgbGroup.values.add(rgbValue);
            devices.get(i).otherGroupList.add(rgbGroup);
        }
        else
        {
            rgbValue = new ActionValue();
            rgbValue.channel = a;
            rgbGroup.values.add(rgbValue);
        }

        return rgbGroup;
    }

    /**
     * Wraps one channel in a new group of the given type, named after the channel, and appends it
     * to the device's otherGroupList.
     */
    public final void addAction(ActionType actionType, ActionGroup rgbGroup, ActionValue rgbValue, DeviceChannel a, int i)
    {
        ActionGroup actionGroup = new ActionGroup(actionType);
        ActionValue actionValue = new ActionValue();
        actionValue.channel = a;
        actionGroup.values.add(actionValue);
        actionGroup.name = a.name;
        devices.get(i).otherGroupList.add(actionGroup);
    }

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		// The list has one group holding all devices, so the child position indexes devices
		// directly.
		Device device = devices.get(childPosition);
		boolean isSelected = !(selectedDevices.containsKey(device.deviceNumber) &&
				selectedDevices.get(device.deviceNumber));
		// Selecting a device also opens its action dialog; unselecting only clears the flag.
		if(isSelected)
		{
			DeviceDialog sceneDialog =
					DeviceDialog.newInstance(device, scene);
			sceneDialog.a(t(), "dialogScene");
			sceneDialog.setActionListener((ActionHandler) this);
		}
        selectedDevices.put(device.deviceNumber, isSelected);
		listAdapter.notifyDataSetChanged();

		// Returning false leaves the click to the list's default handling.
		return false;
	}

	/**
	 * Each delivered cursor replaces the device list, and the adapter is refreshed after
	 * loadDevices has rebuilt the action groups.
	 */
	@Override
    public void a(Loader<FilteredDeviceLoader.FilteredCursor> loader, FilteredDeviceLoader.FilteredCursor cursor)
	{
		loadDevices(cursor);
		listAdapter.notifyDataSetChanged();
		loader.u();
	}

	@Override
    public void a(Loader<FilteredDeviceLoader.FilteredCursor> loader)
	{
	}

	/**
	 * Keeps rows whose cloudId equals sceneName when sceneName is set. Otherwise it keeps rows
	 * whose mac equals sceneKey and for which ElanDao.hasSelectedCloud is true. With neither set
	 * the list stays empty.
	 */
	public final void loadDevices(Cursor cursor)
	{
		this.devices.clear();
		try
		{
			if(cursor.moveToFirst())
			{
				do
				{
							//load devices for this scene
                            Device device = DeviceTable.fromCursor(cursor);
                            if (scene.sceneName != null)
                            {
                                if (scene.sceneName.equals(device.cloudId))
                                {
                                    devices.add(device);
                                }
                            }
                            else if(scene.sceneKey != null && scene.sceneKey.equals(device.mac))
                            {
    							if(ElanDao.hasSelectedCloud(device.mac))
    							{
			                        devices.add(DeviceTable.fromCursor(cursor));
								}
                            }
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The cursor is closed whether or not a row fails; a failure is printed and the rows
			// loaded so far are kept.
			cursor.close();
		}
		// Action groups are built only when at least one device was loaded.
		if(devices.size()>0) buildActionGroups();
	}

    /**
     * Kinds of action group; buildActionGroups uses the kind to decide how command values are
     * converted and how groups are reordered.
     */
    public enum ActionType
	{
		noAction,
		onOff,
		rgb,
		brightness,
		time,
		correction,
		mode,
		controll,
		power,
		white,
		shutters,
		gate,
		disarm;

		/**
		 * Maps a channel action to its group type, e.g. rollUp, rollDown and stop all give
		 * shutters.
		 */
		public static ActionType fromChannelType(DeviceChannel.ChannelAction channelAction)
		{
			switch (channelAction)
			{
                case gateClose:
                case gateOpen:
                case gateInterpositionClose:
                case gateInterpositionOpen:
                    return gate;

                case rollDown:
                case rollUp:
                case stop:
                    return shutters;


				case on:
				case notDefinedBool:
					return onOff;
				case red:
				case green:
				case blue:
					return rgb;

				case mode:
					return mode;

				case whiteBalance:
					return white;

				case correction:
					return correction;

				case brightness:
				case notDefinedInt:
					return brightness;

				case controll:
					return controll;

				case power:
					return power;

				case disarm:
					return disarm;
				case timeAction:
					return time;

				// Any channel action not listed, including automat and deviceAction, maps to
				// noAction.
				default:
					return noAction;
			}
		}

	}

    /**
     * Opens the action dialog for the row's device; the dialog reports back to this fragment's
     * handleAction.
     */
    class SceneDialogClickListener implements View.OnClickListener
    {
        Device device;

        public SceneDialogClickListener(BaseExpandableListAdapter baseExpandableListAdapter, Device device)
        {
            this.device = device;
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.sceneSettings:
                    DeviceDialog sceneDialog =
                            DeviceDialog.newInstance(device, scene);
                    sceneDialog.a(t(), "dialogScene");
                    sceneDialog.setActionListener((ActionHandler) SceneSettingsFragment.this);
                    break;
            }

        }
    };

	/**
	 * Shows one fixed group whose children are all loaded devices, ticked according to
	 * selectedDevices.
	 */
	class SceneDevicesAdapter extends BaseExpandableListAdapter
	{

		public final SceneSettingsFragment fragment = SceneSettingsFragment.this;
		public LayoutInflater inflater;

		public SceneDevicesAdapter(Context c)
		{
			inflater= LayoutInflater.from(c);
		}

		/**
		 * The group position is ignored because there is only one group.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return devices.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return 0;
		}

		@Override
		public View getChildView(int groupPosition,
				final int childPosition,
				boolean isLastChild,
				View convertView,
				ViewGroup parent)
		{
			if(convertView == null)
			{
				if(Preferences.INSTANCE.readBoolean(a(R.string.enableWhite)))
				{
					convertView = inflater.inflate(R.layout.white_item_scene_settings, parent, false);
				}
				else
				{
					convertView = inflater.inflate(R.layout.item_scene_settings, parent, false);
				}
			}
			// A recycled row is rebound on every call, so its check state, settings button and
			// bottom line are all reset here.
			Device device = devices.get(childPosition);
			CheckedTextView textView = convertView.findViewById(R.id.sceneItemText);
			textView.setText(device.label);
			// Devices with no entry in the map show as unticked.
			textView.setChecked((selectedDevices.containsKey(device.deviceNumber) ?
					                     selectedDevices.get(device.deviceNumber) :
					                     false));

			if (textView.isChecked())
			{
				convertView.findViewById(R.id.sceneSettings).setVisibility(View.VISIBLE);
			}
			else
			{
				convertView.findViewById(R.id.sceneSettings).setVisibility(View.GONE);
			}
			convertView.findViewById(R.id.sceneSettings)
					.setOnClickListener(new SceneDialogClickListener(this, device));

			ImageView img = convertView.findViewById(R.id.sceneItemImage);
			int[] res = ResourceMapper.getDeviceIcons(device.icon);
			img.setImageResource(res[0]);
			// Only the last child shows the bottom line, e.g. with three devices only position 2.
			if(childPosition == getChildrenCount(groupPosition)-1)
			{
				convertView.findViewById(R.id.viewBottom).setVisibility(View.VISIBLE);
			}
			else
			{
				convertView.findViewById(R.id.viewBottom).setVisibility(View.GONE);
			}

			// onItemClick reads this tag to find which device was tapped.
			convertView.setTag(device);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			return devices.size();
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return null;
		}

		@Override
		public int getGroupCount()
		{
			return 1;
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return 0;
		}

		/**
		 * Arrow and background follow the expanded state and the enableWhite theme; the side lines
		 * show only when expanded.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent)
		{
			if(v == null)
			{
				if(Preferences.INSTANCE.readBoolean(a(R.string.enableWhite)))
				{
					v = inflater.inflate(R.layout.white_item_scene_settings_group_item, parent, false);
				}
				else
				{
					v = inflater.inflate(R.layout.item_scene_settings_group_item, parent, false);
				}
			}
			((TextView) v.findViewById(R.id.title)).setText(R.string.select_devices);
			if(isExpanded)
			{
				if(Preferences.INSTANCE.readBoolean(a(R.string.enableWhite)))
				{
					((ImageView) v.findViewById(R.id.modeArrow))
							.setImageResource(R.drawable.w_nastaveni_sipka_rozbalena);
					v.findViewById(R.id.rLayout)
							.setBackgroundResource(R.drawable.pruh_pruhledny);
				}
				else
				{
					((ImageView) v.findViewById(R.id.modeArrow)).setImageResource(R.drawable.sipka_rozbalena);
					v.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pozadi);
				}
				v.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
				v.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);

				// The top line shows only for group 0, which is the sole group.
				if(groupPosition == 0)
				{
					v.findViewById(R.id.viewUpper).setVisibility(View.VISIBLE);
				}
				else
				{
					v.findViewById(R.id.viewUpper).setVisibility(View.GONE);
				}
			}
			else
			{
				if(Preferences.INSTANCE.readBoolean(a(R.string.enableWhite)))
				{
					((ImageView) v.findViewById(R.id.modeArrow))
							.setImageResource(R.drawable.w_nastaveni_sipka_zabalena);
					v.findViewById(R.id.rLayout)
							.setBackgroundResource(R.drawable.pruh_fialovy);
				}
				else
				{
					((ImageView) v.findViewById(R.id.modeArrow))
							.setImageResource(R.drawable.sipka_zabalena);
					v.findViewById(R.id.rLayout)
							.setBackgroundResource(R.drawable.pruh_modry_on);
				}
				v.findViewById(R.id.viewLeft).setVisibility(View.GONE);
				v.findViewById(R.id.viewRight).setVisibility(View.GONE);
				v.findViewById(R.id.viewUpper).setVisibility(View.GONE);
			}
			return v;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

	}

}
