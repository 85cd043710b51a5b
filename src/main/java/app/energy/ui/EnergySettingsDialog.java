/*
 * Dialog fragment that sets up how one utility (electricity, cold water, hot water or gas) is
 * metered: which sensors feed it, fixed offsets per tariff T1–T4, and prices. c() reads the
 * utility label from the fragment arguments, and n() builds the dialog through buildDialogView().
 * A ViewSwitcher shows a type list first, which only electricity stays on, and then an expandable
 * list of sensors, offsets and prices whose layout depends on selectedType. Offsets live in
 * offsetT1–offsetT4, while prices and tariff sensor assignments live in Preferences.
 * Sensor-to-tariff links are label arrays on UsageRecord rows in EnergyPriceTable. Sorting and
 * saving run on background threads, and save progress arrives through three broadcast receivers
 * registered in U() and removed in T().
 */
package app.energy.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import app.callback.ActionHandler;
import app.database.EnergyDeviceTable;
import app.database.EnergyPriceTable;
import app.device.UsageRecord;
import app.device.UtilityData;
import app.picker.EnergyDevicePickerFragment;
import app.util.Preferences;
import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.ArrayUtils;

public class EnergySettingsDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener, ActionHandler {

    /**
     * Chooses between the white_* layouts, drawables and WhiteDialogTheme and the default ones; it
     * is read from Preferences in c() before any view is built.
     */
    public boolean whiteTheme = false;
    public UtilityData.UtilityType energyType;
    /**
     * Group names of the expandable list; refreshLists swaps them for the external or rftm arrays
     * depending on selectedType and settingsType.
     */
    public String[] defaultSettings;
    /**
     * Child names of the value groups; getChildView compares them against "T1" to "T4" to pick
     * which offset, price or assigned sensor to show.
     */
    public String[] tariffSettings;
    /**
     * Utility label compared against the literals "Electricity", "Cold Water", "Hot Water" and
     * "Gas"; it must be set before buildDialogView runs, since nearly every branch there
     * dereferences it.
     */
    public String settingsType;
    public View dialogView;
    public TextView rftmSensorText;
    public EditText offsetInput;
    public EditText priceInput;
    /**
     * Filled from EnergyDeviceTable.getRftmValues and replaced by the picker result in
     * handleActions; it may be null, in which case the sort task is not started.
     */
    public UtilityData[] sensors;
    public ViewSwitcher viewSwitcher;
    public EnergyExpandableAdapter offsetAdapter;
    public ExpandableListView offsetList;
    public ListView typeListView;
    /**
     * Rows shown as checkable sensors; a row's enabled flag marks it selected, and selectSensor
     * clears the flag on rows with a different unitName.
     */
    public List<UtilityData> sensorItems = new ArrayList<UtilityData>();
    public EnergyTypeAdapter typeAdapter;
    public String[] typeSettings;
    /**
     * Sensors that handleAction strips from the in-memory tariffs, disables and writes back to
     * EnergyDeviceTable.
     */
    public ArrayList<UtilityData> pendingSensors = new ArrayList<>();
    /**
     * Loaded from EnergyPriceTable in buildDialogView and edited in memory by removeSensorName and
     * saveSettings.
     */
    public List<UsageRecord> tariffs = new ArrayList<>();
    /**
     * Offsets for the four tariffs, shown in the offset group; cold water, hot water and gas use
     * only offsetT1.
     */
    public double offsetT1 = 0;
    public double offsetT2 = 0;
    public double offsetT3 = 0;
    public double offsetT4 = 0;
    public String sensorNames;
    public String lastSensor;
    /**
     * -1 means no type chosen; otherwise a position in the type list. 0 hides one group, 1 matches
     * sensors to the RFTM_ELE_Tn preferences, and 2 shows sensors in group 0 and reads offsets
     * from main devices.
     */
    public int selectedType = -1;

    /**
     * Packs the utility label under "energySettingsType", the key c() looks up;
     * UtilityType.fromLabel there turns it into energyType.
     */
    public static EnergySettingsDialog newInstance(String settingsType) {
        EnergySettingsDialog frag = new EnergySettingsDialog();
        Bundle args = new Bundle();
        args.putString("energySettingsType", settingsType);
        frag.m(args);
        return frag;
    }

    public List<UsageRecord> tariffList;

    /**
     * Each receiver gets this dialog; all three are registered in U() and unregistered in T() as a
     * set.
     */
    public BroadcastReceiver saveStartReceiver = new SavingStartReceiver(this), saveErrorReceiver = new SaveDataErrorReceiver(this), saveEndReceiver = new SaveDataSuccessReceiver(this);

    /**
     * Starts SortValuesTask on a new thread, so this returns at once and any list change it makes
     * happens later; buildDialogView and refreshLists(true) call it.
     */
    public final void showOnlyValueAndSortUnusedAndUsedRftm() {
        Log.e("showOnlyValue", "START - showOnlyValueAndSortUnusedAndUsedRftm");

        new Thread(new SortValuesTask(this)).start();
    }

    /**
     * Scans every item, so when several are enabled the last one wins; it returns that item's
     * startDate, or null when none is enabled or the list is empty.
     */
    public final String findSelectedSensorName() {
        String name = null;
        for (int i = 0; i < sensorItems.size(); i++) {
            if (sensorItems.get(i).enabled) {
                name = sensorItems.get(i).startDate;
            }
        }
        return name;
    }

    /**
     * Read and written only through getSelectedIndex and setSelectedIndex.
     */
    public int selectedIndex = -1;

    /**
     * Copies the offset field into offsetT1 and the price field into a per-utility preference for
     * water and gas, then saves.
     */
    public void savePrices() {
        // Stored as the price whenever the price text is not numeric.
        Float defaultValue = 0.0f;

        // The three blocks differ only in the preference key; "Electricity" matches none of them
        // and goes straight to saveSettings with the offsets and prices left as they are.
        if (settingsType.equals("Cold Water")) {
            // Text that NumberUtils.isCreatable rejects, including an empty field, resets offsetT1
            // to 0; for example "" gives 0 and "2.5" gives 2.5.
            if (NumberUtils.isCreatable(offsetInput.getText().toString())) {
                offsetT1 = Float.parseFloat(offsetInput.getText().toString());
            } else {
                offsetT1 = 0;
            }

            // priceInput is hidden (GONE) in buildDialogView, but its text, prefilled from the
            // same key, is still read and written back here.
            if (NumberUtils.isCreatable(priceInput.getText().toString())) {
                Preferences.INSTANCE.writeFloat("pricecoldWater", Float.parseFloat(priceInput.getText().toString()));
            } else {
                Preferences.INSTANCE.writeFloat("pricecoldWater", defaultValue);
            }
        }
        if (settingsType.equals("Hot Water")) {
            if (NumberUtils.isCreatable(offsetInput.getText().toString())) {
                offsetT1 = Float.parseFloat(offsetInput.getText().toString());
            } else {
                offsetT1 = 0;
            }

            if (NumberUtils.isCreatable(priceInput.getText().toString())) {
                Preferences.INSTANCE.writeFloat("pricehotWater", Float.parseFloat(priceInput.getText().toString()));
            } else {
                Preferences.INSTANCE.writeFloat("pricehotWater", defaultValue);
            }
        }
        if (settingsType.equals("Gas")) {
            if (NumberUtils.isCreatable(offsetInput.getText().toString())) {
                offsetT1 = Float.parseFloat(offsetInput.getText().toString());
            } else {
                offsetT1 = 0;
            }

            if (NumberUtils.isCreatable(priceInput.getText().toString())) {
                Preferences.INSTANCE.writeFloat("priceGas", Float.parseFloat(priceInput.getText().toString()));
            } else {
                Preferences.INSTANCE.writeFloat("priceGas", defaultValue);
            }
        }
        // offsetT1 and the price preference are already updated when saveSettings starts its
        // thread.
        saveSettings();
    }

    @Override
    public void onClick(View v) {

        // Every clickable view in the dialog routes here by id; ids not listed fall through
        // without effect.
        switch (v.getId()) {

            // selectedType is always cleared first. On the second page for electricity the
            // switcher goes back and the stored type is restored; in every other case the dialog
            // is cancelled.
            case R.id.controlBoxLeft:
                if (selectedType != -1) {
                    selectedType = -1;
                }
                if (viewSwitcher.getDisplayedChild() > 0 && settingsType.equals("Electricity")) {
                    viewSwitcher.showPrevious();
                    // Re-reads SELECTED_ELE_TYPE so the type list shows the stored choice rather
                    // than the -1 just set.
                    selectedType = Preferences.INSTANCE.readInteger("SELECTED_ELE_TYPE");

                    // With stored type 1 the four tariff sensor assignments are emptied, so group
                    // 0 rows show the "select" text and resolveTariffType and loadSensorOffsets
                    // find no match until new names are stored.
                    if (selectedType == 1) {
                        Preferences.INSTANCE.writeString("RFTM_ELE_T1", "");
                        Preferences.INSTANCE.writeString("RFTM_ELE_T2", "");
                        Preferences.INSTANCE.writeString("RFTM_ELE_T3", "");
                        Preferences.INSTANCE.writeString("RFTM_ELE_T4", "");
                    }

                } else cancelDialog();
                break;
            case R.id.rftmSensor:
                // The picker gets the current sensors array and utility type; its result comes
                // back through handleActions with the energySensorPicker key.
                EnergyDevicePickerFragment pickerFragment = EnergyDevicePickerFragment.newInstance(sensors, UtilityData.UtilityType.fromLabel(settingsType));
                pickerFragment.setCallback(this);
                pickerFragment.a(n(), "sensorPicker");
                break;
            case R.id.save:

                savePrices();

                break;
            case R.id.next:
                // The second page can be reached only with a type chosen; refreshLists(true)
                // rebuilds the adapters for that type and starts the sort task again.
                if (selectedType != -1) {
                    viewSwitcher.showNext();
                    refreshLists(true);

                } else {
                    Toast.makeText(h(), a(R.string.energySelectType), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The null check lets this be called when no dialog exists.
     */
    public final void cancelDialog() {
        if (ka() != null)
            ka().cancel();
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
        settingsType = m().getString("energySettingsType");
        energyType = UtilityData.UtilityType.fromLabel(settingsType);
    }

    @Override
    public void U() {
        super.U();
        h().registerReceiver(saveStartReceiver, new IntentFilter(h().getPackageName() + "save_offset_start"));
        h().registerReceiver(saveEndReceiver, new IntentFilter(h().getPackageName() + "save_offset_end"));
        h().registerReceiver(saveErrorReceiver, new IntentFilter(h().getPackageName() + "save_offset_error"));
    }

    @Override
    public void T() {
        super.T();
        try {
            if (h() != null) {
                h().unregisterReceiver(saveStartReceiver);
                h().unregisterReceiver(saveEndReceiver);
                h().unregisterReceiver(saveErrorReceiver);
            }

        } catch (Exception e) {
            // ignored, the receivers may not be registered
        }
    }

    /**
     * Shows the wait session, adds a default electricity price row to the in-memory tariffs when
     * none is stored, then runs ApplySelectedTypeTask on a new thread.
     */
    public final void saveSettings() {
        SessionManager.INSTANCE.startSessionWithFlag(R.string.savingDialog, t(), "wait", true);

        if (settingsType.equals("Electricity")) {
            if (EnergyPriceTable.getAllByType(UtilityData.UtilityType.electricity).size() == 0) {
                // The default row has energy 0 and large positive cost, peakEnergy, offPeakEnergy
                // and peakCost, so removeSensorName filters its day, month, year and hour label
                // arrays instead of resetting them to empty.
                UsageRecord tariff = new UsageRecord();
                tariff.utilityType = UtilityData.UtilityType.electricity;
                tariff.startTime = 0;
                tariff.endTime = 0;

                tariff.energy = 0;
                tariff.cost = 2.147483647E9;

                tariff.peakEnergy = 2.147483647E9;
                tariff.offPeakEnergy = 2.147483647E9;

                tariff.peakCost = 2.147483647E9;

                tariff.average = 0;

                tariffs.add(tariff);
            }
        }

        new Thread(new ApplySelectedTypeTask(this)).start();
    }


    /**
     * Inflates the themed layout, wires both lists and the input fields, fills them for the
     * current utility, and picks the starting page of the switcher.
     */
    public final View buildDialogView() {
        dialogView = LayoutInflater.from(h()).inflate(whiteTheme ? R.layout.white_frag_energy_settings_dialog : R.layout.frag_energy_settings_dialog, null, false);

        viewSwitcher = (ViewSwitcher) dialogView.findViewById(R.id.viewSwitcher);

        // All three string arrays are reread here and again in refreshLists, so each adapter
        // always gets current resource arrays.
        defaultSettings = z().getStringArray(R.array.energy_default_settings);
        tariffSettings = z().getStringArray(R.array.energy_tarif_settings);
        typeSettings = z().getStringArray(R.array.energy_type_settings);
        typeListView = (ListView) dialogView.findViewById(R.id.typeList);

        typeAdapter = new EnergyTypeAdapter(h());
        typeListView.setAdapter(typeAdapter);

        // Replaces tariffs with all stored price rows, discarding any in-memory list from earlier.
        tariffs = EnergyPriceTable.getAllEnergyPrices();

        offsetList = (ExpandableListView) dialogView.findViewById(R.id.sensorOffsetPriceSettings);
        offsetList.setChildDivider(z().getDrawable(android.R.color.black));
        offsetList.setDividerHeight(0);
        offsetList.setOnGroupExpandListener(new ExclusiveGroupExpandListener(this));
        offsetAdapter = new EnergyExpandableAdapter(h(), defaultSettings, tariffSettings);

        offsetList.setAdapter(offsetAdapter);

        rftmSensorText = (TextView) dialogView.findViewById(R.id.rftmSensor);
        offsetInput = (EditText) dialogView.findViewById(R.id.energyOffset);
        priceInput = (EditText) dialogView.findViewById(R.id.energyPrice);
        // The setInputType calls below replace this raw input type with a decimal numeric one.
        offsetInput.setRawInputType(Configuration.KEYBOARD_12KEY);
        priceInput.setRawInputType(Configuration.KEYBOARD_12KEY);

        // skryti ceny
        priceInput.setVisibility(View.GONE);
        offsetInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);


        // For electricity all three controls are hidden; only the hidden price field is filled,
        // from priceEle.
        if (settingsType.equals("Electricity")) {
            rftmSensorText.setVisibility(View.GONE);
            offsetInput.setVisibility(View.GONE);
            priceInput.setVisibility(View.GONE);
            priceInput.setText(String.valueOf(Preferences.INSTANCE.readFloat("priceEle")));
        } else {
            rftmSensorText.setVisibility(View.GONE);
            // A price of 0 or below is shown as an empty field rather than "0.0".
            if (settingsType.equals("Cold Water")) {
                offsetInput.setText(String.valueOf(offsetT1));

                priceInput.setText(String.valueOf(Preferences.INSTANCE.readFloat("pricecoldWater")));
                if (!(Preferences.INSTANCE.readFloat("pricecoldWater") > 0.0f)) {
                    priceInput.setText("");

                }
            }
            if (settingsType.equals("Hot Water")) {
                offsetInput.setText(String.valueOf(offsetT1));

                priceInput.setText(String.valueOf(Preferences.INSTANCE.readFloat("pricehotWater")));
                if (!(Preferences.INSTANCE.readFloat("pricehotWater") > 0.0f)) {
                    priceInput.setText("");

                }
            }
            if (settingsType.equals("Gas")) {
                offsetInput.setText(String.valueOf(offsetT1));

                priceInput.setText(String.valueOf(Preferences.INSTANCE.readFloat("priceGas")));
                if (!(Preferences.INSTANCE.readFloat("priceGas") > 0.0f)) {
                    priceInput.setText("");

                }
            }


            // The offset is shown only when positive; for example 0.0 gives an empty field and 1.5
            // gives "1.5".
            if (offsetT1 > 0) {
                offsetInput.setText(String.valueOf(offsetT1));
            } else {
                offsetInput.setText("");

            }

        }
        // Restores the electricity type so the type list opens with the stored choice checked.
        if (settingsType.equals("Electricity")) {

            selectedType = Preferences.INSTANCE.readInteger("SELECTED_ELE_TYPE");
        }


        // A null result skips the sort task; the picker later supplies sensors through
        // handleActions.
        sensors = EnergyDeviceTable.getRftmValues();

        if (sensors != null) {
            showOnlyValueAndSortUnusedAndUsedRftm();

        }


        rftmSensorText.setOnClickListener(EnergySettingsDialog.this);
        dialogView.findViewById(R.id.save).setOnClickListener(this);
        dialogView.findViewById(R.id.next).setOnClickListener(this);

        // Electricity stays on the type list; other utilities jump to the value page and rebuild
        // adapters with refreshLists(false), so no second sort task starts.
        if (settingsType.equals("Electricity")) {

        } else {
            viewSwitcher.showNext();
            refreshLists(false);
        }
        bindControlBox(dialogView, R.string.back);
        // On tablets the width of the switcher's children is adjusted by
        // Application.setChildWidth.
        if (Application.isTablet()) {
            Application.setChildWidth(dialogView, R.id.viewSwitcher);
        }
        return dialogView;

    }

    public List<UtilityData> sensorList;

    /**
     * Picks the group names for the current type, recreates both adapters, and optionally restarts
     * the sort task.
     */
    public final void refreshLists(boolean refreshValues) {
        defaultSettings = z().getStringArray(R.array.energy_default_settings);
        // Type 2 uses the external array. Other non-electricity cases use the rftm array, and
        // electricity with type -1, 0 or 1 keeps the default array.
        if (selectedType == 2) {
            // pokud je externi Elan
            defaultSettings = z().getStringArray(R.array.energy_external_settings);
        } else {
            if (!settingsType.equals("Electricity")) {
                defaultSettings = z().getStringArray(R.array.energy_rftm_settings);
            }
        }

        // Recreating and reattaching the adapters makes both lists lay out again with the new
        // group names and the current selectedType.
        typeAdapter = new EnergyTypeAdapter(h());
        typeListView.setAdapter(typeAdapter);
        offsetAdapter = new EnergyExpandableAdapter(h(), defaultSettings, tariffSettings);
        offsetList.setAdapter(offsetAdapter);

        if (refreshValues) {
            showOnlyValueAndSortUnusedAndUsedRftm();
        }

    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(h(), whiteTheme ? R.style.WhiteDialogTheme : R.style.DialogTheme);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnDismissListener(this);
        dialog.setContentView(buildDialogView());

        return dialog;
    }

    /**
     * Rows of the type choice list, each a text with a checkbox that mirrors selectedType.
     */
    class EnergyTypeAdapter extends BaseAdapter {

        public final EnergySettingsDialog dialog = EnergySettingsDialog.this;
        public LayoutInflater inflater;

        public EnergyTypeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            // Electricity offers three types and other utilities two.
            if (settingsType.equals("Electricity"))
                return 3;
            else return 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(whiteTheme ? R.layout.white_item_elan : R.layout.item_elan, parent, false);
            }

            TextView elanText = (TextView) convertView.findViewById(R.id.elan_text);
            CheckBox elanCbx = (CheckBox) convertView.findViewById(R.id.elan_cbx);
            // Only the row whose position equals selectedType is checked; -1 checks none.
            elanCbx.setChecked(selectedType == position);

            // Other utilities shift by one; for example position 0 shows typeSettings[1], so
            // typeSettings[0] appears only for electricity.
            if (settingsType.equals("Electricity"))
                elanText.setText(typeSettings[position]);
            else elanText.setText(typeSettings[position + 1]);


            // Both the text and the whole row get listeners holding the checkbox and position, so
            // a tap on either can change the choice.
            elanText.setOnClickListener(new ItemCheckListener(this, elanCbx, position));
            convertView.findViewById(R.id.container).setOnClickListener(new ItemCheckListenerAlt(this, elanCbx, position));
            return convertView;
        }
    }


    /**
     * Groups come from groupNames and children from childNames or sensorItems; the visible layout
     * depends on selectedType and settingsType.
     */
    class EnergyExpandableAdapter extends BaseExpandableListAdapter {

        public final EnergySettingsDialog dialog = EnergySettingsDialog.this;
        public Context context;
        public LayoutInflater inflater;
        public String[] groupNames;
        public String[] childNames;


        public EnergyExpandableAdapter(Context context, String[] groupNames, String[] childNames) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.groupNames = groupNames;
            this.childNames = childNames;
        }

        public static String[] getChildNames(EnergyExpandableAdapter adapter) {
            return adapter.childNames;
        }


        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // with type 0 the first group is skipped
            int groupTemp;

            // Example: with type 0, groupPosition 0 gives groupTemp 1, so the first visible group
            // shows offsets.
            if (selectedType == 0) {
                groupTemp = groupPosition + 1;
            } else {
                groupTemp = groupPosition;
            }

            // && binds tighter than ||, so sensor rows appear for group 0 under type 2, or
            // whenever there is only one group.
            if (groupPosition == 0 && selectedType == 2 || groupNames.length == 1) {
                convertView = inflater.inflate(whiteTheme ? R.layout.white_item_room_child : R.layout.item_room_child, parent, false);
                CheckedTextView deviceTextCheck = (CheckedTextView) convertView.findViewById(R.id.deviceTextCheck);

                deviceTextCheck.setChecked(false);

                // Sensor rows come from sensorItems for non-electricity with no type, or for any
                // type above 0; otherwise childNames are shown with a plain toggle listener.
                if (!settingsType.equals("Electricity") && selectedType == -1 || selectedType > 0) {

                    UtilityData sensor = sensorItems.get(childPosition);

                    String unitName = sensor.unitName;

                    // tady filtruje nazev eleru
                    if (unitName.startsWith("T1"))
                        unitName = unitName.substring(3);

                    deviceTextCheck.setText(unitName);


                    // The check mirrors the sensor's enabled flag, and the listener gets the
                    // sensor itself.
                    deviceTextCheck.setChecked(sensor.enabled);

                    deviceTextCheck.setOnClickListener(new SensorRowClickListener(this, deviceTextCheck, sensor));

                } else {
                    deviceTextCheck.setText(childNames[childPosition]);

                    deviceTextCheck.setOnClickListener(new CheckToggleListener(this, deviceTextCheck));

                }
            } else {
                convertView = inflater.inflate(whiteTheme ? R.layout.white_item_text_child : R.layout.item_text_child, parent, false);
                TextView leftText = (TextView) convertView.findViewById(R.id.leftText);
                TextView deviceText = (TextView) convertView.findViewById(R.id.deviceText);


                leftText.setVisibility(View.VISIBLE);
                leftText.setText(childNames[childPosition]);
                deviceText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

                // pevny offset
                if (groupTemp == 1) {

                    switch (childNames[childPosition]) {
                        case "T1":
                            deviceText.setText(String.valueOf(offsetT1));
                            break;
                        case "T2":
                            deviceText.setText(String.valueOf(offsetT2));

                            break;
                        case "T3":
                            deviceText.setText(String.valueOf(offsetT3));

                            break;
                        case "T4":
                            deviceText.setText(String.valueOf(offsetT4));

                            break;
                    }

                    if (TextUtils.isEmpty(deviceText.getText().toString())) {
                        deviceText.setText("0");
                    }

                } else if (groupTemp == 2) {
                    switch (childNames[childPosition]) {
                        case "T1":
                            deviceText.setText(String.valueOf(Preferences.INSTANCE.readFloat("PRICE_ELE_T1")));

                            break;
                        case "T2":
                            deviceText.setText(String.valueOf(Preferences.INSTANCE.readFloat("PRICE_ELE_T2")));

                            break;
                        case "T3":
                            deviceText.setText(String.valueOf(Preferences.INSTANCE.readFloat("PRICE_ELE_T3")));


                            break;
                        case "T4":
                            deviceText.setText(String.valueOf(Preferences.INSTANCE.readFloat("PRICE_ELE_T4")));


                            break;

                    }
                    if (TextUtils.isEmpty(deviceText.getText().toString())) {
                        deviceText.setText("0,0");
                    }

                    deviceText.setText(deviceText.getText().toString() + " " + Preferences.INSTANCE.readString("currency"));

                } else if (groupTemp == 0) {
                    switch (childNames[childPosition]) {
                        case "T1":
                            deviceText.setText(Preferences.INSTANCE.readString("RFTM_ELE_T1"));


                            break;
                        case "T2":
                            deviceText.setText(Preferences.INSTANCE.readString("RFTM_ELE_T2"));


                            break;
                        case "T3":
                            deviceText.setText(Preferences.INSTANCE.readString("RFTM_ELE_T3"));

                            break;
                        case "T4":
                            deviceText.setText(Preferences.INSTANCE.readString("RFTM_ELE_T4"));


                            break;
                    }
                    if (TextUtils.isEmpty(deviceText.getText().toString())) {
                        deviceText.setText(EnergySettingsDialog.this.a(R.string.select).toLowerCase());
                    }

                } else {
                    // Any group index other than 0, 1 or 2 shows this fixed text.
                    deviceText.setText("hodnota");
                }

                // vzdy bude okenko kliknutelne
                deviceText.setOnClickListener(new EnergyRowClickListener(this, groupTemp, childPosition, deviceText));


            }

            // Every child first gets the plain background; the last child of a group, for example
            // childPosition 3 of 4, gets the bar background instead.
            convertView.findViewById(R.id.rLayout).setBackgroundResource(whiteTheme ? R.drawable.pruh_pruhledny : R.drawable.pozadi);
            if (childPosition == getChildrenCount(groupPosition) - 1) {
                convertView.findViewById(R.id.rLayout).setBackgroundResource(whiteTheme ? R.drawable.pruh_fialovy : R.drawable.pruh_modry_on);
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (groupPosition == 0 && selectedType == 2) {
                return sensorItems.size();
            } else if (!(settingsType.equals("Electricity")) && selectedType == -1) {
                return sensorItems.size();
            }
            return childNames.length;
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
        public Object getGroup(int groupPosition) {
            return groupNames[groupPosition];
        }


        /**
         * Type 0 hides one group; for example three group names give two groups.
         */
        @Override
        public int getGroupCount() {
            if (selectedType == 0) {
                return groupNames.length - 1;
            } else return groupNames.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }


        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(whiteTheme ? R.layout.white_item_room_group : R.layout.item_room_group, parent, false);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.roomItemText);
            // Under type 0, with three names, position 0 shows groupNames[1] and position 1 fails
            // 2 < 2 and shows groupNames[2]; both equal groupNames[position + 1].
            if (selectedType == 0) {
                if (groupPosition + 1 < getGroupCount()) {
                    tv.setText(groupNames[groupPosition + 1]);
                } else {
                    tv.setText(groupNames[groupNames.length - 1]);
                }
            } else {
                tv.setText(groupNames[groupPosition]);
            }

            // Expanded groups get the open arrow, the plain background and side lines, with a top
            // line only on the first group; collapsed groups hide all three lines.
            if (isExpanded) {

                ImageView indicatorImg = (ImageView) convertView.findViewById(R.id.roomGroupIndicator);
                indicatorImg.setImageResource(whiteTheme ? R.drawable.w_nastaveni_sipka_rozbalena : R.drawable.sipka_rozbalena);
                convertView.findViewById(R.id.rLayout).setBackgroundResource(whiteTheme ? R.drawable.pruh_pruhledny : R.drawable.pozadi);

                convertView.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);

                if (groupPosition == 0) {
                    convertView.findViewById(R.id.viewUpper).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);

                }

            } else {
                ImageView indicatorImg = (ImageView) convertView.findViewById(R.id.roomGroupIndicator);
                indicatorImg.setImageResource(whiteTheme ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.sipka_zabalena);

                convertView.findViewById(R.id.rLayout).setBackgroundResource(whiteTheme ? R.drawable.pruh_fialovy : R.drawable.pruh_modry_on);

                convertView.findViewById(R.id.viewLeft).setVisibility(View.GONE);
                convertView.findViewById(R.id.viewRight).setVisibility(View.GONE);
                convertView.findViewById(R.id.viewUpper).setVisibility(View.GONE);

            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }

    /**
     * Maps an electricity sensor to tariff type T1 to T4; other utility types are returned
     * unchanged.
     */
    public final UtilityData.UtilityType resolveTariffType(UtilityData s) {
        UtilityData.UtilityType type = s.type;
        if (type == UtilityData.UtilityType.electricity) {

            // Later matches win, so a name stored under both RFTM_ELE_T2 and RFTM_ELE_T4 gives T4.
            if (selectedType == 1) {


                if (s.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T1"))) {
                    type = UtilityData.UtilityType.T1;
                }
                if (s.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T2"))) {
                    type = UtilityData.UtilityType.T2;
                }
                if (s.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T3"))) {
                    type = UtilityData.UtilityType.T3;
                }
                if (s.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T4"))) {
                    type = UtilityData.UtilityType.T4;
                }


            } else {


                // Outside type 1 the name prefix decides; for example "T3_x" gives T3, and a name
                // with no tariff prefix stays electricity.
                if (s.unitName.startsWith("T1")) {
                    type = UtilityData.UtilityType.T1;
                }
                if (s.unitName.startsWith("T2")) {
                    type = UtilityData.UtilityType.T2;
                }
                if (s.unitName.startsWith("T3")) {
                    type = UtilityData.UtilityType.T3;
                }
                if (s.unitName.startsWith("T4")) {
                    type = UtilityData.UtilityType.T4;
                }
            }
        }
        return type;
    }

    /**
     * Clears enabled on items whose unitName differs from s; s's own flag and items sharing its
     * name stay as they are. Offsets are then reloaded for s.
     */
    public final void selectSensor(UtilityData s) {


        for (UtilityData sensorItem : sensorItems) {
            if (!sensorItem.unitName.equals(s.unitName)) {
                sensorItem.enabled = false;
            }
        }

        loadSensorOffsets(s);
    }

    /**
     * Resets all four offsets, then fills them from sensorItems (type 1), from main devices and s
     * (type 2), or from s alone for other utilities.
     */
    public final void loadSensorOffsets(UtilityData s) {
        // The reset makes every tariff without a matching sensor show 0.
        offsetT1 = 0;
        offsetT2 = 0;
        offsetT3 = 0;
        offsetT4 = 0;

        if (energyType == UtilityData.UtilityType.electricity) {
            // Fetched for every electricity call, before the type branches.
            final UtilityData[] mainRftmSet = EnergyDeviceTable.getMainDevices();

            // Offsets come from enabled items whose unitName is one of the names stored in
            // RFTM_ELE_T1 to RFTM_ELE_T4.
            if (selectedType == 1) {
                if (sensorItems != null) {
                    for (UtilityData sensorItem : sensorItems) {
                        if (sensorItem.enabled) {

                            if (sensorItem.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T1")))
                                offsetT1 = sensorItem.offset;
                            if (sensorItem.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T2")))
                                offsetT2 = sensorItem.offset;
                            if (sensorItem.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T3")))
                                offsetT3 = sensorItem.offset;
                            if (sensorItem.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T4")))
                                offsetT4 = sensorItem.offset;
                        }
                    }
                }


            }

            if (selectedType == 2) {


                if (s == null) {
                    return;
                }
                // Strips "T1" plus one character in the same way getChildView strips display
                // names, so "T1_abc" searches for "abc".
                String nameToFind = s.unitName;
                if (nameToFind.startsWith("T1")) {
                    nameToFind = nameToFind.substring(3);
                }

                if (s.enabled) {

                    if (mainRftmSet != null) {
                        for (UtilityData m : mainRftmSet) {
                            // najit zda existuje takove zarizeni jako je vybrane
                            if (m.unitName.contains(nameToFind) && !m.unitName.contains("OFFSET")) {
                                // Each matching main device is flagged enabled and typed
                                // electricity, and its offset fills the slot named by the T tag in
                                // its name; these objects are changed in memory only here.
                                m.enabled = true;
                                m.type = UtilityData.UtilityType.electricity;

                                if (m.unitName.contains("T1"))
                                    offsetT1 = m.offset;
                                if (m.unitName.contains("T2"))
                                    offsetT2 = m.offset;
                                if (m.unitName.contains("T3"))
                                    offsetT3 = m.offset;
                                if (m.unitName.contains("T4"))
                                    offsetT4 = m.offset;
                            }
                        }
                    }

                    // s's own offset is applied last and overrides a main device value for the
                    // same tag.
                    if (s.unitName.contains("T1"))
                        offsetT1 = s.offset;
                    if (s.unitName.contains("T2"))
                        offsetT2 = s.offset;
                    if (s.unitName.contains("T3"))
                        offsetT3 = s.offset;
                    if (s.unitName.contains("T4"))
                        offsetT4 = s.offset;

                }

            }
        } else {
            // offsetT1 stays 0 when s is null, and the field shows only a positive offset.
            if (s != null)
                offsetT1 = s.offset;
            if (offsetT1 > 0) {
                offsetInput.setText(String.valueOf(offsetT1));
            } else {
                offsetInput.setText("");

            }
        }


    }

    /**
     * Rewrites each stored price row without labels equal to s.startDate, compared ignoring case.
     */
    public final void removeSensorFromTariffs(UtilityData s, boolean withChildren) {
        for (UsageRecord tariff : EnergyPriceTable.getAllEnergyPrices()) {
            List<String> labelList = new ArrayList<>();

            for (int i = 0; i < tariff.labels.length; i++) {
                if (!s.startDate.equalsIgnoreCase(tariff.labels[i])) {
                    labelList.add(tariff.labels[i]);
                }
            }
            if (withChildren) {

                // For example, unitName "T1_abc" gives "_abc"; labels whose device name contains
                // it are also dropped.
                String deviceName = s.unitName.replace("T1", "");

                List<String> nList = new ArrayList<>();
                for (String lab : labelList) {
                    UtilityData snimac = EnergyDeviceTable.getByUniqueIdWithValues(lab, true, false);
                    // Only labels whose device is found and does not match are kept, so labels
                    // with no device are dropped as well.
                    if (snimac != null && !snimac.unitName.contains(deviceName)) {
                        nList.add(lab);
                    }
                }

                labelList = nList;


            }

            // A row is rewritten and saved only when its label count changed.
            if (labelList.size() != tariff.labels.length) {
                tariff.labels = new String[labelList.size()];
                for (int i = 0; i < tariff.labels.length; i++) {
                    tariff.labels[i] = labelList.get(i);
                }
                EnergyPriceTable.saveEnergyPrice(tariff);
            }

        }

    }

    /**
     * Puts s's label, and optionally its sibling tariff labels, at the front of the price row for
     * s's resolved type, keeping the tail of that row's existing labels.
     */
    public final void addSensorToTariff(UtilityData s, boolean withChilds) {
        List<String> labels = new ArrayList<>();

        labels.add(s.startDate);


        if (withChilds) {

            String deviceName = s.unitName.replace("T1", "");

            // Looks up one device per entry of EnergyConstants.TARIFFS from index 1, named by that
            // entry followed by deviceName, and appends the labels it finds.
            for (int i = 1; i < EnergyConstants.TARIFFS.length; i++) {
                UtilityData el = EnergyDeviceTable.getByName(EnergyConstants.TARIFFS[i] + deviceName, true, false);
                if (el != null)
                    labels.add(el.startDate);
            }

        }

        UsageRecord tariff = EnergyPriceTable.getFirstByType(resolveTariffType(s));

        if (tariff != null) {
            // idx counts the leading labels replaced. Example: labels [a,b,c,d,e] whose first
            // device starts with "T1_" keep only [e]; otherwise they keep [b,c,d,e].
            int idx = 1;
            if (tariff.labels.length > 0) {
                UtilityData el = EnergyDeviceTable.getByUniqueIdWithValues(tariff.labels[0], true, false);
                if (el != null)
                    if (el.unitName.startsWith("T1_") && tariff.labels.length >= 4)
                        idx = 4;
            }

            if (tariff.labels.length > idx) {
                labels.addAll(Arrays.asList(tariff.labels).subList(idx, tariff.labels.length));
            }

        } else {
            // With no row of that type, a fresh record reset to the type gets only the new labels.
            tariff = new UsageRecord();
            tariff.reset(resolveTariffType(s));
        }


        // delej poznacek
        String[] newLabels = new String[labels.size()];
        for (int i = 0; i < newLabels.length; i++) {
            newLabels[i] = labels.get(i);
        }

        tariff.labels = newLabels;

        EnergyPriceTable.saveEnergyPrice(tariff);
    }

    /**
     * Drops labels[0] and saves; for example [a,b,c] becomes [b,c], and one or no label leaves an
     * empty array.
     */
    public final void removeFirstLabel(UsageRecord tariff) {
        List<String> labelList = new ArrayList<>();

        if (tariff.labels.length > 1) {
            for (int i = 1; i < tariff.labels.length; i++) {
                labelList.add(tariff.labels[i]);
            }
            if (labelList.size() != tariff.labels.length) {
                tariff.labels = new String[labelList.size()];
                for (int i = 0; i < tariff.labels.length; i++) {
                    tariff.labels[i] = labelList.get(i);
                }
            }
        } else {
            tariff.labels = new String[0];
        }
        EnergyPriceTable.saveEnergyPrice(tariff);
    }

    /**
     * Builds an unsaved price row whose only label is the sensor's startDate and whose five amount
     * fields are large positive values.
     */
    public static UsageRecord createTariff(UtilityData sensor, UtilityData.UtilityType type) {
        UsageRecord t = new UsageRecord();
        t.utilityType = type;
        t.startTime = 0;
        t.endTime = 0;

        t.energy = 2.147483647E9;
        t.cost = 2.147483647E9;

        t.peakEnergy = 2.147483647E9;
        t.offPeakEnergy = 2.147483647E9;

        t.peakCost = 2.147483647E9;

        t.average = 0;

        t.labels = new String[]{sensor.startDate};
        return t;
    }

    /**
     * Edits only the in-memory tariffs list. The name leaves labels, and each of the other four
     * label arrays is filtered only when its amount field is positive; otherwise that array is
     * reset to empty.
     */
    public final void removeSensorName(String name) {
        for (int i = 0; i < tariffs.size(); i++) {
            UsageRecord tariff = tariffs.get(i);
            if (tariff.labels != null) {
                for (int j = 0; j < tariff.labels.length; j++) {
                    if (tariff.labels[j].equals(name)) {
                        // ArrayUtils.removeElement returns a new array without the first
                        // occurrence of name.
                        tariff.labels = ArrayUtils.removeElement(tariff.labels, name);
                    }
                }
            } else tariff.labels = new String[0];

            // dayLabels
            if (tariff.cost > 0) {
                if (tariff.dayLabels != null) {
                    for (int j = 0; j < tariff.dayLabels.length; j++) {
                        if (tariff.dayLabels[j].equals(name)) {
                            tariff.dayLabels = ArrayUtils.removeElement(tariff.dayLabels, name);
                        }
                    }

                } else tariff.dayLabels = new String[0];
            } else tariff.dayLabels = new String[0];

            // monthlabels
            if (tariff.peakEnergy > 0) {
                if (tariff.monthLabels != null)
                    for (int j = 0; j < tariff.monthLabels.length; j++) {
                        if (tariff.monthLabels[j].equals(name)) {
                            tariff.monthLabels = ArrayUtils.removeElement(tariff.monthLabels, name);
                        }
                    }
                else tariff.monthLabels = new String[0];

            } else tariff.monthLabels = new String[0];

            // yearlabels
            if (tariff.offPeakEnergy > 0) {
                if (tariff.yearLabels != null)
                    for (int j = 0; j < tariff.yearLabels.length; j++) {
                        if (tariff.yearLabels[j].equals(name)) {
                            tariff.yearLabels = ArrayUtils.removeElement(tariff.yearLabels, name);
                        }
                    }
                else tariff.yearLabels = new String[0];

            } else tariff.yearLabels = new String[0];

            // hourLabels
            if (tariff.peakCost > 0) {
                if (tariff.hourLabels != null)

                    for (int j = 0; j < tariff.hourLabels.length; j++) {
                        if (tariff.hourLabels[j].equals(name)) {
                            tariff.hourLabels = ArrayUtils.removeElement(tariff.hourLabels, name);
                        }
                    }
                else tariff.hourLabels = new String[0];

            } else tariff.hourLabels = new String[0];
        }
    }

    /**
     * Sets the back label and icon and routes clicks to onClick, where the back button either
     * steps back or cancels.
     */
    public final void bindControlBox(View view, int descriptionResource) {
        ((TextView) view.findViewById(R.id.controlBoxLeftText)).setText(a(descriptionResource));
        ((ImageView) view.findViewById(R.id.controlBoxLeftImage)).setImageResource(whiteTheme ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
        view.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    @Override
    public void handleAction(ActionHandler.ActionKey handlerKey, Object value) {
        if (pendingSensors.size() > 0) {
            for (int i = 0; i < pendingSensors.size(); i++) {
                removeSensorName(pendingSensors.get(i).startDate);

                if (pendingSensors.get(i).enabled) {
                    pendingSensors.get(i).enabled = false;
                }

                EnergyDeviceTable.save(pendingSensors.get(i));
            }
        }
    }

    @Override
    public void handleActions(ActionHandler.ActionKey handlerKey, Object... values) {
        switch (handlerKey) {
            case energySensorPicker: {
                if (values != null) {
                    // Arrays.copyOf with UtilityData[].class throws ArrayStoreException if any
                    // value is not a UtilityData.
                    sensors = Arrays.copyOf(values, values.length, UtilityData[].class);

                    sensorNames = "";

                    // Joins the names of enabled sensors whose type label equals settingsType,
                    // each followed by ", ".
                    for (int i = 0; i < sensors.length; i++) {
                        if (sensors[i].enabled) {
                            if (sensors[i].type.getLabel().equals(settingsType)) {
                                sensorNames += sensors[i].unitName + ", ";
                            }
                        }
                    }

                    // Removes the trailing separator; for example "A, B, " becomes "A, B", and an
                    // empty string stays empty.
                    if (!sensorNames.equals("")) {
                        sensorNames = sensorNames.substring(0, sensorNames.length() - 2);
                    }

                    rftmSensorText.setText(sensorNames);
                }
                break;
            }
            default:
                break;
        }
    }

    public List<UtilityData> getSensorItems() {
        return sensorItems;
    }

    public List<UsageRecord> getTariffs() {
        return tariffs;
    }

    public void setTariffs(List<UsageRecord> tariffs) {
        this.tariffs = tariffs;
    }

    public int getSelectedType() {
        return selectedType;
    }

    public UtilityData.UtilityType getEnergyType() {
        return energyType;
    }

    public String getSettingsType() {
        return settingsType;
    }

    public EditText getOffsetInput() {
        return offsetInput;
    }

    public double getOffsetT1() {
        return offsetT1;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public ExpandableListView getOffsetList() {
        return offsetList;
    }

    /**
     * Static helpers that read, write or call on the given dialog instance.
     */
    public static List<UtilityData> getSensorItems(EnergySettingsDialog x) {
        return x.sensorItems;
    }

    public static String getSensorNames(EnergySettingsDialog x) {
        return x.sensorNames;
    }

    public static void setSensorNames(EnergySettingsDialog x, String sensorNames) {
        x.sensorNames = sensorNames;
    }

    public static String getLastSensor(EnergySettingsDialog x) {
        return x.lastSensor;
    }

    public static void setSelectedType(EnergySettingsDialog x, int selectedType) {
        x.selectedType = selectedType;
    }

    public static EnergyTypeAdapter getTypeAdapter(EnergySettingsDialog x) {
        return x.typeAdapter;
    }

    public static EnergyExpandableAdapter getOffsetAdapter(EnergySettingsDialog x) {
        return x.offsetAdapter;
    }

    /**
     * Each float offset is widened to double when stored.
     */
    public static void setOffsetT1(EnergySettingsDialog x, float offset) {
        x.offsetT1 = offset;
    }

    public static void setOffsetT2(EnergySettingsDialog x, float offset) {
        x.offsetT2 = offset;
    }

    public static void setOffsetT3(EnergySettingsDialog x, float offset) {
        x.offsetT3 = offset;
    }

    public static void setOffsetT4(EnergySettingsDialog x, float offset) {
        x.offsetT4 = offset;
    }

    /**
     * Same result as findSelectedSensorName: the startDate of the last enabled item, or null.
     */
    public static String getSelectedSensorName(EnergySettingsDialog x) {
        return x.findSelectedSensorName();
    }

    public static void selectSensorOf(EnergySettingsDialog x, UtilityData s) {
        x.selectSensor(s);
    }

    public static void applySensorValuesOf(EnergySettingsDialog x, UtilityData s) {
        x.loadSensorOffsets(s);
    }

    public static void removeSensorNameOf(EnergySettingsDialog x, String name) {
        x.removeSensorName(name);
    }

    public static void cancelDialogOf(EnergySettingsDialog x) {
        x.cancelDialog();
    }
}
