/*
 * Lists the stored IR devices and edits one of them on a two-page screen: child 0 of the view
 * switcher holds the list and child 1 the form. A CursorLoader over DeviceTable fills the list
 * with the rows whose product_type is 'IR', sorted by name. Each row view carries its Device as a
 * tag, so a tap loads that device into the form and a long press asks to delete it. Pickers for
 * the controller, device type and LED report back through handleAction, which writes into the
 * shared device and led fields, and Next validates them before passing both to
 * ActivityIRController.
 */
package cz.dratemex.ihcmarf.activity;

import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.ui.IrDeviceNameWatcher;
import app.ui.DeviceDeleteRunnable;
import app.ui.ServiceAwareActivity;
import app.util.ResourceMapper;
import app.util.Preferences;
import app.callback.ActionHandler;
import app.device.Device;
import app.device.Device2;
import app.database.DeviceTable;
import app.database.DeviceTypeTable;
import app.database.ElanDao;
import app.picker.DialogUtils;
import app.picker.StringPickerFragment;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityIRControllerSettings extends ServiceAwareActivity implements
	LoaderManager.LoaderCallbacks<Cursor>, ActionHandler, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Device shown in the form; onItemClick and the Add button replace it, and handleAction and
	 * both validators read and change it.
	 */
	public Device device;

	public TextView deviceTypeText;

	public ImageView deviceTypeImage;

	public EditText deviceName;

	public TextView elanText;

	public TextView ledText;

	public String[] deviceTypes;

	public ViewSwitcher viewSwitcher;

	public ListView deviceList;

	public IrListAdapter irAdapter;

	/**
	 * Chosen IR LED, kept within 1..3 by loadDevice, resetForm and the LED picker; sent as the
	 * "led" extra on Next.
	 */
	public int led;

	/**
	 * Set from the enableWhite preference in onCreate; it picks the light or dark layout for the
	 * screen and, through isWhiteTheme, for each list row.
	 */
	public boolean whiteTheme = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Application.setOrientationForScreen(this);

		whiteTheme = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));

		setContentView(
				(whiteTheme) ? R.layout.white_activity_ir_controller_settings : R.layout.activity_ir_controller_settings);

		// Labels offered by the device-type picker; the chosen label goes back through
		// Device.DeviceIcon.fromLabel in handleAction.
		deviceTypes = DeviceTypeTable.getAllNames();

		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
		deviceList = (ListView) findViewById(R.id.irList);
		deviceList.setEmptyView(findViewById(R.id.irEmptyView));
		deviceList.setOnItemClickListener(this);
		deviceList.setOnItemLongClickListener(this);
		// The adapter starts with no cursor, so the list stays empty until the loader delivers
		// rows.
		irAdapter = new IrListAdapter(this, null, false);
		deviceList.setAdapter(irAdapter);
		// The count is always zero at this point, so the empty view is shown explicitly until data
		// arrives.
		if (irAdapter.getCount() <= 0) {
			((TextView) findViewById(R.id.irEmptyView)).setVisibility(View.VISIBLE);
		}

		// On a fresh instance the field is still null, so the form starts from a blank Device.
		if (device == null) {
			device = new Device();
		}

		deviceName = (EditText) findViewById(R.id.deviceName);
		deviceName.setText(device.label);
		deviceName.addTextChangedListener(new IrDeviceNameWatcher(this));

		elanText = (TextView) findViewById(R.id.selectElan);
		elanText.setOnClickListener(this);
		if (device.deviceNumber != null) {
			elanText.setTextColor(Color.GRAY);
			elanText.setEnabled(false);
		}
		deviceTypeText = (TextView) findViewById(R.id.deviceType);
		deviceTypeImage = (ImageView) findViewById(R.id.deviceTypeImg);
		findViewById(R.id.deviceIcon).setOnClickListener(this);
		ledText = (TextView) findViewById(R.id.selectIrLed);
		ledText.setOnClickListener(this);

		if (device.cloudId != null) {
			elanText.setText(device.cloudId);
		}

		if (device.icon != null) {
			deviceTypeText.setText(ResourceMapper.getDeviceTypeName(device.icon));
			deviceTypeImage.setImageResource(ResourceMapper.getDeviceIcons(device.icon)[0]);
			deviceTypeImage.setVisibility(View.VISIBLE);
		}

		this.findViewById(R.id.add).setOnClickListener(this);
		this.findViewById(R.id.next).setOnClickListener(this);

		setBackButton(R.string.back);

		if (Application.isTablet()) {
			Application.setChildWidth((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), R.id.mainLayout);
		}

		if (this.e().b(0) != null) {
			this.e().a(0);
		}
		this.e().b(0, null, this);
	}

	@Override
	public void onBackPressed() {
		// Back first returns from the form page to the list and only finishes the activity from
		// the list page.
		if (viewSwitcher.getDisplayedChild() > 0) {
			viewSwitcher.showPrevious();
		} else
			finish();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		// These columns are what the row adapter hands to DeviceTable.fromCursor to build each
		// Device.
		String[] projection = { "name", "type", "server_id", "elan_ip", "product_type", "address", "state", "actions",
				"actionsInfo", "_id", "oldState", "product", "vendor", "description" };
		return new CursorLoader(this, DeviceTable.contentUri, projection, "product_type='IR'", null, "name ASC");
	}

	@Override
	public void a(Loader<Cursor> arg0, Cursor data) {
		irAdapter.b(data);
	}

	@Override
	public void a(Loader<Cursor> arg0) {
		irAdapter.b(null);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		device = (Device) arg1.getTag();
		// The form is cleared before loading so that fields the new device lacks, such as a
		// missing cloudId or icon, do not keep the previous device's values.
		resetForm();
		viewSwitcher.setDisplayedChild(1);
		loadDevice(device);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		// The row's tag was set when the adapter bound it; returning true consumes the long press
		// so it does not also count as a tap.
		Device device = (Device) view.getTag();
		DialogUtils.showConfirmDialog(this, getString(R.string.confirm_delete_device, device.label), null,
				new DeviceDeleteRunnable(this, device));
		return true;
	}

	public final void loadDevice(Device device) {
		this.device = device;
		// actionsInfo is parsed as a JSON object whose values are objects; the first one holding
		// "ir LED" gives the LED, e.g. {"power":{"ir LED":2}} gives led = 2. If none has the key
		// or parsing fails, led keeps its value, which resetForm has set to 1 on the click paths.
		if (this.device.actionsInfo != null && this.device.actionsInfo.length() > 0) {

			// the LED index is taken from the first action that carries one
			try {
				JSONObject json = new JSONObject(this.device.actionsInfo);
				Iterator<String> keys = json.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					if (json.getJSONObject(key).has("ir LED")) {
						led = json.getJSONObject(key).getInt("ir LED");
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		deviceName.setText(this.device.label);

		if (this.device.cloudId != null) {
			elanText.setText(this.device.cloudId);
		}

		if (this.device.icon != null) {
			deviceTypeText.setText(ResourceMapper.getDeviceTypeName(this.device.icon));
			deviceTypeImage.setImageResource(ResourceMapper.getDeviceIcons(this.device.icon)[0]);
			deviceTypeImage.setVisibility(View.VISIBLE);
		}

		// Any value outside 1..3, such as 0 or 4 read from JSON, falls back to LED 1.
		switch (led) {
		case 1:
			ledText.setText("LED 1");
			break;
		case 2:
			ledText.setText("LED 2");
			break;
		case 3:
			ledText.setText("LED 3");
			break;

		default:
			led = 1;
			ledText.setText("LED 1");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Behaves like onBackPressed.
		case R.id.controlBoxLeft:
			if (viewSwitcher.getDisplayedChild() > 0) {
				viewSwitcher.showPrevious();
			} else
				finish();
			break;

		case R.id.add:
			resetForm();
			viewSwitcher.setDisplayedChild(1);
			// Add opens the form on a blank Device, so Next later validates a new entry.
			loadDevice(new Device());
			break;
		case R.id.selectElan:
			// Each IR controller is shown as "ip:port"; the chosen string comes back in
			// handleAction and is stored as device.cloudId.
			List<Device2> devices = ElanDao.getSelectedByElanType("ir");
			final String[] data = new String[devices.size()];
			for (int i = 0; i < devices.size(); i++) {
				data[i] = devices.get(i).ip + ":" + devices.get(i).port;
			}
			StringPickerFragment fragment = StringPickerFragment.newInstance(data, ActionKey.elanList);
			fragment.setCallback(this);
			fragment.a(d(), "picker");
			break;
		case R.id.deviceIcon:
			StringPickerFragment fragmentNew = StringPickerFragment.newInstance(deviceTypes, ActionKey.deviceType);
			fragmentNew.setCallback(this);
			fragmentNew.a(d(), "picker");
			break;

		case R.id.selectIrLed:
			// These labels must match the strings handleAction maps back to 1, 2 and 3.
			String[] leds = new String[] { "LED 1", "LED 2", "LED 3" };
			StringPickerFragment fragmentLed = StringPickerFragment.newInstance(leds, ActionKey.led);
			fragmentLed.setCallback(this);
			fragmentLed.a(d(), "picker");
			break;

		case R.id.next:
			// validateDevice runs only if the name passes, and it also defaults productType to
			// "IR" before the device is sent.
			if (validateName() && validateDevice()) {
				startActivity(new Intent(this, ActivityIRController.class).putExtra("device", device).putExtra("config", true)
						.putExtra("led", led));
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Multi-value picker results are ignored on this screen.
	 */
	@Override
	public void handleActions(ActionKey k, Object... o) {

	}

	@Override
	public void handleAction(ActionKey key, Object object) {
		switch (key) {
		case deviceType:
			device.icon = Device.DeviceIcon.fromLabel((String) object);
			deviceTypeText.setText(ResourceMapper.getDeviceTypeName(device.icon));
			deviceTypeImage.setImageResource(ResourceMapper.getDeviceIcons(device.icon)[0]);
			deviceTypeImage.setVisibility(View.VISIBLE);
			break;

		case led:
			String s = (String) object;
			// A null choice is ignored; a label outside the three cases leaves led unchanged but
			// still shows the text.
			if (s != null) {
				switch (s) {
				case "LED 1":
					led = 1;
					break;
				case "LED 2":
					led = 2;
					break;
				case "LED 3":
					led = 3;
					break;
				}
				ledText.setText(s);
			}
			break;

		case elanList:
			device.cloudId = (String) object;
			elanText.setText(device.cloudId);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		this.e().a(0);
	}

	@Override
	public void onResume() {
		super.onResume();

		Application.setFullscreenUi(getWindow().getDecorView());

		// Clears any row left highlighted from the tap that opened the form.
		deviceList.clearChoices();
		deviceList.requestLayout();

		if (this.e().b(0) == null) {
			this.e().b(0, null, this);
		}
	}

	/**
	 * Turns each loader row into a themed menu row showing the device label.
	 */
	class IrListAdapter extends CursorAdapter {

		public LayoutInflater inflater;

		public IrListAdapter(Context context, Cursor cursor, boolean autoReques) {
			super(context, cursor, autoReques);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void a(View view, Context context, Cursor cursor) {
			Device device = DeviceTable.fromCursor(cursor);
			((TextView) view.findViewById(R.id.itemText)).setText(device.label);
			// The tag is what onItemClick and onItemLongClick read to know which device was
			// picked.
			view.setTag(device);
		}

		@Override
		public View b(Context context, Cursor cursor, ViewGroup parent) {

			// The theme is read from the enclosing activity on every row inflation.
			return inflater.inflate((isWhiteTheme(ActivityIRControllerSettings.this)) ? R.layout.white_item_menu : R.layout.item_menu, parent, false);
		}
	}

	/**
	 * Rejects an empty label, then any device in DeviceTable (not only IR ones) whose label
	 * matches ignoring case and whose deviceNumber differs. Example: editing "TV" while another
	 * device named "tv" has a different number shows nameExist; the same device matching itself
	 * passes.
	 */
	public final boolean validateName() {
		if (TextUtils.isEmpty(this.device.label)) {
			Toast.makeText(this, R.string.deviceErrorNameIr, Toast.LENGTH_SHORT).show();
			return false;
		}

		for (Device device : DeviceTable.getAll(Application.getAppContentResolver())) {
			if (device.label.equalsIgnoreCase(this.device.label) && !device.deviceNumber.equals(this.device.deviceNumber)) {
				Toast.makeText(this, R.string.nameExist, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks label, controller and type in that order and reports only the first one missing.
	 */
	public final boolean validateDevice() {
		if (TextUtils.isEmpty(this.device.label)) {
			Toast.makeText(this, R.string.deviceErrorNameIr, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (this.device.cloudId == null) {
			Toast.makeText(this, R.string.pleaseSelectElan, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (this.device.icon == null) {
			Toast.makeText(this, R.string.deviceErrorTypeIr, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (this.device.productType == null) {
			this.device.productType = "IR";
		}

		return true;
	}

	/**
	 * Clears only the views and led; the device field itself is replaced by the caller through
	 * loadDevice.
	 */
	public final void resetForm() {
		deviceName.setText(null);
		elanText.setText(null);
		deviceTypeText.setText(null);
		deviceTypeImage.setVisibility(View.GONE);
		led = 1;
		ledText.setText("LED 1");
	}

	/**
	 * Lets the inner row adapter read the theme flag when inflating rows.
	 */
	public static boolean isWhiteTheme(ActivityIRControllerSettings activity) {
		return activity.whiteTheme;
	}

	/**
	 * Returns the device currently being edited, the same object handleAction and the validators
	 * change.
	 */
	public static Device getDevice(ActivityIRControllerSettings activity) {
		return activity.device;
	}
}
