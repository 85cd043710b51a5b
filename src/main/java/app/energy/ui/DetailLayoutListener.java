/*
 * After every global layout pass, reads the measured width of the view returned by getM_hsv and
 * stores it through setmHorizontalScrollViewWidth on the getM_db object of the given
 * ActivityEnergyDetail.
 */
package app.energy.ui;

import android.view.ViewTreeObserver;

import cz.dratemex.ihcmarf.energy.ActivityEnergyDetail;

public class DetailLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	public final ActivityEnergyDetail detail;

	public DetailLayoutListener(ActivityEnergyDetail energySettingsDialog) {
		detail = energySettingsDialog;
	}

	@Override
	public void onGlobalLayout() {
		ActivityEnergyDetail.getM_db(detail).setmHorizontalScrollViewWidth(ActivityEnergyDetail.getM_hsv(detail).getMeasuredWidth());//real width of horizontal scroll view
	}
}
