/*
 * On a negative click, sets the fragment's multi-select flag to false, then cancels the fragment's
 * dialog.
 */
package app.picker;

import android.view.View;

/**
 * Handle negative click.
 */
public class NegativeClickListener2 implements View.OnClickListener {

    public final EnergyDevicePickerFragment dialog;

    public NegativeClickListener2(EnergyDevicePickerFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        EnergyDevicePickerFragment.setMultiSelect(dialog, false);
        EnergyDevicePickerFragment.getDialog(dialog).cancel();
    }
}
