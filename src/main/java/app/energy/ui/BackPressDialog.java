/*
 * Overrides the back key of a dialog so that it asks for confirmation first. When the owning
 * EnergyPriceDialog has a context, a yes/no alert warns about leaving without saving. Only a yes,
 * handled by CancelDismissListener, dismisses the owner's dialog.
 */
package app.energy.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import cz.dratemex.ihc_mairf_cloud.R;

public class BackPressDialog extends Dialog {
    
    public final EnergyPriceDialog owner;
    
    public BackPressDialog(EnergyPriceDialog owner, Context context, int themeResId) {
        super(context, themeResId);
        this.owner = owner;
    }
    
    @Override
    public void onBackPressed() {
    
        if (owner.getContext() != null) {
            AlertDialog.Builder dialog =
                    new AlertDialog.Builder(
                            owner.getContext(),
                            R.style.MaterialDialog);
            dialog.setMessage(R.string.backButtonDialogWithoutSave);
            dialog.setNegativeButton(android.R.string.no, null);
            dialog.setPositiveButton(android.R.string.yes, new CancelDismissListener(this));
            dialog.create().show();
        } else {
            // With no context no alert can be built, so the owner's dialog is closed at once
            // without asking.
            owner.dialog.dismiss();
        }
    }
}
