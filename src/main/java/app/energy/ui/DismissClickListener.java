/*
 * Dialog button listener that closes the price settings fragment's dialog, whatever button or
 * dialog triggered it; the fragment uses it for the yes choice of its back confirmation.
 */
package app.energy.ui;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {
    public final EnergyPriceSettingsFragment fragment;

    public DismissClickListener(EnergyPriceSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogChooser, int which) {
        EnergyPriceSettingsFragment.getPriceDialog(fragment).dismiss();
    }
}
