/*
 * Edits or creates a heating/cooling area device and posts it to the cloud server. onCreate loads
 * the area by the "areaId" extra, or starts a new "HeatCoolArea" device, and fills the header
 * fields. It then chains two loaders: loader 0 fills the heating list, then starts loader 1, which
 * fills the cooling list. Each device gets a DeviceSelection keyed by device number, which
 * DeviceAdapter shows as two expandable groups of checkboxes. On save, validateInput checks the
 * form. saveArea then builds a JSON body from the area and the selected entries and POSTs it, with
 * this activity as the response and error listener.
 */
package cz.dratemex.ihcmarf.heating;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.ui.ServiceAwareActivity;
import app.util.SessionManager;
import app.util.Preferences;
import app.util.CommonUtils;
import app.util.ServerLimits;
import app.dialog.CoolAreaPickerDialog;
import app.dialog.SensorPickerDialog;
import app.dialog.CoolAreaValueClickListener;
import app.dialog.CoolAreaSelectionCallback;
import app.dialog.CoolAreaLoadListener;
import app.dialog.CoolAreaRefreshListener;
import app.dialog.CoolAreaOpenSettingTask;
import app.dialog.CoolAreaCheckListener;
import app.dialog.CoolAreaCheckToggle;
import app.dialog.CoolAreaValueListener;
import app.dialog.CoolAreaGroupExpandListener;
import app.dialog.CoolAreaReceiver;
import app.dialog.NameTextWatcher;
import app.callback.ActionHandler;
import app.device.Device;
import app.device.DeviceParameter;
import app.device.HeatingSchedule;
import app.network.CloudRequestManager;
import app.database.DeviceTable;
import app.database.TempScheduleTable;
import app.database.loader.ActiveDeviceLoader;
import app.picker.TempPickerDialogFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCoolArea extends ServiceAwareActivity implements LoaderManager.LoaderCallbacks<List<Device>>, Response.ErrorListener,
		Response.Listener<JSONObject>, ActionHandler {

	/**
	 * Static, so it is shared by every instance and keeps a value set by an earlier one; the
	 * schedule pickers in onClick open only while it is non-null.
	 */
	private static String hostAddress;
	/**
	 * The device being edited; header fields, validation and the saved JSON are all read from it.
	 */
	private Device area;
	private List<Device> heatingDevices;
	private List<Device> coolingDevices;
	// Source select has to be LinkedHashMap in order to maintain the order.
	private LinkedHashMap<String, DeviceSelection> heatingSelections;
	private LinkedHashMap<String, DeviceSelection> coolingSelections;
	private LayoutInflater inflater;
	private DeviceAdapter adapter;
	/**
	 * Primary schedule, looked up from area.schedule; its title fills scheduleText, which
	 * validateInput requires to be non-empty.
	 */
	private HeatingSchedule schedule;
	/**
	 * Secondary schedule shown in holidayScheduleText; it is optional and may stay null.
	 */
	private HeatingSchedule schedule2;
	private EditText nameEdit;
	private TextView sensorText;
	private TextView scheduleText;
	private TextView holidayScheduleText;
	private ExpandableListView areaList;
	private View headerView;
	private Activity activity;
	/**
	 * True only when no "areaId" extra was given; then the combi temperature text is left unfilled
	 * in onCreate.
	 */
	private boolean newArea = false;
	private int selectedIndex = -1;
	/**
	 * Set once finishArea schedules its delayed task, so later calls do nothing.
	 */
	private boolean finishing = false;

	private boolean whiteTheme = false;

	/**
	 * Per-device state behind the two checkboxes of a list row; selected rows are sent in the save
	 * body with their centralSource flag as "central source".
	 */
	public static class DeviceSelection {
		public boolean heating;
		public boolean selected;
		public boolean centralSource;
	}

	/**
	 * Registered in saveArea for the "loadingFinished" action and unregistered in onPause and
	 * onErrorResponse.
	 */
	private BroadcastReceiver loadingReceiver = new CoolAreaReceiver(this);

	/**
	 * Two fixed groups, 0 for heating and 1 for cooling; each group has a header child at position
	 * 0 followed by one child per device.
	 */
	public class DeviceAdapter extends BaseExpandableListAdapter {

		public final ActivityCoolArea activity = ActivityCoolArea.this;
		public LayoutInflater inflater;

		// whether the checked heating (or cooling) devices stay within the server limit
		public static boolean checkWithinLimit(DeviceAdapter adapter, boolean heating) {
			int count = 0;
			for (DeviceSelection selection : (heating ? adapter.activity.heatingSelections : adapter.activity.coolingSelections).values()) {
				if (selection.selected) count++;
			}
			return count <= (heating ? ServerLimits.getHeatCoolHeatingDevicesMaxCount() : ServerLimits.getHeatCoolCoolingDevicesMaxCount());
		}

		public DeviceAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return 2;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Recycles convertView when given; otherwise it inflates the themed layout. It then sets
		 * the title hint by group and swaps the arrow, background and edge views for the expanded
		 * state.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						isWhiteTheme(ActivityCoolArea.this) ? R.layout.white_heat_cool_area_group_item
								: R.layout.heat_cool_area_group_item, parent, false);
			}

			if (groupPosition == 1) {
				((TextView) convertView.findViewById(R.id.title)).setHint(getString(R.string.heat_cool_area_add_cooling));
			} else {
				((TextView) convertView.findViewById(R.id.title)).setHint(getString(R.string.heat_cool_area_add_heating));
			}

			if (isExpanded) {
				((ImageView) convertView.findViewById(R.id.modeArrow))
						.setImageResource(isWhiteTheme(ActivityCoolArea.this) ? R.drawable.w_nastaveni_sipka_rozbalena
								: R.drawable.sipka_rozbalena);
				convertView.findViewById(R.id.rLayout).setBackgroundResource(
						isWhiteTheme(ActivityCoolArea.this) ? R.drawable.pruh_pruhledny
								: R.drawable.pozadi);
				convertView.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);
				if (groupPosition != 0 && groupPosition != 1) {
					convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);
				} else {
					convertView.findViewById(R.id.viewUpper).setVisibility(View.VISIBLE);
				}
			} else {
				((ImageView) convertView.findViewById(R.id.modeArrow))
						.setImageResource(isWhiteTheme(ActivityCoolArea.this) ? R.drawable.w_nastaveni_sipka_zabalena
								: R.drawable.sipka_zabalena);
				convertView.findViewById(R.id.rLayout).setBackgroundResource(
						isWhiteTheme(ActivityCoolArea.this) ? R.drawable.pruh_fialovy
								: R.drawable.pruh_modry_on);
				convertView.findViewById(R.id.viewLeft).setVisibility(View.GONE);
				convertView.findViewById(R.id.viewRight).setVisibility(View.GONE);
				convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		/**
		 * Example: with 3 heating devices, group 0 has 4 children, and child 0 is the header.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			// One extra item for header.
			return 1 + (groupPosition == 0 ? getHeatingDevices(ActivityCoolArea.this).size()
					: getCoolingDevices(ActivityCoolArea.this).size());
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			// Type 0 is the header at position 0; every other position is a device row.
			if (getChildType(groupPosition, childPosition) == 0) {
				return getChildHeaderView(convertView, parent);
			} else {
				return getChildItemView(groupPosition, childPosition, isLastChild, convertView, parent);
			}
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Section header is not selectable.
			return (childPosition != 0);
		}

		/**
		 * Two view types let the list hand back a recycled header only for a header, and a device
		 * row only for a device row.
		 */
		@Override
		public int getChildType(int groupPosition, int childPosition) {
			// 2 types of item: header, device
			return childPosition == 0 ? 0 : 1;
		}

		@Override
		public int getChildTypeCount() {
			return 2;
		}

		/**
		 * Subtracts one to skip the header; child 1 maps to list index 0. Position 0 must never
		 * reach here.
		 */
		@Override
		public Device getChild(int groupPosition, int childPosition) {
			return 	(groupPosition == 1 ? getCoolingDevices(ActivityCoolArea.this)
					: getHeatingDevices(ActivityCoolArea.this)).get(childPosition - 1);
		}

		/**
		 * Same count as checkWithinLimit, but reads the maps through this activity's static
		 * getters.
		 */
		public final boolean isWithinLimit(boolean heating) {
			int selectedCount = 0;
			LinkedHashMap<String, DeviceSelection> selections = heating ? getHeatingSelections(ActivityCoolArea.this)
					: getCoolingSelections(ActivityCoolArea.this);
			int deviceLimit = heating ? ServerLimits.getHeatCoolHeatingDevicesMaxCount()
					: ServerLimits.getHeatCoolCoolingDevicesMaxCount();

			Collection<DeviceSelection> col = selections.values();

			for (DeviceSelection s : col) {
				if (s.selected) {
					selectedCount++;
				}
			}
			return selectedCount <= deviceLimit ? true : false;
		}

		public final View getChildHeaderView(View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = inflater.inflate(
						isWhiteTheme(ActivityCoolArea.this) ? R.layout.white_heat_cool_area_child_header_item
								: R.layout.heat_cool_area_child_header_item, parent, false);
			}
			return v;
		}

		/**
		 * Binds one device row. The label comes from the device; both checkboxes are set from the
		 * DeviceSelection stored under its deviceNumber.
		 */
		public final View getChildItemView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = inflater.inflate(
						isWhiteTheme(ActivityCoolArea.this) ? R.layout.white_heat_cool_area_child_item
								: R.layout.heat_cool_area_child_item, parent, false);
			}

			Device device = getChild(groupPosition, childPosition);
			((TextView) v.findViewById(android.R.id.text1)).setText(device.label);

			// Assumes loadSelections already added an entry for every listed device; the lookup is
			// by deviceNumber.
			DeviceSelection selection = (groupPosition == 0 ? getHeatingSelections(ActivityCoolArea.this)
					: getCoolingSelections(ActivityCoolArea.this)).get(device.deviceNumber);

			CheckBox centralSource = (CheckBox) v.findViewById(R.id.central_source);
			centralSource.setChecked(selection.centralSource);
			// The tag carries the DeviceSelection into the click listener, because recycled views
			// get their listeners replaced on each bind.
			centralSource.setTag(selection);

			centralSource.setOnClickListener(new CoolAreaCheckListener(this, centralSource));

			CheckBox add = (CheckBox) v.findViewById(R.id.add);
			add.setChecked(selection.selected);
			add.setTag(selection);
			// The add toggle also gets the centralSource box, which stays enabled only while the
			// device is added.
			add.setOnClickListener(new CoolAreaCheckToggle(this, add, centralSource));

			centralSource.setEnabled(add.isChecked());
			// Reset first because views are recycled; only the last child, at position
			// getChildrenCount - 1, shows the bottom divider.
			v.findViewById(R.id.viewBottom).setVisibility(View.GONE);
			if (childPosition == (getChildrenCount(groupPosition) - 1)) {
				v.findViewById(R.id.viewBottom).setVisibility(View.VISIBLE);
			}
			return v;
		}

		/**
		 * Every child returns the same id; hasStableIds is false, so the list does not rely on
		 * these ids.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Handles taps for the header rows, the footer save button and the left control box.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.controlBoxLeft:
			finish();
			break;
		case R.id.tempSensor: {
			SensorPickerDialog dialog = new SensorPickerDialog();
			dialog.setListener(new CoolAreaSelectionCallback(this));
			dialog.showDialog(getSupportFragmentManager(), "sensorPicker");
			break;
		}
		case R.id.tempSchedule: {
			// Without a host address the schedule picker is not opened, and the toast asks for a
			// sensor instead.
			if (hostAddress == null) {
				Toast.makeText(this, getString(R.string.heat_cool_area_empty_sensor_error), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			CoolAreaPickerDialog dialog = new CoolAreaPickerDialog();
			dialog.setListener(new CoolAreaLoadListener(this));
			dialog.showDialog(getSupportFragmentManager(), "schedulePicker");
			break;
		}
		case R.id.tempScheduleHoliday: {
			if (hostAddress == null) {
				Toast.makeText(this, getString(R.string.heat_cool_area_empty_sensor_error), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			CoolAreaPickerDialog dialog = new CoolAreaPickerDialog();
			dialog.setListener(new CoolAreaRefreshListener(this));
			dialog.showDialog(getSupportFragmentManager(), "schedulePicker");
			break;
		}
		case R.id.save:
			// Saving happens only when every check in validateInput passes.
			if (validateInput()) {
				saveArea();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Inflates the themed layout, and the header and footer, before the adapter is set. setHeader
	 * must run before the area fields are written into nameEdit and the other text views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Application.setOrientationForScreen(this);

		whiteTheme = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));

		setContentView(whiteTheme ? R.layout.white_activity_cool_area : R.layout.activity_cool_area);

		inflater = LayoutInflater.from(this);
		activity = this;

		areaList = (ExpandableListView) findViewById(R.id.areaList);

		headerView = inflater.inflate(whiteTheme ? R.layout.white_heat_cool_area_add_header
				: R.layout.heat_cool_area_add_header, areaList, false);
		setHeader(headerView);

		View footerView = inflater.inflate(whiteTheme ? R.layout.white_heat_cool_area_add_footer
				: R.layout.heat_cool_area_add_footer, areaList, false);

		areaList.addHeaderView(headerView);
		areaList.addFooterView(footerView);
		areaList.setDividerHeight(0);

		areaList.setOnGroupExpandListener(new CoolAreaGroupExpandListener(this));

		Intent i = getIntent();
		if (i.hasExtra("areaId")) {
			// Edit path: the area is read from DeviceTable by its server id.
			area = DeviceTable.getByServerId(getIntent().getStringExtra("areaId"));

			Device.TempSensor tempSensor = area.temperatureSensor;
			if (tempSensor != null) {
				Device sensor = DeviceTable.getByServerId(tempSensor.sensorName);
				// If the sensor named by the area is no longer in the table, the sensor is
				// cleared. The sensor text then stays empty, and validateInput blocks saving until
				// one is picked.
				if (sensor != null) {
					area.temperatureSensor.sensorLabel = sensor.label;
				} else {
					area.temperatureSensor = null;
				}
			}
			if (area.cloudId != null) {
				hostAddress = area.cloudId;
			}
			// The secondary schedule id may be missing; any lookup failure leaves schedule2 null.
			schedule = TempScheduleTable.findByServerId(area.schedule);
			try {
				schedule2 = TempScheduleTable.findByServerId(area.secondarySchedule);
			} catch (Exception e) {
				schedule2 = null;
			}
		} else {
			area = new Device();
			area.productType = "HeatCoolArea";
			area.icon = Device.DeviceIcon.temperatureRegulationArea;
			newArea = true;
		}

		nameEdit.setText(area.label == null ? null : area.label);
		sensorText.setText(area.temperatureSensor == null ? null : area.temperatureSensor.toString());
		scheduleText.setText(schedule == null ? null : schedule.title);
		holidayScheduleText.setText(schedule2 == null ? null : schedule2.title);

		// A maxTemp of zero or below is replaced with 10.0 before the combi picker can use it.
		if (area.maxTemp <= 0.0) {
			area.maxTemp = 10.0;
		}

		// The combi row is shown only when the area's sensor reports the combi parameter type.
		if (area.temperatureSensor != null
				&& area.temperatureSensor.sensorState.type == DeviceParameter.ParamType.combi) {
			headerView.findViewById(R.id.combi).setVisibility(View.VISIBLE);
		}

		if (!newArea)
			((TextView) headerView.findViewById(R.id.heat_cool_area_temp_combi)).setText(String
					.format("%.1f", area.maxTemp));

		// Empty lists and maps let the adapter report just the headers until the loaders deliver
		// data.
		coolingDevices = new ArrayList<Device>();
		heatingDevices = new ArrayList<Device>();
		heatingSelections = new LinkedHashMap<String, DeviceSelection>();
		coolingSelections = new LinkedHashMap<String, DeviceSelection>();

		adapter = new DeviceAdapter(this);
		areaList.setAdapter(adapter);
		footerView.findViewById(R.id.save).setOnClickListener(this);
		setBackButton(R.string.back);

		if (Application.isTablet()) {
			Application.setChildWidth((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
					R.id.mainLayout);
		}

		// A loader left from a previous instance is dropped, so the heating/cooling chain always
		// starts again from loader 0.
		if (getLoaderManager().getLoader(0) != null) {
			getLoaderManager().destroyLoader(0);
		}
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Wrapped because unregisterReceiver throws IllegalArgumentException when the receiver is
		// not registered, which is the case unless a save is in progress.
		try {
			unregisterReceiver(loadingReceiver);
		} catch (Exception e) {
		}
		Preferences.INSTANCE.writeBoolean(getString(R.string.isInConfigurationMenu), false);
	}

	@Override
	public void onResume() {
		super.onResume();
		Application.setFullscreenUi(getWindow().getDecorView());
		// Loader 0 is destroyed once its data arrives, so a later resume starts the chain again.
		// This rebuilds both lists and their selections from the area's stored JSON.
		if (getLoaderManager().getLoader(0) == null) {
			getLoaderManager().restartLoader(0, null, this);
		}
		Preferences.INSTANCE.writeBoolean(getString(R.string.isInConfigurationMenu), true);
	}

	/**
	 * Looks up the header's text views and attaches the click handlers; the combi row's listener
	 * gets the text view it should update.
	 */
	public void setHeader(View headerView) {
		nameEdit = (EditText) headerView.findViewById(R.id.name);
		nameEdit.addTextChangedListener(new NameTextWatcher(this));
		sensorText = (TextView) headerView.findViewById(R.id.tempSensorText);
		scheduleText = (TextView) headerView.findViewById(R.id.tempScheduleText);
		holidayScheduleText = (TextView) headerView.findViewById(R.id.tempScheduleHolidayText);

		headerView.findViewById(R.id.tempSensor).setOnClickListener(this);
		headerView.findViewById(R.id.tempSchedule).setOnClickListener(this);
		headerView.findViewById(R.id.tempScheduleHoliday).setOnClickListener(this);

		TextView t = (TextView) headerView.findViewById(R.id.heat_cool_area_temp_combi);
		headerView.findViewById(R.id.combi).setOnClickListener(new CoolAreaValueClickListener(this,t));
		
	}

	@Override
	public Loader<List<Device>> onCreateLoader(int id, Bundle args) {
		// Ids 0 and 1 load the same query, built from the area's deviceNumber and cloudId; any
		// other id returns null.
		if (id < 2) {
			return new ActiveDeviceLoader(this, area.deviceNumber, area.cloudId);
		}
		return null;
	}

	@TargetApi(14)
	@Override
	public void onLoadFinished(Loader<List<Device>> loader, List<Device> data) {
		switch (loader.getId()) {
		case 0:
			// Copying the data keeps the list independent of the loader's result list; the loader
			// is destroyed just after.
			heatingDevices = new ArrayList<Device>(data);
			try {
				loadSelections(heatingDevices, heatingSelections, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Loader 1 is started only after the heating selections exist, so the two loads run
			// one after the other.
			getLoaderManager().initLoader(1, null, this);

			getLoaderManager().destroyLoader(0);
			break;
		case 1:
			// RFATV-1 devices are not offered as cooling devices.
			coolingDevices = new ArrayList<Device>();
			for (Device device : data) {
				if (!device.productType.equals("RFATV-1")) {
					coolingDevices.add(device);
				}
			}
			try {
				loadSelections(coolingDevices, coolingSelections, true);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			getLoaderManager().destroyLoader(1);
			break;
		default:

		}

		// Runs after either loader, so the list picks up each group's new children.
		areaList.deferNotifyDataSetChanged();
	}

	/**
	 * The flag is true for the cooling list: it selects which stored JSON to read (coolingDevices
	 * or heatingDevices) and sets selection.heating to its negation. Devices found in that JSON
	 * start selected, with their stored "central source" value. Every other device gets a fresh
	 * unselected entry, and any existing entry with the same key is replaced.
	 */
	public final void loadSelections(List<Device> devices, LinkedHashMap<String, DeviceSelection> selections, boolean heating)
			throws JSONException {

		HashMap<String, Boolean> map = new HashMap<String, Boolean>();
		if (!TextUtils.isEmpty(heating ? area.coolingDevices : area.heatingDevices)) {

			JSONArray array = new JSONArray(heating ? area.coolingDevices : area.heatingDevices);
			for (int i = 0, s = array.length(); i < s; i++) {
				JSONObject o = array.getJSONObject(i);
				// Each stored element must have "id" and "central source" keys; if either is
				// missing, getString or getBoolean throws JSONException to the caller.
				map.put(o.getString("id"), o.getBoolean("central source"));
			}
		}
		for (Device device : devices) {
			DeviceSelection selection = new DeviceSelection();
			selection.heating = !heating;
			if (map.containsKey(device.deviceNumber)) {
				selection.selected = true;
				selection.centralSource = map.get(device.deviceNumber);
			}
			selections.put(device.deviceNumber, selection);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<Device>> loader) {
	}

	@Override
	public void onResponse(JSONObject response) {
		Log.e(ActivityCoolArea.class.toString(), response.toString());
	}

	@Override
	public void onErrorResponse(VolleyError error) {

		// The waiting dialog is stopped on every error before the message is chosen.
		SessionManager.INSTANCE.stopSession();
		if (error != null && error.networkResponse != null) {
			// A 401 with a body shows the admin message only when the parsed error code is 2. A
			// 401 without a body always shows it. Any other status, or no response at all, shows
			// the failed-add message.
			if (error.networkResponse.statusCode == 401) {
				if (error.networkResponse.data != null) {
					String response = CommonUtils.bytesToLatin1String(error.networkResponse.data);
					Integer errorCode = CloudRequestManager.parseErrorCode(response);
					if (errorCode == 2) {
						Toast.makeText(this, R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.heat_cool_area_failed_add, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.heat_cool_area_failed_add, Toast.LENGTH_SHORT).show();
		}

		// saveArea registered the receiver, so it is removed here; the catch covers the case where
		// it is already gone.
		try {
			unregisterReceiver(loadingReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs its checks in order and stops at the first failure with a toast: empty name, duplicate
	 * name, no sensor, no primary schedule, and then no selected device in either list.
	 */
	public boolean validateInput() {
		if (TextUtils.isEmpty(nameEdit.getText())) {
			Toast.makeText(this, getString(R.string.nameError), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!TextUtils.isEmpty(area.label)) {
			Device[] devices = DeviceTable.getTemperatureSensors(Application.getAppContentResolver());
			for (Device sensor : devices) {
				// area.label is trimmed but the sensor label is not. For example, "Hall " matches
				// a sensor labeled "hall", unless that sensor is this same area by deviceNumber.
				if (sensor.label.equalsIgnoreCase(area.label.trim())) {
					if (!sensor.deviceNumber.equals(area.deviceNumber)) {
						Toast.makeText(this, R.string.nameExist, Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			}
		}
		if (TextUtils.isEmpty(sensorText.getText())) {
			Toast.makeText(this, getString(R.string.heat_cool_area_empty_sensor_error), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtils.isEmpty(scheduleText.getText())) {
			Toast.makeText(this, getString(R.string.heat_cool_area_empty_schedule_error), Toast.LENGTH_SHORT).show();
			return false;
		}
		// Turns a null secondarySchedule into "", so saveArea can call length() on it.
		if (TextUtils.isEmpty(area.secondarySchedule)) {
			area.secondarySchedule = "";
		}

		try {
			// Builds both arrays only to count selected entries; an error while building counts as
			// a failed check.
			if (buildDevicesJson(heatingSelections).length() == 0 && buildDevicesJson(coolingSelections).length() == 0) {
				Toast.makeText(this, R.string.heat_cool_area_empty_cooling_heating_devices, Toast.LENGTH_SHORT).show();
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * While finishing is false, starts a dialog session. If the activity field is set, it marks
	 * finishing and posts CoolAreaOpenSettingTask after 3000 ms. Otherwise it stops the session
	 * and opens ActivityHeatSetting with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	public void finishArea() {

		if (!finishing) {
			SessionManager.INSTANCE.startSessionWithFlag(R.string.finishing, getSupportFragmentManager(), "finishDialog", false);
			if (activity != null) {
				Log.e(ActivityCoolArea.class.toString(), "finishDialogIf");
				finishing = true;
				new Handler().postDelayed(new CoolAreaOpenSettingTask(this),
						3000);
			} else {
				Log.e(ActivityCoolArea.class.toString(), "finishDialogElse");
				SessionManager.INSTANCE.stopSession();
				startActivity(new Intent(this, ActivityHeatSetting.class).setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		}
	}

	public void saveArea() {
		// The waiting dialog is started and the receiver registered before the request, so a later
		// error response can stop and unregister both.
		SessionManager.INSTANCE.startSession(R.string.savingCoolArea, getSupportFragmentManager(), "waitDialog");
		registerReceiver(loadingReceiver, new IntentFilter("loadingFinished"));
		try {
			JSONObject obj = new JSONObject();

			// A new area has no deviceNumber, so no "id" key is sent.
			if (area.deviceNumber != null) {
				obj.put("id", area.deviceNumber);
			}
			JSONObject infoObj = new JSONObject();
			infoObj.put("label", area.label.trim());
			infoObj.put("product type", area.productType);
			infoObj.put("type", area.icon.getLabel());
			obj.put("device info", infoObj);
			obj.put("schedule", area.schedule);
			// An empty secondary schedule is sent as the number 0 instead of a string id.
			if (area.secondarySchedule.length() > 0)
				obj.put("schedule2", area.secondarySchedule);
			else
				obj.put("schedule2", 0);
			JSONObject sensorObj = new JSONObject();
			// The sensor object maps the sensor's name to its state parameter's name.
			sensorObj.put(area.temperatureSensor.sensorName, area.temperatureSensor.sensorState.name);
			obj.put("temperature sensor", sensorObj);

			// "MaxTemp" is sent only for combi sensors, matching where the combi row is shown.
			if (area.temperatureSensor != null
					&& area.temperatureSensor.sensorState.type == DeviceParameter.ParamType.combi) {
				obj.put("MaxTemp", area.maxTemp);
			}

			obj.put("heating devices", buildDevicesJson(heatingSelections));
			obj.put("cooling devices", buildDevicesJson(coolingSelections));

			// The request goes to the devices endpoint on the host stored in area.cloudId, over
			// plain HTTP.
			String url = "http://" + area.cloudId + "/api/devices";

			CloudRequestManager.INSTANCE.sendJsonRequest(Request.Method.POST, obj, url, this, this, null);

		} catch (JSONException e) {
			// A JSON build failure is reported through the normal error path with no response: the
			// session stops, the failed-add toast shows, and the receiver is unregistered.
			onErrorResponse(null);
		}
	}

	/**
	 * Combi sensors edit maxTemp within the default limits; other sensors edit the offset within
	 * the server's offset limits. Both use a step of 0.1.
	 */
	public final void pickTemperature(TextView text) {
		String title = getString(R.string.temp_schedule_pick_temperature);
		double temp;
		double limitMax;
		double limitMin;
		if (area.temperatureSensor.sensorState.type == DeviceParameter.ParamType.combi) {
			temp = area.maxTemp;
			limitMax = ServerLimits.DEFAULT_LIMIT_HIGH;
			limitMin = ServerLimits.DEFAULT_LIMIT_LOW;
		} else {
			temp = area.offset;
			limitMax = ServerLimits.getHeatCoolTemperatureOffsetMax();
			limitMin = ServerLimits.getHeatCoolTemperatureOffsetMin();
		}
		TempPickerDialogFragment dialog = TempPickerDialogFragment.newInstance(ActionKey.temperature, temp, limitMax,
				limitMin, 0.1, title);
		dialog.setListener(new CoolAreaValueListener(this, text));
		dialog.show(getSupportFragmentManager(), "tempPicker");
	}

	/**
	 * Static accessors let the listener classes, which receive this activity, read and replace its
	 * private state; each setter returns the value it stored.
	 */
	public static String getHostAddress() {
		return hostAddress;
	}

	public static void setHostAddress(String address) {
		hostAddress = address;
	}

	public static boolean isFinishingStarted(ActivityCoolArea area) {
		return area.finishing;
	}

	public static int getSelectedIndex(ActivityCoolArea area) {
		return area.selectedIndex;
	}

	public static int setSelectedIndex(ActivityCoolArea area, int selectedIndex) {
		area.selectedIndex = selectedIndex;
		return selectedIndex;
	}

	public static TextView getScheduleText(ActivityCoolArea area) {
		return area.scheduleText;
	}

	public static HeatingSchedule getSchedule(ActivityCoolArea area) {
		return area.schedule;
	}

	public static HeatingSchedule setSchedule(ActivityCoolArea area, HeatingSchedule schedule) {
		area.schedule = schedule;
		return schedule;
	}

	public static HeatingSchedule getSchedule2(ActivityCoolArea area) {
		return area.schedule2;
	}

	public static HeatingSchedule setSchedule2(ActivityCoolArea area, HeatingSchedule schedule2) {
		area.schedule2 = schedule2;
		return schedule2;
	}

	public static TextView getHolidayScheduleText(ActivityCoolArea area) {
		return area.holidayScheduleText;
	}

	public static Activity getActivity(ActivityCoolArea area) {
		return area.activity;
	}

	public static List<Device> getCoolingDevices(ActivityCoolArea area) {
		return area.coolingDevices;
	}

	public static List<Device> setCoolingDevices(ActivityCoolArea area, List<Device> list) {
		area.coolingDevices = list;
		return list;
	}

	public static boolean isWhiteTheme(ActivityCoolArea area) {
		return area.whiteTheme;
	}

	public static List<Device> getHeatingDevices(ActivityCoolArea area) {
		return area.heatingDevices;
	}

	public static List<Device> setHeatingDevices(ActivityCoolArea area, List<Device> list) {
		area.heatingDevices = list;
		return list;
	}

	public static LinkedHashMap<String, DeviceSelection> getHeatingSelections(ActivityCoolArea area) {
		return area.heatingSelections;
	}

	public static LinkedHashMap<String, DeviceSelection> getCoolingSelections(ActivityCoolArea area) {
		return area.coolingSelections;
	}

	public static ExpandableListView getAreaList(ActivityCoolArea area) {
		return area.areaList;
	}

	public static DeviceAdapter getAdapter(ActivityCoolArea area) {
		return area.adapter;
	}

	public static DeviceAdapter setAdapter(ActivityCoolArea area, DeviceAdapter adapter) {
		area.adapter = adapter;
		return adapter;
	}

	public static Device getArea(ActivityCoolArea area) {
		return area.area;
	}

	public static TextView getSensorText(ActivityCoolArea area) {
		return area.sensorText;
	}

	public static View getHeaderView(ActivityCoolArea area) {
		return area.headerView;
	}

	public static void showTemperaturePicker(ActivityCoolArea area, TextView text) {
		area.pickTemperature(text);
	}

	/**
	 * Walks the map in insertion order and keeps only the selected entries. For example, {a:
	 * selected, central true; b: not selected} gives [{"id":"a","central source":true}]. An empty
	 * map, or one with nothing selected, gives an empty array.
	 */
	public static JSONArray buildDevicesJson(LinkedHashMap<String, DeviceSelection> map) throws JSONException {
		JSONArray array = new JSONArray();

		for (String key : map.keySet()) {
			DeviceSelection selection = map.get(key);
			if (selection.selected) {
				JSONObject object = new JSONObject();
				object.put("id", key);
				object.put("central source", selection.centralSource);
				array.put(object);
			}
		}
		return array;
	}

	@Override
	public void handleAction(ActionKey key, Object result) {
	}

	@Override
	public void handleActions(ActionKey key, Object... objects) {
	}
}
