/*
 * Shows a cancelable dialog that lists devices of certain product types for one address (IP and
 * MAC), lets the user tick devices, and passes the ticked ones to an ActionHandler. newInstance
 * packs the preselected server ids, kind name, IP and MAC into a Bundle; c(Bundle) reads them back
 * and resolves each id into a Device, seeding selectedDevices. A CursorLoader query for loader id
 * 0 feeds populateAdapter, which filters the rows and builds a fresh DeviceAdapter on each load.
 * selectedDevices and selectedType are shared by the fragment, the adapter and the row listeners,
 * and P() hands selectedDevices to the callback.
 */
package app.picker;

import android.support.v4.app.LoaderManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.ActionHandler;
import app.database.DeviceScheduleTable;
import app.database.DeviceTable;
import app.device.Device;
import app.util.Preferences;
import app.util.ResourceMapper;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import java.util.ArrayList;
import java.util.List;

public class DevicePickerFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor>, DialogInterface.OnClickListener {

    /**
     * Holds Device objects, not ids. getView checks rows with contains, so a match depends on
     * Device equality. setSelectedDevices can swap it for another list, and P() reports whichever
     * list is current.
     */
    public List<Object> selectedDevices = new ArrayList<>();
    public Dialog dialog;
    /**
     * Filled in c() with the same devices as selectedDevices.
     */
    public List<Object> devices = new ArrayList<>();
    /**
     * elanIp and elanMac limit the listed devices to one address through
     * DeviceTable.filterByAddress.
     */
    public String elanIp;
    public String elanMac;
    public ActionHandler callback;
    public ListView listView;
    /**
     * Set in c() only when the "type" argument parses. getView compares each row's parsed model
     * code with it by identity.
     */
    public Device.DeviceKind selectedType;
    /**
     * Replaced with a new instance on every finished load.
     */
    public DeviceAdapter adapter;

    @Override
    public void P() {
        // Runs the superclass step first. If setCallback was never called, the selection is not
        // reported. The first handler argument is always null.
        super.P();
        if (callback != null)
            callback.handleAction(null, selectedDevices);
    }

    @Override
    public void T() {
        super.T();
        // Uses loader id 0, the same id used in U().
        u().a(0);
    }

    @Override
    public void U() {
        super.U();
        // Passes id 0, no argument Bundle and this fragment, whose onCreateLoader builds the
        // device query.
        u().a(0, null, this);
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        // Kept in the dialog field so getDialog(fragment) can return this instance. The dialog
        // closes on back or on a touch outside it.
        dialog = new Dialog(h(), la());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The white preference picks a white background. The dark variant instead uses black and
        // dims everything behind the dialog fully (1.0).
        if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        } else {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            dialog.getWindow().setDimAmount(1.0f);
        }
        return dialog;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final String[] projection = new String[]{
                "name",
                "type",
                "server_id",
                "elan_ip",
                "product_type",
                "address",
                "state", "actions", "_id", "oldState", "elan_mac", "isCloud"};

        String selection = "";
        // Model names and numeric codes are all matched as plain strings against product_type.
        // There are 27 values, so 27 placeholders.
        final String[] selectionArgs = new String[]{"RFSA-11B", "RFUS-11", "RFSC-11", "RFSA-61M", "RFUS-61", "RFSC-61", "RFSAI-61B", "RFSA-61B", "RFSA-62B", "RFSA-66M", "RFJA-12B", "RFDA-11B", "RFDSC-11", "RFDA-71B", "RFDSC-71", "RFDAC-71B", "RFDEL-71B", "RFDA-73M/RGB", "RF-White-LED-675", "RF-RGB-LED-550", "1", "2", "3", "4", "5", "6", "13"};
        // one placeholder per accepted product type
        for (String selectionArg : selectionArgs) {
            // With two arguments the loop yields "product_type=? OR product_type=? OR ".
            selection += "product_type=? OR ";
        }
        // Cuts at the last " OR ", turning the example into "product_type=? OR product_type=?".
        // The contains check stops substring(0, -1) from throwing if the argument array were
        // empty.
        if (selection.contains("OR")) {
            selection = selection.substring(0, selection.lastIndexOf(" OR "));
        }
        // The sort order is null, so the provider's default order applies.
        return new CursorLoader(h(), DeviceTable.contentUri, projection, selection, selectionArgs, null);
    }

    /**
     * These static accessors expose the public fields; DeviceAdapter reads the selection and kind
     * through them.
     */
    public static List getSelectedDevices(DevicePickerFragment fragment) {
        return fragment.selectedDevices;
    }

    public static List getDevices(DevicePickerFragment fragment) {
        return fragment.devices;
    }

    public static Dialog getDialog(DevicePickerFragment fragment) {
        return fragment.dialog;
    }

    public static DeviceAdapter getAdapter(DevicePickerFragment fragment) {
        return fragment.adapter;
    }

    public static List setSelectedDevices(DevicePickerFragment fragment, List selectedDevices) {
        fragment.selectedDevices = selectedDevices;
        return selectedDevices;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        // The keys match the ones newInstance writes ("elanIP", "elanMac", "devices", "type").
        elanIp = m().getString("elanIP");
        elanMac = m().getString("elanMac");

        // Any exception while reading the arguments or resolving devices is printed and swallowed,
        // so the picker still opens with the lists as they were.
        try {
            if (m().getStringArrayList("devices").size() > 0) {

                // If the name does not parse, selectedType keeps its earlier value.
                if (Device.DeviceKind.parseKindName(m().getString("type")) != null) {
                    selectedType = Device.DeviceKind.parseKindName(m().getString("type"));
                }

                // Both lists are cleared only when at least one id was passed, so an empty id list
                // leaves them untouched.
                selectedDevices.clear();
                devices.clear();

                for (String id : m().getStringArrayList("devices")) {
                    Device device;
                    device = DeviceTable.getByServerId(id);
                    // Ids with no stored device, and locked devices, are dropped, so they are
                    // neither preselected nor returned through the callback.
                    if (device != null && !device.isLocked()) {
                        selectedDevices.add(device);
                        devices.add(device);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Device.DeviceKind getSelectedType(DevicePickerFragment fragment) {
        return fragment.selectedType;
    }

    public static Device.DeviceKind setSelectedType(DevicePickerFragment fragment, Device.DeviceKind selectedType) {
        fragment.selectedType = selectedType;
        return selectedType;
    }

    public static DevicePickerFragment newInstance(ArrayList<String> devices, Device.DeviceKind type, String elanIP, String elanMac) {
        DevicePickerFragment f = new DevicePickerFragment();
        Bundle arguments = new Bundle();
        arguments.putStringArrayList("devices", devices);
        // The kind travels as a string from toKindName and is read back with parseKindName in c().
        arguments.putString("type", Device.DeviceKind.toKindName(type));
        arguments.putString("elanIP", elanIP);
        arguments.putString("elanMac",elanMac);
        f.m(arguments);
        return f;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
            view = inflater.inflate(R.layout.white_frag_select_picker, null, false);
        } else {
            view = inflater.inflate(R.layout.frag_select_picker, null, false);
        }

        listView = (ListView) view.findViewById(android.R.id.list);
        // The footer is inflated against the list for layout params but not attached to it. It is
        // added here, before populateAdapter sets an adapter, which older ListView versions
        // require.
        View footer = inflater.inflate(Preferences.INSTANCE.readBoolean(a(R.string.enableWhite)) ? R.layout.white_frag_select_picker_footer : R.layout.frag_select_picker_footer, listView, false);
        listView.addFooterView(footer);

        view.findViewById(R.id.left).setOnClickListener(new OwnerResetClickListener(this));
        view.findViewById(R.id.right).setOnClickListener(new CancelClickListener(this));

        if (Application.isTablet()) {
            Application.setChildWidth(view, R.id.mainLayout);
        }

        return view;
    }
    public void setCallback(ActionHandler callback) {
        this.callback = callback;
    }
    @Override
    public void a(Loader<Cursor> loader, Cursor data) {
        // populateAdapter builds and installs a new adapter; the notify then refreshes that new
        // adapter.
        populateAdapter(data);
        adapter.notifyDataSetChanged();
    }
    @Override
    public void a(Loader<Cursor> loader) {
        // On reset the current adapter and its items are kept and only redrawn.
        adapter.notifyDataSetChanged();
    }

    public void populateAdapter(Cursor data) {
        List<Device> devices1 = DeviceTable.filterByAddress(data, elanIp,elanMac);

        // Devices found in the schedule table are removed by equality. If the cursor gives A, B, C
        // and B is scheduled, A and C remain.
        for ( Device device : DeviceScheduleTable.getAllDevices(h().getContentResolver())) {
            if(devices1.contains(device)){
                devices1.remove(device);
            }
        }

        // A copy is iterated so devices1 can be changed inside the loop without a
        // ConcurrentModificationException.
        List items = new ArrayList<>();
        items.addAll(devices1);
        for (Object o : items) {
            if(o instanceof Device){
                Device device = (Device) o;
                // Locked devices are dropped unless their icon is blinds. Locked blinds stay and
                // are drawn disabled in getView.
                if(device.icon!= Device.DeviceIcon.blinds && device.isLocked()){
                    devices1.remove(device);
                }
            }
        }

        // The adapter gets a new list, which its constructor then extends with the selected
        // devices.
        items= new ArrayList<>();
        items.addAll(devices1);
        adapter = new DeviceAdapter(h(), items);

        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    public class DeviceAdapter extends BaseAdapter {
        public final DevicePickerFragment fragment = DevicePickerFragment.this;
        public LayoutInflater inflater;
        public List<Object> items;
        public Context c;

        public DeviceAdapter(Context context, List<Object> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.c = context;

            // keep already selected devices in the list even when the query no longer returns them
            if (getSelectedDevices(DevicePickerFragment.this).size() > 0) {
                for (Object device : getSelectedDevices(DevicePickerFragment.this)) {
                    // Selected devices that the filters removed, for example scheduled ones, are
                    // added to the end of items. Ones already present are not duplicated.
                    if (!items.contains(device)) {
                        items.add(device);
                    }
                }
            }

        }

        @Override
        public int getCount() {
            // The count includes the appended selected devices; the ListView adds the footer row
            // itself.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads rows straight from items and does not use getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A row view is inflated only when none is recycled. The else belongs to the inner
            // preference check, not to the null check.
            if (convertView == null) if (Preferences.INSTANCE.readBoolean(DevicePickerFragment.this.a(R.string.enableWhite))) {
                convertView = inflater.inflate(R.layout.white_item_picker_select, null, false);
            } else {
                convertView = inflater.inflate(R.layout.item_picker_select, null, false);
            }

            // The cast relies on items holding only Device objects, which is all filterByAddress
            // and c() add.
            Device device = (Device) items.get(position);

            if (!device.isLocked()) {
                Device.DeviceIcon icon = device.icon;

                RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.rLayout);
                ImageView image = (ImageView) convertView.findViewById(R.id.device_image);
                TextView textView = (TextView) convertView.findViewById(R.id.device_text);
                CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.device_cbx);

                // The checked state is set on every call, because a recycled row still shows the
                // previous row's state.
                if (getSelectedDevices(DevicePickerFragment.this).contains(device)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                // With nothing selected every unlocked row can be picked. Once something is
                // selected, only rows whose parsed model code is the selectedType object stay
                // enabled, keeping the selection to one kind.
                if (getSelectedDevices(DevicePickerFragment.this).size() == 0 || Device.DeviceKind.parseModelCode(device.productType)==getSelectedType(DevicePickerFragment.this)) {
                    checkBox.setVisibility(View.VISIBLE);
                    layout.setEnabled(true);
                    // The listener gets this adapter, the row's checkbox and its device.
                    layout.setOnClickListener(new DeviceToggleListener(this, checkBox, device));
                } else {
                    checkBox.setVisibility(View.GONE);
                    layout.setEnabled(false);
                }

                textView.setText(device.label);
                image.setImageResource(ResourceMapper.getDeviceIcons(device.icon)[0]);

                if (icon == Device.DeviceIcon.blinds) {
                    image.setImageResource(ResourceMapper.getDeviceIcons(icon)[0]);
                }
            } else {
                ((TextView) convertView.findViewById(R.id.device_text)).setText(device.label);
                ((ImageView) convertView.findViewById(R.id.device_image)).setImageResource(ResourceMapper.getDeviceIcons(device.icon)[0]);
                // Locked rows show only the label and icon, with no checkbox and a disabled
                // layout.
                convertView.findViewById(R.id.device_cbx).setVisibility(View.GONE);
                convertView.findViewById(R.id.rLayout).setEnabled(false);
            }

            return convertView;
        }
    }
}
