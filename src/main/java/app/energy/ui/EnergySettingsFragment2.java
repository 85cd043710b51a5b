/*
 * Shows a dialog with a list of energy channels and a detail page for editing one channel's
 * offsets and utility type. Choosing a list row loads that channel into the detail page. Saving
 * writes the channel and its tariff siblings to EnergyDeviceTable and moves the channel's label
 * between EnergyPriceTable groups. It then sends BinaryUdpProtocol a stopService command and
 * schedules RfpmValuesRunnable ten seconds later. The two pages share the fields selectedChannel,
 * channels and energyChannels, and the save receivers are registered in U() and unregistered in
 * T().
 */
package app.energy.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.callback.ActionHandler;
import app.device.UsageRecord;
import app.device.UtilityData;
import app.database.EnergyDeviceTable;
import app.database.EnergyPriceTable;
import app.picker.StringPickerFragment;
import app.util.Preferences;
import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.apache.commons.lang3.math.NumberUtils;

public class EnergySettingsFragment2 extends android.support.v4.app.DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public View rootView;
    public Dialog dialog;
    public ViewSwitcher viewSwitcher;
    public ListView listView;
    public TextView typeLabel;
    /**
     * Backing array for the list rows after row 0. It holds getRftmValues() results followed by
     * filtered T1 main devices, and it is never null once createContentView has run.
     */
    public UtilityData[] channels = new UtilityData[0];
    /**
     * Up to four tariff channels (T1–T4) that belong to the current selection. Slots fill from
     * index 0 and unused slots stay null, so every reader checks for null.
     */
    public UtilityData[] energyChannels = new UtilityData[0];
    public ChannelAdapter adapter;
    public EditText offsetInput1;
    public EditText offsetInput2;
    public EditText offsetInput3;
    public EditText offsetInput4;
    /**
     * Channel shown on the detail page; showList resets it to null when the list comes back.
     */
    public UtilityData selectedChannel;

    /**
     * Chooses the white or dark layout, dialog style and icon. It is read from preferences in c(),
     * so it must be set before n() and createContentView run.
     */
    public boolean whiteTheme = false;

    /**
     * The three receivers are created once per fragment, so U() and T() register and unregister
     * the same instances.
     */
    public BroadcastReceiver offsetStartReceiver = new SavingStartedReceiver(this);
    public BroadcastReceiver offsetEndReceiver = new SaveSuccessReceiver(this);
    public BroadcastReceiver offsetErrorReceiver = new SaveErrorReceiver(this);


    public EnergySettingsFragment2() {
    }

    public static EnergySettingsFragment2 newInstance() {
        EnergySettingsFragment2 instance = new EnergySettingsFragment2();
        return instance;
    }

    @Override
    public void T() {
        super.T();

        // The body is wrapped because unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered, and any such exception is ignored here.
        try {
            if (h() != null) {
                Application.getInstance().unregisterReceiver(offsetStartReceiver);
                Application.getInstance().unregisterReceiver(offsetEndReceiver);
                Application.getInstance().unregisterReceiver(offsetErrorReceiver);
            }
        } catch (Exception e) {
            //NoOp
        }
    }

    @Override
    public void U() {
        super.U();
        // The action strings are prefixed with the package name, so senders must build the intent
        // action the same way for these receivers to match.
        Application.getInstance().registerReceiver(offsetStartReceiver, new IntentFilter(Application.getInstance().getPackageName() + "save_offset_start"));
        Application.getInstance().registerReceiver(offsetEndReceiver, new IntentFilter(Application.getInstance().getPackageName() + "save_offset_end"));
        Application.getInstance().registerReceiver(offsetErrorReceiver, new IntentFilter(Application.getInstance().getPackageName() + "save_offset_error"));
    }

    /**
     * Returns from the detail page to the list and clears all four offset inputs and the type
     * label. Without this, values from one channel would carry into the next one shown, since
     * showChannel never clears inputs 2–4.
     */
    public final void showList() {
        viewSwitcher.showPrevious();
        typeLabel.setText("");
        offsetInput1.setText("");
        offsetInput2.setText("");
        offsetInput3.setText("");
        offsetInput4.setText("");
        selectedChannel = null;
    }

    /**
     * Builds the dialog with the theme chosen by whiteTheme and uses the fragment itself as the
     * dismiss listener.
     */
    @Override
    public Dialog n(Bundle savedInstanceState) {
        dialog = new ViewFlipBackDialog(this, h(),
                this.whiteTheme ? R.style.WhiteDialogTheme : R.style.DialogTheme);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The window feature is requested before setContentView, because Android rejects feature
        // requests once content has been set.
        dialog.requestWindowFeature(1);
        dialog.setOnDismissListener(this);
        dialog.setContentView(createContentView());
        return dialog;
    }

    /**
     * Rebuilds energyChannels from the main devices in table order, ignoring any earlier contents.
     */
    public final void loadEnergyChannels() {
        energyChannels = new UtilityData[4];
        int x = 0;
        UtilityData[] array = EnergyDeviceTable.getMainDevicesWithValues(false);
        if (array != null) {
            for (UtilityData channel : array) {
                // A channel qualifies only if its title is exactly "RFPM" and its unitName
                // contains both "FORW_ACTIVE_ENERGY" and "_TOTAL_". For example, a name ending in
                // "_OST", or one ending in a bare "_", is skipped.
                if (channel.title.equals("RFPM")) {
                    if (channel.unitName.contains("FORW_ACTIVE_ENERGY") && channel.unitName.contains("_TOTAL_")) {
                        if (!channel.unitName.endsWith("_OST") && !channel.unitName.endsWith("_")) {
                            energyChannels[x] = channel;
                            x++;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The left control acts as a back button on the detail page and as a close button on
            // the list page.
            case R.id.controlBoxLeft: {
                if (viewSwitcher.getCurrentView() == rootView.findViewById(R.id.secondView))
                    showList();
                else
                    dialog.dismiss();
                break;
            }
            // Opens a string picker of localized utility type names. The chosen name comes back
            // through EnergyPriceResultListener, and typeLabel later holds the text that save
            // parses.
            case R.id.rfpmType: {

                String[] types = {UtilityData.UtilityType.none.getLocalizedName(),
                        UtilityData.UtilityType.electricity.getLocalizedName(),
                        UtilityData.UtilityType.gas.getLocalizedName(),
                        UtilityData.UtilityType.coldWater.getLocalizedName(),
                        UtilityData.UtilityType.hotWater.getLocalizedName()};

                // A channel titled "RFTM" (case-insensitive) gets the tariff choices T1–T4 in
                // place of a single electricity entry, so its picker has eight entries instead of
                // five.
                if (selectedChannel.title.equalsIgnoreCase("RFTM"))
                    types = new String[]{UtilityData.UtilityType.none.getLocalizedName(),
                            UtilityData.UtilityType.T1.getLocalizedName(), UtilityData.UtilityType.T2.getLocalizedName(), UtilityData.UtilityType.T3.getLocalizedName(), UtilityData.UtilityType.T4.getLocalizedName(),
                            UtilityData.UtilityType.gas.getLocalizedName(),
                            UtilityData.UtilityType.coldWater.getLocalizedName(),
                            UtilityData.UtilityType.hotWater.getLocalizedName()};

                StringPickerFragment picker = StringPickerFragment.newInstance(types, ActionHandler.ActionKey.eleType);
                picker.setCallback(new EnergyPriceResultListener(this));
                picker.a(n(), "typePicker");
                break;
            }
            // Does nothing unless a channel is selected, so pressing save on the list page has no
            // effect.
            case R.id.save: {
                if (selectedChannel != null) {
                    // Input 1 falls back to an offset of 0 when its text is not a number
                    // NumberUtils can create. An empty field therefore clears the stored offset.
                    if (NumberUtils.isCreatable(offsetInput1.getText().toString()))
                        selectedChannel.offset = Float.parseFloat(offsetInput1.getText().toString());
                    else
                        selectedChannel.offset = 0;
                    EnergyDeviceTable.updateOffsetAndActual(selectedChannel);

                    // For a T1 channel, the other tariff slots take offsets from inputs 2–4 and
                    // are written back. A sibling whose input is not numeric keeps its old offset
                    // but is still saved.
                    if (selectedChannel.unitName.startsWith("T1_")) {
                        for (int v2 = 0; v2 < energyChannels.length; v2++) {
                            if (energyChannels[v2] != null && !energyChannels[v2].unitName.equalsIgnoreCase(selectedChannel.unitName)) {
                                // Only energyChannels entries are touched here. That array must
                                // already hold the selected channel's siblings, filled by
                                // loadEnergyChannels or loadTypeChannels when the channel was
                                // shown.
                                if (energyChannels[v2].unitName.startsWith("T2_") && NumberUtils.isCreatable(offsetInput2.getText().toString())) {
                                    energyChannels[v2].offset = Float.parseFloat(offsetInput2.getText().toString());
                                }
                                if (energyChannels[v2].unitName.startsWith("T3_") && NumberUtils.isCreatable(offsetInput3.getText().toString())) {
                                    energyChannels[v2].offset = Float.parseFloat(offsetInput3.getText().toString());
                                }
                                if (energyChannels[v2].unitName.startsWith("T4_") && NumberUtils.isCreatable(offsetInput4.getText().toString())) {
                                    energyChannels[v2].offset = Float.parseFloat(offsetInput4.getText().toString());
                                }
                                EnergyDeviceTable.updateOffsetAndActual(energyChannels[v2]);
                            }
                        }
                    }

                    // Forward-active-energy channels have their type label hidden, so their type
                    // is never rewritten. Every other channel takes its type from the label text.
                    if (!selectedChannel.unitName.contains("FORW_ACTIVE_ENERGY")) {
                        selectedChannel.type = UtilityData.UtilityType.fromLocalizedName(typeLabel.getText().toString());
                        EnergyDeviceTable.updateEnergyType(selectedChannel);
                        EnergyDeviceTable.updateUsed(selectedChannel);
                        // The channel's label is first removed from every price group and then
                        // added back only to the group for its current type if enabled. This moves
                        // it out of a group for an old type and keeps a second copy from being
                        // appended.
                        updateChannelGroups(selectedChannel);
                        if (selectedChannel.enabled) addToTypeGroup(selectedChannel);

                        //Nastavim vsechny stejna, tarify musi byt stejny + pokud to neni elektrika, tarify zakazu
                        if (selectedChannel.unitName.startsWith("T1_") && !selectedChannel.unitName.contains("FORW_ACTIVE_ENERGY")) {
                            String unitName = selectedChannel.unitName;
                            // Strips the "T1_" prefix, so "T1_ABC" becomes "ABC", which is matched
                            // against the sibling names below.
                            if (unitName.startsWith("T1"))
                                unitName = unitName.substring(3);
                            UtilityData[] rfpmChannels = EnergyDeviceTable.getMainDevicesWithValues(false);
                            if (rfpmChannels != null) {
                                for (UtilityData otherChannel : rfpmChannels) {
                                    // Channels ending in "_OFFSET" or "_OST" are only removed from
                                    // all price groups and get no type or enabled changes.
                                    if (otherChannel.unitName.endsWith("_OFFSET") || otherChannel.unitName.endsWith("_OST"))
                                        updateChannelGroups(otherChannel);
                                    else if (otherChannel.unitName.startsWith("T1_") || otherChannel.unitName.startsWith("T2_") ||
                                            otherChannel.unitName.startsWith("T3_") || otherChannel.unitName.startsWith("T4_")) {
                                        // The match is a substring test, so "T2_ABC", "T3_ABC" and
                                        // "T1_ABC" itself all follow the selected channel's
                                        // enabled flag and type.
                                        if (otherChannel.unitName.contains(unitName)) {
                                            otherChannel.enabled = selectedChannel.enabled;
                                            otherChannel.type = selectedChannel.type;
                                            EnergyDeviceTable.updateEnergyType(otherChannel);
                                            EnergyDeviceTable.updateUsed(otherChannel);
                                            updateChannelGroups(otherChannel);
                                            if (otherChannel.enabled) addToTypeGroup(otherChannel);

                                            // After syncing, tariff siblings T2–T4 of a
                                            // non-electricity channel are marked unused. A gas
                                            // meter named "T1_ABC" leaves only the T1 channel
                                            // enabled.
                                            if (otherChannel.type != UtilityData.UtilityType.electricity && !otherChannel.unitName.startsWith("T1_")) {
                                                otherChannel.enabled = false;
                                                EnergyDeviceTable.updateUsed(otherChannel);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // After the tables are written, the code starts a session with the
                    // saving-dialog string and the "wait" flag, then sends BinaryUdpProtocol a
                    // stopService command.
                    SessionManager.INSTANCE.startSessionWithFlag(R.string.savingDialog, t(), "wait", true);
                    Application.getInstance().startService(new Intent(Application.getInstance(), BinaryUdpProtocol.class).putExtra(
                            "IMM_COMM_TYPE", BinaryUdpProtocol.CommandType.stopService));
                    // RfpmValuesRunnable runs 10000 ms (ten seconds) after save, on the Handler of
                    // the thread that handled the click.
                    new Handler().postDelayed(new RfpmValuesRunnable(this), 10000);
                }
                break;
            }
        }
    }

    /**
     * Row 0 is the fixed energy row, and rows 1..n map to channels[0..n-1]. For example, position
     * 3 shows channels[2].
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 reloads the RFPM energy channels and shows the first one found. When none qualify,
        // energyChannels[0] is null and showChannel ignores it, so the list stays visible.
        if (position == 0) {
            loadEnergyChannels();
            showChannel(energyChannels[0]);
        } else if ((position - 1) < channels.length) {
            showChannel(channels[position - 1]);
        }
    }

    /**
     * Appends to the current channels array every main device whose name starts with "T1" and
     * contains none of "_TOT", "_L1", "_L2", "_L3" or "_OFFSET". The result is then copied back
     * into a new array.
     */
    public final void refreshChannelList() {
        List<UtilityData> chList = new ArrayList<UtilityData>(Arrays.asList(channels));
        UtilityData[] rfpm = EnergyDeviceTable.getMainDevicesWithValues(false);
        if (rfpm != null) {
            for (UtilityData rfpmChan : rfpm) {
                if (rfpmChan.unitName.startsWith("T1") && !rfpmChan.unitName.contains("_TOT") &&
                        !rfpmChan.unitName.contains("_L1") && !rfpmChan.unitName.contains("_L2") && !rfpmChan.unitName.contains("_L3") && !rfpmChan.unitName.contains("_OFFSET")) {
                    chList.add(rfpmChan);
                }
            }
        }
        channels = new UtilityData[chList.size()];
        for (int i = 0; i < channels.length; i++) {
            channels[i] = chList.get(i);
        }
        // The adapter reads channels on each getCount and getView, so it must be notified after
        // the array is replaced.
        adapter.notifyDataSetChanged();
    }

    /**
     * Inflates the themed layout, binds the views and fills the list. This must run before any
     * method that touches viewSwitcher, the inputs or the adapter.
     */
    public final View createContentView() {
        rootView = LayoutInflater.from(h()).inflate(this.whiteTheme ? R.layout.white_frag_energy_settings_dialog_new : R.layout.frag_energy_settings_dialog_new, null, false);
        viewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
        typeLabel = (TextView) rootView.findViewById(R.id.rfpmType);
        offsetInput1 = (EditText) rootView.findViewById(R.id.energyOffset);
        offsetInput2 = (EditText) rootView.findViewById(R.id.energyOffset2);
        offsetInput3 = (EditText) rootView.findViewById(R.id.energyOffset3);
        offsetInput4 = (EditText) rootView.findViewById(R.id.energyOffset4);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        adapter = new ChannelAdapter(h());
        listView.setAdapter(adapter);
        listView.setEmptyView(rootView.findViewById(R.id.emptyView));

        typeLabel.setOnClickListener(this);
        rootView.findViewById(R.id.save).setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // getRftmValues may return null. In that case channels becomes an empty array and no T1
        // devices are appended, so the list shows only row 0.
        channels = EnergyDeviceTable.getRftmValues();
        if (channels != null)
            refreshChannelList();
        else
            channels = new UtilityData[0];

        // energyChannels is preloaded here so that showing a forward-energy channel before any
        // row-0 click still has siblings to display.
        loadEnergyChannels();
        offsetInput2.setHint("T2 - " + a(R.string.offsetSettings));
        offsetInput3.setHint("T3 - " + a(R.string.offsetSettings));
        offsetInput4.setHint("T4 - " + a(R.string.offsetSettings));
        setupControlBox(rootView, R.string.back);

        // On tablets the viewSwitcher child width is adjusted through Application.setChildWidth.
        if (Application.isTablet())
            Application.setChildWidth(rootView, R.id.viewSwitcher);

        return rootView;
    }

    /**
     * Applies a newly picked type to the detail page. It acts only for a T1 channel that is not
     * forward active energy, and other channels are left unchanged.
     */
    public final void setChannelType(UtilityData.UtilityType newType) {
        if (selectedChannel.unitName.startsWith("T1_") && !selectedChannel.unitName.contains("FORW_ACTIVE_ENERGY")) {
            // Picking electricity loads the T1 channel's siblings and fills inputs 2–4 with their
            // offsets. Any other type hides those inputs and resets input 1's hint.
            if (newType == UtilityData.UtilityType.electricity) {
                loadTypeChannels(selectedChannel);
                offsetInput1.setHint("T1 - " + a(R.string.offsetSettings));
                for (int v = 0; v < energyChannels.length; v++) {
                    if (energyChannels[v] != null && !energyChannels[v].unitName.equalsIgnoreCase(selectedChannel.unitName)) {
                        if (energyChannels[v].unitName.startsWith("T2_"))
                            offsetInput2.setText(String.valueOf(energyChannels[v].offset > 0 ? energyChannels[v].offset : ""));
                        if (energyChannels[v].unitName.startsWith("T3_"))
                            offsetInput3.setText(String.valueOf(energyChannels[v].offset > 0 ? energyChannels[v].offset : ""));
                        if (energyChannels[v].unitName.startsWith("T4_"))
                            offsetInput4.setText(String.valueOf(energyChannels[v].offset > 0 ? energyChannels[v].offset : ""));
                    }
                }
                typeLabel.setVisibility(View.VISIBLE);
                offsetInput2.setVisibility(View.VISIBLE);
                offsetInput3.setVisibility(View.VISIBLE);
                offsetInput4.setVisibility(View.VISIBLE);
            } else {
                typeLabel.setVisibility(View.VISIBLE);
                offsetInput2.setVisibility(View.GONE);
                offsetInput3.setVisibility(View.GONE);
                offsetInput4.setVisibility(View.GONE);
                offsetInput1.setHint(a(R.string.offsetSettings));
            }
        }
    }

    /**
     * Fills energyChannels with the T1–T4 channels whose names contain the main channel's name
     * minus its "T1_" prefix. For any other channel, the array is left with four nulls.
     */
    public final void loadTypeChannels(UtilityData mainChannel) {
        energyChannels = new UtilityData[4];
        if (mainChannel.unitName.startsWith("T1_") && !mainChannel.unitName.contains("FORW_ACTIVE_ENERGY")) {
            // channel name without the tariff prefix
            String unitName = mainChannel.unitName;
            if (unitName.startsWith("T1"))
                unitName = unitName.substring(3);
            int x = 0;
            UtilityData[] array = EnergyDeviceTable.getMainDevicesWithValues(false);
            if (array != null) {
                for (UtilityData channel : array) {
                    // As it scans, this loop also removes every "_OFFSET" or "_OST" channel's
                    // label from all price groups, so merely showing a channel writes
                    // EnergyPriceTable.
                    if (channel.unitName.endsWith("_OFFSET") || channel.unitName.endsWith("_OST"))
                        updateChannelGroups(channel);
                    else if (channel.unitName.startsWith("T1_") || channel.unitName.startsWith("T2_") ||
                            channel.unitName.startsWith("T3_") || channel.unitName.startsWith("T4_")) {
                        if (channel.unitName.contains(unitName)) {
                            energyChannels[x] = channel;
                            x++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the left control's text and themed icon and routes its clicks to onClick.
     */
    public final void setupControlBox(View rootView, int title) {
        ((TextView) rootView.findViewById(R.id.controlBoxLeftText)).setText(a(title));
        ((ImageView) rootView.findViewById(R.id.controlBoxLeftImage)).setImageResource(this.whiteTheme ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
        rootView.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    /**
     * Appends the channel's startDate, upper-cased, as a label to the first price record for its
     * type. If no record exists, a reset one is created first.
     */
    public final void addToTypeGroup(UtilityData u) {
        UtilityData.UtilityType type = u.type;
        // Electricity is stored per tariff, so "T2_ABC" with type electricity is filed under T2. A
        // name with no tariff prefix stays under electricity.
        if (type == UtilityData.UtilityType.electricity) {
            if (u.unitName.startsWith("T1_"))
                type = UtilityData.UtilityType.T1;
            if (u.unitName.startsWith("T2_"))
                type = UtilityData.UtilityType.T2;
            if (u.unitName.startsWith("T3_"))
                type = UtilityData.UtilityType.T3;
            if (u.unitName.startsWith("T4_"))
                type = UtilityData.UtilityType.T4;
        }
        UsageRecord energyPrice = EnergyPriceTable.getFirstByType(type);
        if (energyPrice == null) {
            energyPrice = new UsageRecord();
            energyPrice.reset(type);
        }
        // Example: labels ["A","B"] with startDate "c" become ["A","B","C"], and the record is
        // then saved.
        List<String> ends = Arrays.asList(energyPrice.labels);
        String[] newLabels = new String[ends.size() + 1];
        for (int i = 0; i < newLabels.length; i++) {
            if (i == ends.size())
                newLabels[i] = u.startDate.toUpperCase();
            else
                newLabels[i] = ends.get(i);
        }
        energyPrice.labels = newLabels;
        EnergyPriceTable.saveEnergyPrice(energyPrice);
    }

    /**
     * Removes the channel's startDate, compared case-insensitively, from the labels of every price
     * record and saves only the records that lost a label.
     */
    public final void updateChannelGroups(UtilityData u) {
        for (UsageRecord energyPrice : EnergyPriceTable.getAllEnergyPrices()) {
            final List<String> ends = new ArrayList<String>();
            for (int i = 0; i < energyPrice.labels.length; i++) {
                // Labels that stay are upper-cased, but the change is persisted only when
                // something was removed. For example, ["a","B"] with startDate "b" is saved as
                // ["A"].
                if (!u.startDate.equalsIgnoreCase(energyPrice.labels[i]))
                    ends.add(energyPrice.labels[i].toUpperCase());
            }
            if (ends.size() != energyPrice.labels.length) {
                energyPrice.labels = new String[ends.size()];
                for (int j = 0; j < energyPrice.labels.length; j++) {
                    energyPrice.labels[j] = ends.get(j);
                }
                EnergyPriceTable.saveEnergyPrice(energyPrice);
            }
        }
    }

    /**
     * Reads the theme preference into whiteTheme after calling the superclass method.
     */
    @Override
    public void c(Bundle savedInstance) {
        super.c(savedInstance);

        whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
    }

    /**
     * Switches to the detail page and fills it for one channel, ignoring a null channel. Inputs
     * 2–4 start hidden with input 1 as a plain offset.
     */
    public final void showChannel(UtilityData ch) {
        if (ch != null) {
            viewSwitcher.showNext();
            typeLabel.setText(ch.type.getLocalizedName());
            // Offsets of 0 or below display as an empty field. The ternary boxes either the float
            // or the empty string, so a value of 12.5 shows as "12.5".
            offsetInput1.setText(String.valueOf(ch.offset > 0 ? ch.offset : ""));
            selectedChannel = ch;
            typeLabel.setVisibility(View.VISIBLE);
            offsetInput2.setVisibility(View.GONE);
            offsetInput3.setVisibility(View.GONE);
            offsetInput4.setVisibility(View.GONE);
            offsetInput1.setHint(a(R.string.offsetSettings));
            // Forward-energy channels hide the type picker and show T2–T4 offsets taken from
            // whatever energyChannels currently holds, which is normally filled by
            // loadEnergyChannels.
            if (selectedChannel.unitName.contains("FORW_ACTIVE_ENERGY")) {
                offsetInput1.setHint("T1 - " + a(R.string.offsetSettings));
                for (UtilityData energyChannel : energyChannels) {
                    if ((energyChannel != null) && !energyChannel.unitName.equalsIgnoreCase(selectedChannel.unitName)) {
                        if (energyChannel.unitName.startsWith("T2_"))
                            offsetInput2.setText(String.valueOf(energyChannel.offset > 0 ? energyChannel.offset : ""));
                        if (energyChannel.unitName.startsWith("T3_"))
                            offsetInput3.setText(String.valueOf(energyChannel.offset > 0 ? energyChannel.offset : ""));
                        if (energyChannel.unitName.startsWith("T4_"))
                            offsetInput4.setText(String.valueOf(energyChannel.offset > 0 ? energyChannel.offset : ""));
                    }
                }
                typeLabel.setVisibility(View.GONE);
                offsetInput2.setVisibility(View.VISIBLE);
                offsetInput3.setVisibility(View.VISIBLE);
                offsetInput4.setVisibility(View.VISIBLE);
            } else {
                // A T1 electricity channel reloads its own tariff siblings and shows both the type
                // picker and the T2–T4 offsets. Other T1 types keep only input 1.
                if (selectedChannel.unitName.startsWith("T1_") && selectedChannel.type == UtilityData.UtilityType.electricity) {
                    loadTypeChannels(selectedChannel);
                    offsetInput1.setHint("T1 - " + a(R.string.offsetSettings));
                    for (UtilityData energyChannel : energyChannels) {
                        if (energyChannel != null && !energyChannel.unitName.equalsIgnoreCase(selectedChannel.unitName)) {
                            if (energyChannel.unitName.startsWith("T2_"))
                                offsetInput2.setText(String.valueOf(energyChannel.offset > 0 ? energyChannel.offset : ""));
                            if (energyChannel.unitName.startsWith("T3_"))
                                offsetInput3.setText(String.valueOf(energyChannel.offset > 0 ? energyChannel.offset : ""));
                            if (energyChannel.unitName.startsWith("T4_"))
                                offsetInput4.setText(String.valueOf(energyChannel.offset > 0 ? energyChannel.offset : ""));
                        }
                    }
                    typeLabel.setVisibility(View.VISIBLE);
                    offsetInput2.setVisibility(View.VISIBLE);
                    offsetInput3.setVisibility(View.VISIBLE);
                    offsetInput4.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Renders one fixed row plus one row per entry in channels, reusing recycled row views.
     */
    public class ChannelAdapter extends BaseAdapter {

        public LayoutInflater inflater;

        public ChannelAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The extra row is the fixed energy row at position 0. For example, three channels
            // give four rows.
            return getChannels(EnergySettingsFragment2.this).length + 1;
        }

        @Override
        public Object getItem(int position) {
            // Item and id are unused because onItemClick maps positions straight into channels.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(isWhiteTheme(EnergySettingsFragment2.this) ? R.layout.white_item_settings : R.layout.item_settings, parent, false);
            }

            TextView text = (TextView) convertView.findViewById(R.id.itemSettingsText);
            // Row 0 shows the electricity string followed by " - CT50". Other rows show the
            // channel's unitName with a leading "T1" and one more character removed.
            String chName = EnergySettingsFragment2.this.a(R.string.electricity) + " - CT50";
            if (position > 0) {
                chName = getChannels(EnergySettingsFragment2.this)[position - 1].unitName;
                if (chName.startsWith("T1"))
                    chName = chName.substring(3);
            }
            text.setText(chName);
            return convertView;
        }
    }

    /**
     * The static accessors below let code outside an instance reach its fields and methods.
     */
    public static void resetPanel(EnergySettingsFragment2 arg) {
        arg.showList();
    }

    public static ViewSwitcher getViewSwitcher(EnergySettingsFragment2 arg) {
        return arg.viewSwitcher;
    }

    public static View getRootView(EnergySettingsFragment2 arg) {
        return arg.rootView;
    }

    public static Dialog getDialog_(EnergySettingsFragment2 arg) {
        return arg.dialog;
    }

    public static TextView getTypeLabel(EnergySettingsFragment2 arg) {
        return arg.typeLabel;
    }

    public static UtilityData getSelectedChannel(EnergySettingsFragment2 arg) {
        return arg.selectedChannel;
    }

    public static UtilityData[] getChannels(EnergySettingsFragment2 arg) {
        return arg.channels;
    }

    public static boolean isWhiteTheme(EnergySettingsFragment2 arg) {
        return arg.whiteTheme;
    }

    /**
     * Forwards a picked type to setChannelType. The parameter name is electricity, but any type is
     * passed through.
     */
    public static void setChannelTypeOf(EnergySettingsFragment2 arg, UtilityData.UtilityType electricity) {
        arg.setChannelType(electricity);
    }

}
