/*
 * On every global layout pass, it copies the bar scroll view's measured width into the fragment's
 * bar container when the stored width is not positive or differs from the measured one.
 */
package app.ui;

import android.view.ViewTreeObserver;

public class ScrollWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final EnergyOverviewFragment owner;

    public ScrollWidthListener(EnergyOverviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        // Example: stored 0 and measured 720 stores 720, and stored 720 with measured 600 stores
        // 600. Stored 720 with measured 720 skips the setter.
        if (EnergyOverviewFragment.getAllBars(owner).getmHorizontalScrollViewWidth() <= 0 || EnergyOverviewFragment.getAllBars(owner).getmHorizontalScrollViewWidth() != EnergyOverviewFragment.getBarScrollView(this.owner).getMeasuredWidth()) {
            EnergyOverviewFragment.getAllBars(this.owner).setmHorizontalScrollViewWidth(EnergyOverviewFragment.getBarScrollView(this.owner).getMeasuredWidth());
        }
    }
}
