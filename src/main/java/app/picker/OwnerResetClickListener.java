package app.picker;

import android.view.View;

/**
 * Clears the owner's selection, refills it from the owner's device list and cancels its dialog
 */
public class OwnerResetClickListener implements View.OnClickListener {
    public final DevicePickerFragment owner;

    public OwnerResetClickListener(DevicePickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        DevicePickerFragment.getSelectedDevices(owner).clear();
        DevicePickerFragment.setSelectedDevices(owner, DevicePickerFragment.getDevices(owner));
        DevicePickerFragment.getDialog(owner).cancel();
    }
}
