/*
 * Lists the house's rooms in an expandable list whose children are the devices and scenes grouped
 * under each room, and lets the user pick children, add, edit or save a room, or delete one after
 * a confirmation. Three cursor loaders run in a fixed chain: rooms first, then devices, then
 * scenes, each result refilling the shared lists and redrawing the adapter. The selected group and
 * checked children live in fragment fields that the adapter, click handlers and static accessors
 * all read. Saving posts the room and its chosen children to the house as JSON, while a broadcast
 * receiver and a session dialog track the pending work.
 */
package app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityRoomSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import app.callback.Tag;
import app.device.Device;
import app.device.ItemRecord;
import app.device.LocationItem;
import app.device.Room;
import app.device.Scene;
import app.database.DeviceTable;
import app.database.RoomDeviceTable;
import app.database.RoomSceneTable;
import app.database.RoomTable;
import app.database.SceneTable;
import app.network.CloudRequestManager;
import app.picker.DialogUtils;
import app.util.CommonUtils;
import app.util.Preferences;
import app.util.SessionManager;

public class RoomEditFragment extends Fragment implements Tag, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener,
		LoaderManager.LoaderCallbacks<Cursor>, Response.Listener<JSONObject>,
		Response.ErrorListener, View.OnClickListener {

	public ExpandableListView roomList;
	/**
	 * The same list instance is handed to the adapter in the view setup, so clearing and refilling
	 * it here is what the adapter shows after notifyDataSetChanged.
	 */
	public List<Room> rooms = new ArrayList();
	public List<ItemRecord> scenes;
	public List<LocationItem> devices;
	/**
	 * Holds devices and scenes mixed together; loadDevices clears it and loadScenes only appends,
	 * so after the full loader chain it holds both kinds.
	 */
	public List<Object> items = new ArrayList();
	/**
	 * Checked children across rooms; Save does nothing while this is empty.
	 */
	public List<Object> selectedItems = new ArrayList();
	/**
	 * Keyed by Room and rebuilt from rooms and items by prepareRoomChildren; the adapter reads
	 * children only from here.
	 */
	public Map<Room, List<Object>> roomChildren = new HashMap();
	public Activity activity;
	/**
	 * -1 means no group is selected; Edit checks for it, Save indexes rooms with it directly.
	 */
	public int selectedGroup = -1;
	/**
	 * Set only on the delayed branch of finishActivity so a second call during the 3000 ms wait
	 * does nothing.
	 */
	public boolean finishing = false;
	/**
	 * Read once when the view is built; getChildView uses this field, while getGroupView and parts
	 * of getChildView re-read the preference on every bind.
	 */
	public boolean whiteTheme = false;
	public RoomListAdapter adapter;
	public Room selectedRoom;

	/**
	 * The arguments bundle carries a single "dummy" entry with an empty string and is passed to m
	 * before the instance is returned.
	 */
	public static RoomEditFragment newInstance() {
		RoomEditFragment instance = new RoomEditFragment();
		Bundle arguments = new Bundle();
		arguments.putString("dummy", "");
		instance.m(arguments);
		return instance;
	}

	/**
	 * Registered for the "loadingFinished" action in saveRoom and unregistered in T and after an
	 * error response.
	 */
	public BroadcastReceiver loadingReceiver = new NetworkChangeReceiver(this);

	@Override
	public void a(Activity activity) {
		super.a(activity);
	}

	@Override
	public void c(Bundle savedInstanceState) {
		super.c(savedInstanceState);
		// The stored value is read only by the null check in finishActivity.
		activity = h();
	}

	@Override
	public void T() {
		super.T();
		SessionManager.INSTANCE.stopSession();
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// which is the case unless saveRoom ran, so that exception is swallowed.
		try {
			h().unregisterReceiver(loadingReceiver);
		} catch (IllegalArgumentException e) {
			// Can be ignored.
		}

		// 0, 1 and 2 are the same loader ids that onCreateLoader maps to rooms, devices and
		// scenes.
		u().a(0);
		u().a(1);
		u().a(2);
	}

	@Override
	public void U() {
		super.U();
		Loader<Cursor> loader = (Loader<Cursor>) u().b(0);
		// Only loader 0 is started here; devices and scenes are started from the finished callback
		// so they never run before rooms exist.
		if (loader == null) {
			u().b(0, null, this);
		}
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));

		View rootView = inflater.inflate(whiteTheme ? R.layout.white_fragment_room_edit : R.layout.fragment_room_edit, container, false);
		((Button) rootView.findViewById(R.id.add)).setOnClickListener(this);
		rootView.findViewById(R.id.save).setOnClickListener(this);
		rootView.findViewById(R.id.edit).setOnClickListener(this);
		roomList = (ExpandableListView) rootView.findViewById(R.id.roomList);
		roomList.setEmptyView(rootView.findViewById(R.id.roomEmptyView));
		roomList.setChildDivider(z().getDrawable(android.R.color.black));
		roomList.setDividerHeight(0);
		roomList.setOnItemLongClickListener(this);
		roomList.setOnItemClickListener(this);
		roomList.setOnGroupExpandListener(new GroupExpandListener(this));
		roomList.setOnGroupCollapseListener(new GroupCollapseListener(this));

		// The adapter receives the fragment's own rooms and items lists, not copies made here.
		adapter = new RoomListAdapter(h(), rooms, items);

		roomList.setAdapter(adapter);

		return rootView;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Any id other than 0, 1 or 2 yields null.
		switch (id) {
			case 0:
				return RoomTable.loaderForNonIr(h());
			case 1:
				return DeviceTable.createLoader(h());
			case 2:
				return SceneTable.newLoader(h());
		}
		return null;
	}

	@Override
	public void a(Loader<Cursor> loader, Cursor data) {
		// Order matters: devices must follow rooms because prepareRoomChildren walks rooms, and
		// scenes must follow devices because loadDevices clears items while loadScenes only
		// appends, so scenes loaded first would be wiped.
		switch (loader.g()) {
			case 0:
				loadRooms(data);
				adapter.notifyDataSetChanged();
				u().b(1, null, this);
				break;
			case 1 /* Device loader */:
				loadDevices(data);
				adapter.notifyDataSetChanged();
				u().b(2, null, this);
				break;
			case 2 /* Scene loader */:
				loadScenes(data);
				adapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		// selectedRoom must be set before a successful response arrives, since its key is read
		// without a null check.
		RoomTable.deleteByServerId(selectedRoom.key);
		a(new Intent(h(),
				ActivityRoomSettings.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A 401 with a body shows the admin toast only when the parsed error code is 2; any other
		// code in that body shows nothing. A 401 with no body shows the admin toast, and any other
		// status or a missing response shows the cannot-delete toast.
		if (error.networkResponse != null) {
			if (error.networkResponse.statusCode == 401) {
				if (error.networkResponse.data != null) {
					String errorBody = CommonUtils
							.bytesToLatin1String(error.networkResponse.data);
					int errorCode = CloudRequestManager.parseErrorCode(errorBody);
					if (errorCode == 2)
						Toast.makeText(h(),
								R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(h(),
							R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
				}
			} else
				Toast.makeText(h(),
						R.string.cannotDeleteRoom, Toast.LENGTH_SHORT).show();
		} else
			Toast.makeText(h(),
					R.string.cannotDeleteRoom, Toast.LENGTH_SHORT).show();
		// Any exception is ignored here, including the one thrown when the receiver was never
		// registered.
		try {
			h().unregisterReceiver(loadingReceiver);
		} catch (Exception ignored) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked view's tag is the Room set at the end of getGroupView, which this cast
		// depends on.
		showRoomEditor((Room) view.getTag());
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		// The prompt is filled from the label text of the pressed group row. Returning true
		// consumes the long press so the plain click handler does not also open the editor.
		String message = a(R.string.confirm_delete_room,
				((TextView) v.findViewById(R.id.roomItemText)).getText());
		RoomRefreshTask taskDelete = new RoomRefreshTask(this, v, this);
		DialogUtils.showConfirmDialog(h(), message, null, taskDelete);
		return true;
	}

	@Override
	public void a(Loader<Cursor> loader) {
	}

	public final void loadRooms(Cursor data) {
		rooms.clear();
		// A row that fails to convert stops the loop but keeps the rooms already added; the cursor
		// is rewound to -1 in finally so a later pass over the same cursor starts at the first
		// row.
		try {
			while (data.moveToNext()) {
				Room room = RoomTable.fromCursor(data);
				rooms.add(room);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			data.moveToPosition(-1);
		}
	}

	public final void loadDevices(Cursor data) {
		// Clearing here also drops any scenes appended earlier, which is why the scene loader is
		// started only after this callback.
		items.clear();
		try {
			while (data.moveToNext()) {
				items.add(DeviceTable.fromCursor(data));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			data.moveToPosition(-1);
		}
		// The room-device entries kept here supply the coordinates that saveRoom sends for
		// selected devices.
		devices = RoomDeviceTable.getAll();
		prepareRoomChildren();
	}

	public final void loadScenes(Cursor data) {
		// No clear before appending; this relies on loadDevices having reset items just before.
		try {
			while (data.moveToNext()) {
				items.add(SceneTable.readCursor(data));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			data.moveToPosition(-1);
		}
		scenes = RoomSceneTable.getAll();
		prepareRoomChildren();
	}

	public void addRoom() {
		// A fresh Room goes to the same editor used for existing rooms.
		Room srd = new Room();
		showRoomEditor(srd);
	}

	public final void showRoomEditor(Room room) {
		FragmentTransaction trans = t().a();
		// The editor is a GuideFragment built for the given room with false as the second
		// argument, placed under the tag "add".
		Fragment createRoomFrag = GuideFragment.newInstance(room, false);
		trans.b(R.id.roomContent, createRoomFrag, "add");
		trans.a("addRoom");
		trans.a();
	}

	public void saveRoom(Room room, List<Object> selItems) {
		// The receiver is registered before the request is sent so a "loadingFinished" broadcast
		// during the request is not missed.
		SessionManager.INSTANCE.startSession(R.string.addRoomDialog, t(), "waitDialog");
		h().registerReceiver(loadingReceiver, new IntentFilter("loadingFinished"));

		JSONObject json = new JSONObject();
		JSONObject nfo = new JSONObject();
		try {
			json.put("id", room.key);
			nfo.put("label", room.label);
			nfo.put("type", room.type.getDisplayName());
			json.put("room info", nfo);
			// A missing image URL is sent as JSON null instead of leaving the key out.
			if (room.imageUrl == null)
				json.put("floorplan", JSONObject.NULL);
			else
				json.put("floorplan", room.imageUrl);
			JSONObject devicesJSON = new JSONObject();
			JSONObject scenesJSON = new JSONObject();

			// Body shape, for example with 2 devices and 1 scene selected: {"id", "room info":
			// {label, type}, "floorplan", "devices": {deviceNumber: {"coordinates": [lat, lon] or
			// null}}, "scenes": {sceneId: {"coordinates": null}}, "count": 3}.
			for (Object object : selItems) {
				if (object instanceof Device) {
					Device device = (Device) object;
					// A selected device found in devices sends that entry's latitude and
					// longitude, keyed by the deviceNumber looked up through the entry's rowId;
					// otherwise it is keyed by its own deviceNumber with null coordinates, and a
					// repeated key replaces the earlier value.
					if (devices.contains(device)) {
						JSONArray coord = new JSONArray();
						JSONObject coords = new JSONObject();
						coord.put(devices.get(devices.indexOf(device)).latitude);
						coord.put(devices.get(devices.indexOf(device)).longitude);
						coords.put("coordinates", coord);

						devicesJSON.put(DeviceTable
										.getById(devices.get(devices.indexOf(device)).rowId).deviceNumber,
								coords);
					} else {
						JSONObject coords = new JSONObject();
						coords.put("coordinates", JSONObject.NULL);
						devicesJSON.put(device.deviceNumber, coords);
					}
				}
				if (object instanceof Scene) {
					Scene scene = (Scene) object;
					JSONObject coords = new JSONObject();
					coords.put("coordinates", JSONObject.NULL);
					scenesJSON.put(scene.id, coords);
				}
			}
			json.put("devices", devicesJSON);
			json.put("scenes", scenesJSON);
			// count is the size of the whole selection, not the number of keys written to devices
			// and scenes.
			json.put("count", selItems.size());

			// The URL is plain HTTP to the room's houseId with the path /api/rooms.
			String url = "http://" + room.houseId + "/api/rooms";

			CloudRequestManager.INSTANCE.sendJsonRequest(
					Request.Method.POST, json, url,
					new ConfigRequestListener(this, room),
					new PairDeviceErrorListener(this), null);
		} catch (Exception e) {
			// Any exception while building the body is printed and the request is not sent.
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add:
				addRoom();
				break;
			case R.id.save:
				// Save uses the room at selectedGroup together with every checked child, including
				// children checked under other rooms.
				if (selectedItems.size() > 0)
					saveRoom(rooms.get(selectedGroup), selectedItems);
				break;
			case R.id.edit:
				if (selectedGroup != -1) {
					showRoomEditor(rooms.get(selectedGroup));
				}
				break;
		}
	}

	public void showEditButtons() {
		// INVISIBLE rather than GONE keeps the hidden buttons' space in the layout, so switching
		// modes does not shift the others.
		E().findViewById(R.id.save).setVisibility(View.VISIBLE);
		E().findViewById(R.id.edit).setVisibility(View.VISIBLE);
		E().findViewById(R.id.add).setVisibility(View.INVISIBLE);
	}

	public void showViewButtons() {
		E().findViewById(R.id.save).setVisibility(View.INVISIBLE);
		E().findViewById(R.id.edit).setVisibility(View.INVISIBLE);
		E().findViewById(R.id.add).setVisibility(View.VISIBLE);
	}

	public void finishActivity() {
		if (!finishing) {

			// The finishing dialog is started on both branches; only the else branch stops the
			// session right away.
			SessionManager.INSTANCE.startSessionWithFlag(R.string.finishing,
					t(), "finishDialog", false);

			// When activity is non-null and H() returns true, OpenRoomSettingsTask is posted 3000
			// ms later; otherwise ActivityRoomSettings starts at once with CLEAR_TOP.
			if (activity != null && H()) {
				Log.e(RoomEditFragment.class.toString(), "finishDialogIf");
				finishing = true;

				new Handler().postDelayed(new OpenRoomSettingsTask(this), 3000);

			} else {
				Log.e(RoomEditFragment.class.toString(), "finishDialogElse");
				SessionManager.INSTANCE.stopSession();
				a(new Intent(h(),
						ActivityRoomSettings.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}

		}
	}

	// Groups the loaded devices and scenes under the room of the same house
	public final void prepareRoomChildren() {
		// Each room gets a list, possibly empty, so later lookups find an entry instead of null.
		// Devices match when the room's houseId equals device.cloudId ignoring case, scenes when
		// it equals scene.sceneName; with houseId "ABC" a device with cloudId "abc" is included,
		// and one item can appear under several rooms sharing a houseId.
		roomChildren.clear();
		for (int i = 0; i < rooms.size(); i++) {
			List<Object> roomItems = new ArrayList<>();
			for (Object object : items) {
				if (object instanceof Device) {
					Device device = (Device) object;
					if (rooms.get(i).houseId.equalsIgnoreCase(device.cloudId)) {
						roomItems.add(device);
					}
				}
				if (object instanceof Scene) {
					Scene scene = (Scene) object;
					if (rooms.get(i).houseId.equalsIgnoreCase(scene.sceneName)) {
						roomItems.add(scene);
					}
				}
			}
			roomChildren.put(rooms.get(i), roomItems);
		}
		Log.e("prepareHashMap", "finished");

	}

	/**
	 * Group data comes from the lists passed in, but child data is read from the outer fragment's
	 * roomChildren.
	 */
	class RoomListAdapter extends BaseExpandableListAdapter {

		public final RoomEditFragment fragment = RoomEditFragment.this;
		public Context context;
		public LayoutInflater inflater;
		public List<Room> rooms;
		public List<Object> items;

		public RoomListAdapter(Context context, List<Room> rooms, List<Object> items) {
			super();
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			if (this.rooms != null)
				this.rooms.clear();
			if (this.items != null)
				this.items.clear();
			this.rooms = rooms;
			this.items = items;
		}

		@Override
		public int getGroupCount() {
			return rooms.size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Relies on prepareRoomChildren having made an entry for this room; getChildrenCount
			// reports 0 when no entry exists, so no child is requested then.
			return roomChildren.get(rooms.get(groupPosition)).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, matching hasStableIds returning false.
			return childPosition;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows are never selectable as list items; checking is handled by the listener
			// set on the text view in getChildView.
			return false;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (roomChildren.get(rooms.get(groupPosition)) != null)
				return roomChildren.get(rooms.get(groupPosition)).size();
			else
				return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return rooms.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
								 ViewGroup parent) {
			// The layout is chosen only when a new view is inflated; a recycled view keeps the one
			// it was inflated with.
			if (convertView == null) {
				if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
					convertView = inflater.inflate(R.layout.white_item_room_group, parent, false);
				} else {
					convertView = inflater.inflate(R.layout.item_room_group, parent, false);
				}
			}

			((TextView) convertView.findViewById(R.id.roomItemText)).setText(rooms.get(groupPosition).label);

			// Expanded and collapsed groups use different arrows and backgrounds
			if (isExpanded) {
				if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
					((ImageView) convertView.findViewById(R.id.roomGroupIndicator)).setImageResource(R.drawable.w_nastaveni_sipka_rozbalena);
					// An expanded group with children uses one background and an expanded group
					// without children another, so a room with 0 children looks the same as a
					// collapsed row.
					if (getChildrenCount(groupPosition) > 0) {
						convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_pruhledny);
					} else {
						convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_fialovy);
					}
				} else {
					((ImageView) convertView.findViewById(R.id.roomGroupIndicator)).setImageResource(R.drawable.sipka_rozbalena);
					if (getChildrenCount(groupPosition) > 0) {
						convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pozadi);
					} else {
						convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_modry_on);
					}
				}
				convertView.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);
				// Only the first group shows the upper view, and only while expanded.
				if (groupPosition == 0) {
					convertView.findViewById(R.id.viewUpper).setVisibility(View.VISIBLE);
				} else {
					convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);
				}
			} else {
				if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
					((ImageView) convertView.findViewById(R.id.roomGroupIndicator)).setImageResource(R.drawable.w_nastaveni_sipka_zabalena);
					convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_fialovy);
				} else {
					((ImageView) convertView.findViewById(R.id.roomGroupIndicator)).setImageResource(R.drawable.sipka_zabalena);
					convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_modry_on);
				}
				convertView.findViewById(R.id.viewLeft).setVisibility(View.GONE);
				convertView.findViewById(R.id.viewRight).setVisibility(View.GONE);
				convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);
			}

			// onItemClick reads this tag to know which room was tapped.
			convertView.setTag(rooms.get(groupPosition));
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
								 View convertView, ViewGroup parent) {
			boolean selected = false;
			if (convertView == null) {
				convertView = inflater.inflate(whiteTheme ? R.layout.white_item_room_child : R.layout.item_room_child, parent, false);
			}
			ImageView imgDevice = (ImageView) convertView.findViewById(R.id.deviceIcon);
			CheckedTextView txtDevice = (CheckedTextView) convertView.findViewById(R.id.deviceTextCheck);

			if (roomChildren.get(rooms.get(groupPosition)).get(childPosition) instanceof Device) {
				txtDevice.setText(((Device) roomChildren.get(rooms.get(groupPosition)).get(childPosition)).label);
				imgDevice.setVisibility(View.VISIBLE);
				imgDevice.setImageResource(whiteTheme ? R.drawable.w_prvky_zasuvka_off : R.drawable.zasuvka_off);
			}

			if (roomChildren.get(rooms.get(groupPosition)).get(childPosition) instanceof Scene) {
				txtDevice.setText(((Scene) roomChildren.get(rooms.get(groupPosition)).get(childPosition)).name);
				imgDevice.setVisibility(View.VISIBLE);
				imgDevice.setImageResource(whiteTheme ? R.drawable.w_sceny_obecne_off : R.drawable.obecne_off);
			}
			// Recycled rows keep their earlier check state, so it is reset before being worked out
			// again.
			txtDevice.setChecked(false);
			// A new listener is attached on every bind, carrying the current group and child
			// positions.
			txtDevice.setOnClickListener(new ItemCheckListener(this, txtDevice, groupPosition, childPosition));

			// Devices count as checked when the selection contains them by equals, scenes when any
			// selected scene has the same id ignoring case, so a different Scene instance with id
			// "s1" still marks a child with id "S1".
			if (roomChildren.get(rooms.get(groupPosition)).get(childPosition) instanceof Device) {
				if (selectedItems.contains(roomChildren.get(rooms.get(groupPosition)).get(childPosition)))
					txtDevice.setChecked(true);
			}
			if (roomChildren.get(rooms.get(groupPosition)).get(childPosition) instanceof Scene) {
				selected = false;
				for (Object object : selectedItems) {
					if (object instanceof Scene) {
						if (((Scene) object).id.equalsIgnoreCase(((Scene) roomChildren.get(rooms.get(groupPosition))
								.get(childPosition)).id)) {
							selected = true;
							break;
						}
					}
				}

				if (selected) {
					txtDevice.setChecked(true);
				}
			}

			if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
				convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_pruhledny);
			} else {
				convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pozadi);
			}

			// The last child of a room gets a different background from the rest; in the white
			// theme the second call replaces the first.
			if (childPosition == roomChildren.get(rooms.get(groupPosition)).size() - 1) {
				convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_modry_on);
				if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
					convertView.findViewById(R.id.rLayout).setBackgroundResource(R.drawable.pruh_fialovy);
				}
			}

			return convertView;
		}

	}

	/**
	 * These static accessors return the live fields, not copies, so changes made through them
	 * reach the adapter and the Save and Edit handlers.
	 */
	public static int getSelectedGroup(RoomEditFragment owner) {
		return owner.selectedGroup;
	}

	public static List<Object> getSelectedItems(RoomEditFragment owner) {
		return owner.selectedItems;
	}

	public static List<Room> getRooms(RoomEditFragment owner) {
		return owner.rooms;
	}

	public static Map<Room, List<Object>> getRoomChildren(RoomEditFragment owner) {
		return owner.roomChildren;
	}
}
