/*
 * Button handler that closes the EnergyPriceDialog's dialog on any click, whatever dialog or
 * button index is passed in.
 */
package app.energy.ui;

import android.content.DialogInterface;

public class CloseClickListener implements DialogInterface.OnClickListener {
    
    public final EnergyPriceDialog owner;
    
    public CloseClickListener(EnergyPriceDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.dialog.dismiss();
    }
}
