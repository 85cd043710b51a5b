/*
 * Dialog whose back key dismisses the dialog held by the owning EnergyDetailFragment; super is not
 * called, so the default back handling is skipped.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;

public class BackPressAwareDialog extends Dialog {
    public final EnergyDetailFragment owner;

    public BackPressAwareDialog(EnergyDetailFragment owner, Context context, int theme) {
        super(context, theme);
        this.owner = owner;
    }

    @Override
    public void onBackPressed() {
        EnergyDetailFragment.getDialog(owner).dismiss();
    }
}
