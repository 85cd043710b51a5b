/*
 * Row click handler for the energy type list: a click toggles the row's checkbox, stores the row
 * position as the dialog's selected type and asks the type adapter to redraw its rows.
 */
package app.energy.ui;

import android.view.View;
import android.widget.CheckBox;

public class ItemCheckListener implements View.OnClickListener {
    
    public final EnergySettingsDialog.EnergyTypeAdapter owner;
    public final CheckBox checkBox;
    public final int position;
    
    public ItemCheckListener(EnergySettingsDialog.EnergyTypeAdapter owner, CheckBox checkBox, int position) {
        this.owner = owner;
        this.checkBox = checkBox;
        this.position = position;
    }
    
    @Override public void onClick(View view) {
        checkBox.setChecked(!checkBox.isChecked());
        EnergySettingsDialog.setSelectedType(owner.dialog, position);
        EnergySettingsDialog.getTypeAdapter(owner.dialog).notifyDataSetChanged();
    }
}
