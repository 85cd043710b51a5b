/*
 * Click listener that flips the checked state of the given CheckedTextView on each click,
 * independent of the clicked view; it also holds the adapter it was created with.
 */
package app.energy.ui;

import android.view.View;
import android.widget.CheckedTextView;

public class CheckToggleListener implements View.OnClickListener {

    public final EnergySettingsDialog.EnergyExpandableAdapter owner;
    public final CheckedTextView checkView;

    public CheckToggleListener(EnergySettingsDialog.EnergyExpandableAdapter owner, CheckedTextView checkView) {
        this.owner = owner;
        this.checkView = checkView;
    }

    @Override
    public void onClick(View view) {
        checkView.setChecked(!checkView.isChecked());
    }
}
