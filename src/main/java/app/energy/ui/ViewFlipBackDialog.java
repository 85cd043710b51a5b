/*
 * Dialog that changes the Back action. When the owner's view switcher is showing secondView, Back
 * resets the panel; on any other view it dismisses the owner's dialog.
 */
package app.energy.ui;

import android.app.Dialog;
import android.content.Context;

import cz.dratemex.ihc_mairf_cloud.R;

public class ViewFlipBackDialog extends Dialog {
    
    public final EnergySettingsFragment2 owner;
    
    public ViewFlipBackDialog(EnergySettingsFragment2 owner, Context context, int themeResId) {
        super(context, themeResId);
        this.owner = owner;
    }
    
    @Override
    public void onBackPressed() {
        // The view is compared by reference with the one found by id, so only that exact view
        // instance counts as the second view.
        if (EnergySettingsFragment2.getViewSwitcher(owner).getCurrentView() == EnergySettingsFragment2.getRootView(owner).findViewById(R.id.secondView)) {
            EnergySettingsFragment2.resetPanel(owner);
        } else {
            owner.dialog.dismiss();
        }
    }
}
