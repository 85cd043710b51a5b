/*
 * Button handler that asks the energy settings activity to show its energy list on any click; the
 * clicked dialog and button index are not used.
 */
package app.energy.ui;

import android.content.DialogInterface;

import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
    
    public final ActivityEnergySettings settings;
    
    public ConfirmClickListener(ActivityEnergySettings settings) {
        this.settings = settings;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        settings.showEnergyList();
    }
}
