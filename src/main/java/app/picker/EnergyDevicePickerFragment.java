/*
 * Shows a dialog that lists energy devices with a checkbox on each row and reports the result to
 * an ActionHandler. newInstance stores the device array and a utility type as arguments. c reads
 * them back, together with the theme preference, and fills devices through populateDevices, which
 * the adapter then renders. The dialog and row layouts switch between white and dark variants on
 * whiteTheme. When P runs, the callback receives null in single-select mode or the whole devices
 * array in multi-select mode.
 */
package app.picker;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import android.support.v4.app.DialogFragment;

import app.callback.ActionHandler;
import app.database.EnergyDeviceTable;
import app.device.UtilityData;
import app.util.Preferences;

import cz.dratemex.ihc_mairf_cloud.R;

import java.util.ArrayList;
import java.util.List;

public class EnergyDevicePickerFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public ListView listView;
    public EnergyDeviceAdapter adapter;
    public ActionHandler callback;
    public UtilityData[] energyDevices;
    public UtilityData.UtilityType type;
    /**
     * Rows shown by the adapter, and in multi-select mode the array passed back to the callback.
     * Only populateDevices adds to it.
     */
    public List<UtilityData> devices = new ArrayList<>();
    public Dialog dialog;
    /**
     * Decides whether P hands the callback the device array or null. It is changed through
     * setMultiSelect.
     */
    public boolean multiSelect = false;
    public boolean whiteTheme = false;

    /**
     * Returns the value it stores, so a caller can set and test the flag in one expression.
     */
    public static boolean setMultiSelect(EnergyDevicePickerFragment fragment, boolean multiSelect) {
        fragment.multiSelect = multiSelect;
        return multiSelect;
    }

    public static List getDevices(EnergyDevicePickerFragment fragment) {
        return fragment.devices;
    }

    public static boolean isWhiteTheme(EnergyDevicePickerFragment fragment) {
        return fragment.whiteTheme;
    }

    public static UtilityData.UtilityType getType(EnergyDevicePickerFragment fragment) {
        return fragment.type;
    }

    public static Dialog getDialog(EnergyDevicePickerFragment fragment) {
        return fragment.dialog;
    }

    /**
     * Reports nothing when no callback was set through setCallback. Because devices holds every
     * listed row, a receiver in multi-select mode gets all of them, each with its enabled flag as
     * it currently stands.
     */
    @Override
    public void P() {
        super.P();
        if (callback != null) {
            if (!multiSelect) {
                callback.handleAction(ActionHandler.ActionKey.energySensorPicker, null);
            } else {
                callback.handleAction(ActionHandler.ActionKey.energySensorPicker, devices.toArray());
            }
        }
    }


    @Override
    public void T() {
        super.T();
    }

    /**
     * Keeps only devices whose unitName contains neither STATUS nor VALUE. An enabled device is
     * kept only when its type equals the requested type. It is then replaced by the table entry
     * found under its startDate, marked enabled and given that type. A disabled device is kept
     * whatever its type, again as its table entry. For example, with type electricity an enabled
     * water device is dropped while a disabled one is listed. Entries are appended, and devices is
     * not cleared first.
     */
    public final void populateDevices() {
        for (UtilityData device : energyDevices) {
            if (!device.unitName.contains("STATUS") && !device.unitName.contains("VALUE")) {
                if (device.enabled) {
                    if (type == UtilityData.UtilityType.electricity) {
                        if (device.type == type) {
                            UtilityData current = EnergyDeviceTable.getByUniqueId(device.startDate);
                            current.enabled = true;
                            current.type = type;
                            devices.add(current);
                        }
                    } else {
                        if (device.type == type) {
                            UtilityData current = EnergyDeviceTable.getByUniqueId(device.startDate);
                            current.enabled = true;
                            current.type = type;
                            devices.add(current);
                        }
                    }
                } else {
                    devices.add(EnergyDeviceTable.getByUniqueId(device.startDate));
                }
            }
        }

    }

    @Override
    public void U() {
        super.U();
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        // The Dialog is kept in a field so getDialog can return it. Before this method runs, that
        // accessor yields null.
        dialog = new Dialog(h(), la());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reads whiteTheme, which c sets from preferences, to pick a background matching the
        // layouts.
        if (whiteTheme) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        } else {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            // A dim amount of 1 darkens whatever lies behind the dark dialog completely.
            dialog.getWindow().setDimAmount(1f);
        }
        return dialog;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
        // These keys match the ones written by newInstance. If the array is absent,
        // populateDevices is skipped and the list stays empty.
        energyDevices = (UtilityData[]) m().getSerializable("energyDevices");
        type = (UtilityData.UtilityType) m().getSerializable("type");
        if (energyDevices != null) {
            populateDevices();
        }
    }

    /**
     * Use this factory so c finds the device array and type under the keys it reads.
     */
    public static EnergyDevicePickerFragment newInstance(UtilityData[] devices, UtilityData.UtilityType type) {
        EnergyDevicePickerFragment fragment = new EnergyDevicePickerFragment();
        Bundle args = new Bundle();
        args.putSerializable("energyDevices", devices);
        args.putSerializable("type", type);
        fragment.m(args);
        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout choice follows whiteTheme, matching the dialog background set in n.
        View view = inflater.inflate(whiteTheme ? R.layout.white_frag_select_picker : R.layout.frag_select_picker, null, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        adapter = new EnergyDeviceAdapter(h());
        listView.setAdapter(adapter);


        view.findViewById(R.id.left).setOnClickListener(new NegativeClickListener2(EnergyDevicePickerFragment.this));

        view.findViewById(R.id.right).setOnClickListener(new PositiveClickListener2(EnergyDevicePickerFragment.this));
        return view;
    }

    public void setCallback(ActionHandler callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    public class EnergyDeviceAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public Context context;
        public final EnergyDevicePickerFragment fragment = EnergyDevicePickerFragment.this;


        public EnergyDeviceAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            // The row count tracks devices directly, so the list shows exactly what
            // populateDevices added.
            return devices.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @TargetApi(11)
        @Override
        public View getView(int pos, View v, ViewGroup parent) {
            // Reuses a recycled row when one is given, and otherwise inflates the row layout for
            // the current theme.
            v = v == null ? inflater.inflate(whiteTheme ? R.layout.white_item_picker_select : R.layout.item_picker_select, null, false) : v;
            final UtilityData device = devices.get(pos);

            RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.rLayout);
            ImageView icon = (ImageView) v.findViewById(R.id.device_image);
            icon.setVisibility(View.GONE);

            TextView name = (TextView) v.findViewById(R.id.device_text);

            CheckBox checkBox = (CheckBox) v.findViewById(R.id.device_cbx);
            // The checkbox shows the device's enabled flag. A tap on the row goes to
            // CheckBoxClickListener, which receives both the box and the device.
            checkBox.setChecked(device.enabled);
            rl.setOnClickListener(new CheckBoxClickListener(this, checkBox, device));
            name.setText(
                    device.unitName);

            return v;
        }
    }
}
