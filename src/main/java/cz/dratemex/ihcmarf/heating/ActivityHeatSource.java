/*
 * Lets the user create or edit one heat source: a header form holds the name, RF controller
 * address, temperature device and continuous-regulation percentage, and an expandable list below
 * it shows area checkboxes and source-type checkboxes. Areas come from cursor loader 0, whose
 * query depends on the chosen controller address, so picking a controller restarts the loader and
 * rebuilds the area list. Saving runs validateSource first, then saveSource posts a JSON body to
 * the URL stored under "TEMP_SOURCES" and registers a receiver for the "loadingFinished"
 * broadcast. The form, the adapter and the helper listeners all share state through public fields
 * such as source, device, areaChecks and sourceTypeChecks.
 */
package cz.dratemex.ihcmarf.heating;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.ui.ServiceAwareActivity;
import app.util.CommonUtils;
import app.util.Preferences;
import app.util.ServerLimits;
import app.util.SessionManager;
import app.dialog.AreaClickListener;
import app.dialog.DevicePickListener;
import app.dialog.FinishRunnable;
import app.dialog.GroupExpandListener;
import app.dialog.HeatSourcePickerDialog;
import app.dialog.LoadingFinishedReceiver;
import app.dialog.NameTextWatcher;
import app.dialog.PercentageActionHandler;
import app.dialog.SelectDeviceClickListener;
import app.dialog.SourceTypeClickListener;
import app.callback.ActionHandler;
import app.callback.ActionHandler.ActionKey;
import app.device.Device;
import app.device.Device2;
import app.device.Thermostat;
import app.device.Thermostat.ThermostatMode;
import app.network.CloudRequestManager;
import app.database.DeviceTable;
import app.database.ElanDao;
import app.database.HeatSourceTable;
import app.picker.StringPickerFragment;
import app.picker.TempPickerDialogFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that acts as its own click handler, picker callback, loader callback and Volley
 * listener, so results from each of these land on the same instance and its fields.
 */
public class ActivityHeatSource extends ServiceAwareActivity implements ActionHandler, LoaderManager.LoaderCallbacks<Cursor>, Response.ErrorListener, Response.Listener<JSONObject> {

    public HeatSourceAdapter adapter;
    /**
     * Record being edited. It is read from HeatSourceTable when the intent carries "sourceId", and
     * is a fresh Thermostat otherwise; saveSource sends its fields.
     */
    public Thermostat source;
    public Activity activity;
    public EditText nameInput;
    public TextView elanText;
    public TextView deviceText;
    public TextView percentageText;
    public CheckedTextView continuousCheck;
    public ExpandableListView sourceList;
    /**
     * The adapter receives this same list instance, so loadAreas clears and refills it in place
     * rather than replacing it.
     */
    public List<Device> areaList = new ArrayList<>();
    /**
     * Maps each area's deviceNumber to whether it is checked, in insertion order. The Boolean
     * values are unboxed elsewhere, so every listed area needs an entry, which loadAreas supplies.
     */
    public LinkedHashMap<String, Boolean> areaChecks;
    /**
     * Holds one entry per ThermostatMode. Group 1 children read it by
     * ThermostatMode.values()[childPosition], so the child order follows the enum order.
     */
    public LinkedHashMap<ThermostatMode, Boolean> sourceTypeChecks;
    /**
     * Labels for group 1 children, indexed by the same childPosition as the mode lookup.
     */
    public String[] sourceTypeNames;
    public Device device;
    /**
     * Chosen controller as "ip:port". While it is null, onCreateLoader returns no loader and no
     * areas appear.
     */
    public String elan = null;
    /**
     * Only new sources are checked against the server's maximum source count in validateSource.
     */
    public boolean isNew = true;
    public int pendingValue = -1;
    public boolean hasTemperatureChannels = false;
    public boolean hasHumidityChannels = false;
    /**
     * Set once finishWithDialog schedules its delayed finish, so later calls do nothing.
     */
    public boolean finishing = false;
    public boolean whiteTheme = false;


    /**
     * Registered in saveSource and unregistered in onPause and onErrorResponse. The unregister
     * calls catch exceptions because Android throws when the receiver is not registered.
     */
    public BroadcastReceiver loadingReceiver = new LoadingFinishedReceiver(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.elan:
                // Lists the "rf" controllers as "ip:port" strings. The chosen string comes back
                // through handleAction under ActionKey.elanList.
                List<Device2> elanList = ElanDao.getSelectedByElanType("rf");
                String[] elanArray = new String[elanList.size()];
                for (int i = 0; i < elanList.size(); i++) {
                    elanArray[i] = elanList.get(i).ip + ":" + elanList.get(i).port;
                }
                final StringPickerFragment picker = StringPickerFragment.newInstance(elanArray, ActionKey.elanList);
                picker.setCallback(ActivityHeatSource.this);
                picker.show(getSupportFragmentManager(), "picker");
                break;
            case R.id.continuousRegulation:
                // Toggles by inverting the current check state and stores the result in
                // source.holdEnabled. The percentage field is visible only while the toggle is on.
                source.holdEnabled = !continuousCheck.isChecked();
                continuousCheck.setChecked(source.holdEnabled);
                percentageText.setVisibility(continuousCheck.isChecked() ? View.VISIBLE : View.GONE);
                break;
            case R.id.regulationPercentage:
                showPercentagePicker(percentageText);
                break;
            case R.id.save:
                if (validateSource()) {
                    saveSource();
                }
                break;
            case R.id.controlBoxLeft:
                // Closes the screen without saving.
                finish();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.setOrientationForScreen(this);
        whiteTheme=Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));
        setContentView(whiteTheme ? R.layout.white_activity_heat_source : R.layout.activity_heat_source);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        sourceTypeNames = getResources().getStringArray(R.array.sourceType);
        activity = this;
        sourceList = (ExpandableListView) findViewById(R.id.list);
        View header = layoutInflater.inflate(whiteTheme ? R.layout.white_heat_source_add_header : R.layout.heat_source_add_header, sourceList, false);
        View footer = layoutInflater.inflate(whiteTheme ? R.layout.white_heat_cool_area_add_footer : R.layout.heat_cool_area_add_footer, sourceList, false);
        sourceList.addHeaderView(header);
        sourceList.addFooterView(footer);
        sourceList.setDividerHeight(0);
        sourceList.setOnGroupExpandListener(new GroupExpandListener(this));
        // Must run before the "sourceId" branch below, because it assigns nameInput, elanText,
        // deviceText, continuousCheck and percentageText, which that branch writes to.
        setHeader(header);
        footer.findViewById(R.id.save).setOnClickListener(this);

        // Edit mode copies the stored record into the form. Setting elan here lets the loader
        // query this controller's areas, and the device is looked up by source.temperatureUnit.
        if (getIntent().hasExtra("sourceId")) {
            source = HeatSourceTable.getByServerId(getIntent().getStringExtra("sourceId"));
            isNew = false;
            nameInput.setText(source.name);
            elanText.setText(source.serial);
            elan = source.serial;
            device = DeviceTable.getByServerId(source.temperatureUnit);
            deviceText.setText(device.label);
            continuousCheck.setChecked(source.holdEnabled);
            percentageText.setVisibility(continuousCheck.isChecked() ? View.VISIBLE : View.GONE);
            percentageText.setText(source.pollInterval + "%");
        } else {
            // New mode leaves elan null, so no areas load until a controller is picked.
            source = new Thermostat();
            continuousCheck.setChecked(source.holdEnabled);
            percentageText.setVisibility(continuousCheck.isChecked() ? View.VISIBLE : View.GONE);
            percentageText.setText(source.pollInterval + "%");
        }

        // The maps are created after source is set because initSourceTypeChecks reads source.mode.
        areaChecks = new LinkedHashMap<>();
        sourceTypeChecks = new LinkedHashMap<>();

        initSourceTypeChecks();
        // At this point areaList is still empty, so both channel flags end up false.
        updateChannelFlags();
        adapter = new HeatSourceAdapter(this, areaList);
        sourceList.setAdapter(adapter);
        setBackButton(R.string.back);

        if (Application.isTablet()) {
            ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
            View child = parent.getChildAt(0);
            Application.setChildWidth((ViewGroup) child, R.id.mainLayout);
        }

        // Destroys any existing loader 0 before calling initLoader. Otherwise initLoader would
        // reuse that loader instead of building a new one from the current elan.
        Loader<Cursor> loader = getLoaderManager().getLoader(0);
        if (loader != null) {
            getLoaderManager().destroyLoader(0);
        }

        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Selects devices with a non-null temperatureSensor whose elan_ip equals the chosen address,
     * ordered by name ascending.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (elan != null) {
            return new CursorLoader(this, DeviceTable.contentUri, null, "temperatureSensor NOT NULL AND elan_ip=?", new String[]{elan}, "name ASC");
        } else {
            return null;
        }
    }

    /**
     * Closes the wait dialog, then picks a message. A 401 with a body is parsed for an error code,
     * and only code 2 shows the admin-privileges toast; other codes show nothing. A 401 without a
     * body shows the admin toast. Any other status, or no response at all, shows the add-failed
     * toast. For example, a 500 reply gives the add-failed toast.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        SessionManager.INSTANCE.stopSession();
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            if (response.statusCode == 401) {

                byte[] responseData = response.data;
                if (responseData != null) {
                    String responseText = CommonUtils.bytesToLatin1String(responseData);
                    int pscErrorCode = CloudRequestManager.parseErrorCode(responseText);

                    if (pscErrorCode == 2) {
                        Toast.makeText(this, R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(this, R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.heat_source_failed_add, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.heat_source_failed_add, Toast.LENGTH_SHORT).show();
        }
        try {
            unregisterReceiver(loadingReceiver);
        } catch (Exception error2) {
        }
    }

    /**
     * Closes any session dialog and drops the loading receiver. The IllegalArgumentException is
     * ignored for the case where the receiver was never registered.
     */
    @Override
    public void onPause() {
        super.onPause();
        SessionManager.INSTANCE.stopSession();
        try {
            unregisterReceiver(loadingReceiver);
        } catch (IllegalArgumentException ex) {
        }
    }

    /**
     * Creates loader 0 only if none exists, so a loader from onCreate or handleAction is kept.
     */
    @Override
    public void onResume() {
        super.onResume();
        Application.setFullscreenUi(getWindow().getDecorView());
        Loader<Cursor> loader = getLoaderManager().getLoader(0);
        if (loader == null) {
            getLoaderManager().initLoader(0, null, this);
        }
    }


    /**
     * loadAreas resets every area to unchecked, and the stored presets are re-checked afterwards.
     * Reversing these steps would wipe the presets. Preset ids that are not in the loaded list are
     * still added to the map.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
        loadAreas(arg1);
        if (source.presets != null) {
            for (String roomId : source.presets) {
                areaChecks.put(roomId, true);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {

    }

    /**
     * A successful response body is only logged here.
     */
    @Override
    public void onResponse(JSONObject major) {
        Log.e(ActivityHeatSource.class.toString(), major.toString());
    }

    /**
     * Shows the finishing dialog. When activity is set, which onCreate does, it marks finishing
     * and posts FinishRunnable after 3000 ms. Otherwise it closes the dialog at once and returns
     * to ActivityHeatSetting with FLAG_ACTIVITY_CLEAR_TOP.
     */
    public void finishWithDialog() {
        if (!finishing) {
            SessionManager.INSTANCE.startSessionWithFlag(R.string.finishing, getSupportFragmentManager(), "finishDialog", false);
            if (activity != null) {
                Log.e(ActivityHeatSource.class.toString(), "finishDialogIf");
                finishing = true;
                new Handler().postDelayed(new FinishRunnable(this), 3000);
            } else {
                Log.e(ActivityHeatSource.class.toString(), "finishDialogElse");
                SessionManager.INSTANCE.stopSession();
                startActivity(new Intent(this, ActivityHeatSetting.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
    }


    /**
     * Puts every mode into the map as true only for source.mode. When the mode is heatcool,
     * heating and cooling are also put as true, so the source-type group can show both boxes
     * checked.
     */
    public final void initSourceTypeChecks() {
        for (ThermostatMode a : ThermostatMode.values()) {
            if (source.mode == a) {
                sourceTypeChecks.put(a, true);
            } else {
                sourceTypeChecks.put(a, false);
            }

            // heatcool is shown as both heating and cooling checked
            if (source.mode == a) {
                if (a == ThermostatMode.heatcool) {
                    sourceTypeChecks.put(ThermostatMode.heating, true);
                    sourceTypeChecks.put(ThermostatMode.cooling, true);
                }
            }
        }
    }


    /**
     * Opens the wait dialog and registers the receiver before sending, so a broadcast that arrives
     * while the request is running is caught.
     */
    public void saveSource() {
        SessionManager.INSTANCE.startSession(R.string.addDeviceDialog, getSupportFragmentManager(), "waitDialog");
        registerReceiver(loadingReceiver, new IntentFilter("loadingFinished"));
        try {
            JSONObject majorObject = new JSONObject();
            majorObject.put("label", source.name.trim());
            // Derives the mode from the checkboxes: heating and cooling both checked gives
            // heatcool, heating alone gives heating, and anything else gives cooling. For example,
            // only cooling checked gives cooling. The unboxing relies on initSourceTypeChecks
            // having put both keys.
            if (sourceTypeChecks.get(ThermostatMode.heating) && sourceTypeChecks.get(ThermostatMode.cooling)) {
                source.mode = ThermostatMode.heatcool;
            } else if (sourceTypeChecks.get(ThermostatMode.heating)) {
                source.mode = ThermostatMode.heating;
            } else {
                source.mode = ThermostatMode.cooling;
            }
            majorObject.put("source type", source.mode.getValue());
            majorObject.put("device", device.deviceNumber);
            // The id is sent only when the record already has one, that is when an existing source
            // is being edited.
            if (source.deviceId != null) {
                majorObject.put("id", source.deviceId);
            }
            majorObject.put("linear", source.holdEnabled);
            majorObject.put("percent", source.pollInterval);
            JSONArray areaArray = new JSONArray();
            // Sends only checked area ids that DeviceTable still contains, so preset ids for areas
            // that no longer exist are dropped.
            for (String key : areaChecks.keySet()) {
                if (areaChecks.get(key) && DeviceTable.exists(key)) {
                    areaArray.put(key);
                }
            }
            majorObject.put("areas", areaArray);
            // Posts to the URL kept in preferences under "TEMP_SOURCES", with this activity
            // receiving both the success and the error callback.
            CloudRequestManager.INSTANCE.sendJsonRequest(Request.Method.POST, majorObject, Preferences.INSTANCE.readString("TEMP_SOURCES"), this, this, null);
        } catch (JSONException ex) {
            onErrorResponse(null);
        }
    }

    /**
     * Runs the checks in order and stops at the first failure with its own toast. It requires a
     * chosen device, a non-blank name not used by another stored source (compared trimmed and
     * ignoring case, and skipping the record with the same deviceId), a chosen controller, at
     * least one checked area, at least one checked source type, at least one temperature sensor,
     * and room under the server limit.
     */
    public boolean validateSource() {
        if (device == null) {
            Toast.makeText(this, R.string.heat_source_failed_no_device, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (source.name != null && source.name.trim().length() > 0) {
            if (source.name.length() > 0) {
                for (Thermostat a : HeatSourceTable.getAll()) {
                    if (a.name.equalsIgnoreCase(source.name.trim()) && !a.deviceId.equals(source.deviceId)) {
                        Toast.makeText(this, R.string.nameExist, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        } else {
            Toast.makeText(this, R.string.heat_source_failed_no_name, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (source.serial == null) {
            Toast.makeText(this, R.string.pleaseSelectElan, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Despite its name, checkFailed ends up true when any value is true. For example, areas
        // {a:false, b:true} give true, so this check passes.
        boolean checkFailed = false;
        for (boolean val : areaChecks.values()) {
            checkFailed |= val;
        }

        if (!checkFailed) {
            Toast.makeText(this, R.string.heat_source_failed_no_area, Toast.LENGTH_SHORT).show();
            return false;
        }
        checkFailed = false;
        for (boolean val : sourceTypeChecks.values()) {
            checkFailed |= val;
        }
        if (!checkFailed) {
            Toast.makeText(this, R.string.sourceTypeFail, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (DeviceTable.countTemperatureSensors() == 0) {
            Toast.makeText(this, R.string.add_heat_source_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        // With a limit of 10 and 10 stored sources, a new source is rejected, but editing an
        // existing one still passes because isNew is false.
        if (HeatSourceTable.getAll().size() >= ServerLimits.getSourcesMax() && isNew) {

            Toast.makeText(this, getString(R.string.maxSources, "" + ServerLimits.getSourcesMax()), Toast.LENGTH_SHORT).show();
            return false;

        } else {
            return true;
        }
    }


    /**
     * For a picked controller, the form field, source.serial and elan are updated. Loader 0 is
     * then destroyed and re-created so onCreateLoader builds the query for the new address, since
     * initLoader alone would keep the old loader.
     */
    @Override
    public void handleAction(ActionKey key, Object value) {
        switch (key) {
            case elanList:
                if (value != null) {
                    elanText.setText((String) value);
                    source.serial = (String) value;
                    elan = (String) value;
                    getLoaderManager().destroyLoader(0);
                    getLoaderManager().initLoader(0, null, this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds areaList from the cursor and puts each area unchecked. On an exception the rows
     * read so far are kept, and the cursor is always closed in finally.
     */
    public void loadAreas(Cursor cursor) {
        areaList.clear();
        try {
            while (cursor.moveToNext()) {
                Device a = DeviceTable.fromCursor(cursor);
                areaList.add(a);
                areaChecks.put(a.deviceNumber, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    @Override
    public void handleActions(ActionKey key, Object... value) {

    }


    /**
     * Binds the header views and their listeners. During onCreate device is still null, so
     * deviceText starts empty. The continuous box is reset to unchecked and the percentage field
     * hidden until onCreate applies the source's values.
     */
    public void setHeader(View header) {
        nameInput = (EditText) header.findViewById(R.id.name);
        nameInput.addTextChangedListener(new NameTextWatcher(this));
        elanText = (TextView) header.findViewById(R.id.elan);
        deviceText = (TextView) header.findViewById(R.id.selectDeviceText);
        deviceText.setText(device == null ? null : device.label);
        HeatSourcePickerDialog picker = new HeatSourcePickerDialog();
        picker.setListener(new DevicePickListener(this));
        View selectDevice = header.findViewById(R.id.selectDevice);
        selectDevice.setOnClickListener(new SelectDeviceClickListener(this, picker));
        elanText.setOnClickListener(this);
        continuousCheck = ((CheckedTextView) header.findViewById(R.id.continuousRegulation));
        continuousCheck.setChecked(false);
        continuousCheck.setOnClickListener(this);
        percentageText = ((TextView) header.findViewById(R.id.regulationPercentage));
        percentageText.setOnClickListener(this);
        percentageText.setVisibility(continuousCheck.isChecked() ? View.VISIBLE : View.GONE);
    }


    public Device getDevice() {
        return device;
    }

    /**
     * Recomputes both flags from the checked areas only. An area whose heatingDevices is not the
     * text "[]" sets the temperature flag, and one whose coolingDevices is not "[]" sets the
     * humidity flag. The unboxing needs an areaChecks entry for each area, which loadAreas
     * provides.
     */
    public final void updateChannelFlags() {
        hasTemperatureChannels = false;
        hasHumidityChannels = false;

        if (areaList != null) {
            for (Device a : areaList) {
                if (areaChecks.get(a.deviceNumber)) {
                    if (!a.heatingDevices.equals("[]")) {
                        hasTemperatureChannels = true;
                    }
                    if (!a.coolingDevices.equals("[]")) {
                        hasHumidityChannels = true;
                    }
                }
            }
        }
    }


    /**
     * Opens the number picker starting at source.pollInterval. The chosen value is handled by
     * PercentageActionHandler, which also receives the text view to update.
     */
    public final void showPercentagePicker(TextView text) {
        double val = source.pollInterval;
        String title = getString(R.string.percentageOfRegulation);
        TempPickerDialogFragment fragment = TempPickerDialogFragment.newInstance(ActionKey.temperature, val, 20.0, 5.0, 5.0, title, true);
        fragment.setListener(new PercentageActionHandler(this, text));
        fragment.show(getSupportFragmentManager(), "tempPicker");
    }


    /**
     * Shows two fixed groups, with group 0 listing the loaded areas and group 1 the source types.
     * Checkbox state is read from the activity's maps and changed through the click listeners
     * created for each row.
     */
    public class HeatSourceAdapter extends BaseExpandableListAdapter {
        public Context context;
        public LayoutInflater inflater;
        public List<Device> items;

        public HeatSourceAdapter(Context context, List<Device> items) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public long getGroupId(int position) {
            return position;
        }

        @Override
        public Device getChild(int groupPosition, int childPosition) {
            return items.get(childPosition);
        }

        /**
         * Group 1 always shows two children, so only the first two entries of
         * ThermostatMode.values() and sourceTypeNames appear. Group 0 shows one child per area.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (groupPosition == 1) {
                return 2;
            } else {
                return items.size();
            }
        }

        /**
         * The first child of each group reports as not selectable, and the rest as selectable.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            if (childPosition == 0) {
                return false;
            }
            return true;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(whiteTheme ? R.layout.white_heat_cool_area_group_item : R.layout.heat_cool_area_group_item, parent, false);
            }
            // Group 1 is titled as the source type, and group 0 as the heat/cool areas.
            if (groupPosition == 1) {
                ((TextView) convertView.findViewById(R.id.title)).setText(getString(R.string.sourceType));
            } else {
                ((TextView) convertView.findViewById(R.id.title)).setText(getString(R.string.heat_source_heat_cool_areas));
            }

            // Expanded groups show the side views, and only group 0 shows the upper view.
            // Collapsed groups hide all three and use the collapsed arrow and background.
            if (isExpanded) {
                ((ImageView) convertView.findViewById(R.id.modeArrow)).setImageResource(whiteTheme ? R.drawable.w_nastaveni_sipka_rozbalena : R.drawable.sipka_rozbalena);
                convertView.findViewById(R.id.rLayout).setBackgroundResource(whiteTheme ? R.drawable.pruh_pruhledny : R.drawable.pozadi);
                convertView.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);
                if (groupPosition == 0) {
                    convertView.findViewById(R.id.viewUpper).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);
                }
            } else {

                ((ImageView) convertView.findViewById(R.id.modeArrow)).setImageResource(whiteTheme ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.sipka_zabalena);
                convertView.findViewById(R.id.rLayout).setBackgroundResource(whiteTheme ? R.drawable.pruh_fialovy : R.drawable.pruh_modry_on);
                convertView.findViewById(R.id.viewLeft).setVisibility(View.GONE);
                convertView.findViewById(R.id.viewRight).setVisibility(View.GONE);
                convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(whiteTheme ? R.layout.white_item_room_child : R.layout.item_room_child, parent, false);
            }
            CheckedTextView textView = (CheckedTextView) convertView.findViewById(R.id.deviceTextCheck);
            textView.setCheckMarkDrawable(whiteTheme ? R.drawable.white_cbx_select : R.drawable.cbx_select);

            // In group 1 the row position picks both the label and the mode whose check state is
            // shown. In group 0 it picks the area, and the check state is looked up by that area's
            // deviceNumber.
            if (groupPosition == 1) {
                textView.setText(sourceTypeNames[childPosition]);
                textView.setChecked(sourceTypeChecks.get(ThermostatMode.values()[childPosition]));
                textView.setOnClickListener(new SourceTypeClickListener(this, childPosition));
            } else {
                textView.setText(items.get(childPosition).label);
                textView.setChecked(areaChecks.get(items.get(childPosition).deviceNumber));
                textView.setOnClickListener(new AreaClickListener(this, childPosition));
            }
            convertView.findViewById(R.id.rLayout).setBackgroundResource(whiteTheme ? R.drawable.pruh_pruhledny : R.drawable.pozadi);
            // The last child gets a different background unless it is also the first. For example,
            // with three areas child 2 changes, while a single area keeps the normal background.
            if (childPosition == getChildrenCount(groupPosition) - 1 && childPosition != 0) {
                convertView.findViewById(R.id.rLayout).setBackgroundResource(whiteTheme ? R.drawable.pruh_fialovy : R.drawable.pruh_modry_on);
            }
            return convertView;
        }

    }


}
