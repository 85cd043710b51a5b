/*
 * Click handler for one device row in the picker list; it flips the row's checkbox and keeps the
 * fragment's selected-device list in step. A device is added only when nothing is selected yet, or
 * when its kind, parsed from its product type, matches the kind stored for the selection and the
 * count is below the server maximum. Every accepted change refreshes the fragment's adapter.
 */
package app.picker;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import app.device.Device;
import app.util.ServerLimits;
import cz.dratemex.ihc_mairf_cloud.R;

public class DeviceToggleListener implements View.OnClickListener {

    public final DevicePickerFragment.DeviceAdapter adapter;
    public final CheckBox checkBox;
    public final Device device;

    public DeviceToggleListener(DevicePickerFragment.DeviceAdapter adapter, CheckBox checkBox, Device device) {
        this.adapter = adapter;
        this.checkBox = checkBox;
        this.device = device;

    }

    @Override
    public void onClick(View v) {

        // An unchecked box means the click is a selection attempt; a checked box means a removal.
        if (!checkBox.isChecked()) {
            if (DevicePickerFragment.getSelectedDevices(adapter.fragment).size() == 0) {
                // the first selected device decides which kind may be selected
                DevicePickerFragment.setSelectedType(adapter.fragment, Device.DeviceKind.parseModelCode(device.productType));
                checkBox.setChecked(true);
                DevicePickerFragment.getSelectedDevices(adapter.fragment).add(device);
                DevicePickerFragment.getAdapter(adapter.fragment).notifyDataSetChanged();
            } else if (Device.DeviceKind.parseModelCode(device.productType) == DevicePickerFragment.getSelectedType(adapter.fragment)) {
                // If the maximum is 5, a sixth device is refused because a size of 5 is not below
                // 5.
                if (DevicePickerFragment.getSelectedDevices(adapter.fragment).size() < ServerLimits.getAutomatDevicesMax()) {
                    checkBox.setChecked(true);
                    DevicePickerFragment.getSelectedDevices(adapter.fragment).add(device);
                    DevicePickerFragment.getAdapter(adapter.fragment).notifyDataSetChanged();
                } else {
                    Toast.makeText(adapter.fragment.h(), adapter.fragment.a(R.string.maxDevicesInDeviceSchedule, new Object[]{"" + ServerLimits.getAutomatDevicesMax()}), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A device of another kind leaves the box unchecked and shows a fixed message.
                Toast.makeText(adapter.fragment.h(), "Musite vybrat stejny typ prvku" , Toast.LENGTH_SHORT).show();
            }

        } else {
            // Deselecting does not clear the stored kind; once the list is empty, the next
            // selection replaces it through the empty-list branch.
            checkBox.setChecked(false);
            DevicePickerFragment.getSelectedDevices(adapter.fragment).remove(device);
            DevicePickerFragment.getAdapter(adapter.fragment).notifyDataSetChanged();

        }

    }
}
