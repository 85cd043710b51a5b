/*
 * Click handler that cancels the dialog obtained from the DevicePickerFragment passed to its
 * constructor, whichever view was clicked.
 */
package app.picker;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {

    public final DevicePickerFragment fragment;

    public CancelClickListener(final DevicePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        DevicePickerFragment.getDialog(fragment).cancel();
    }

}
