/*
 * Yes-button handler for the back-press alert: a click goes through the wrapped BackPressDialog to
 * its owner and dismisses that owner's dialog.
 */
package app.energy.ui;

import android.content.DialogInterface;

public class CancelDismissListener implements DialogInterface.OnClickListener {
    
    public final BackPressDialog dialog;
    
    public CancelDismissListener(BackPressDialog wrap) {
        dialog = wrap;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.owner.dialog.dismiss();
    }
}
