/*
 * Global-layout listener that, on each layout pass it sees, passes the measured width of the
 * EnergyDetailFragment chart scroll view to that fragment's chart.
 */
package app.ui;

import android.view.ViewTreeObserver;

public class HorizontalScrollWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final EnergyDetailFragment owner;

    public HorizontalScrollWidthListener(EnergyDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        EnergyDetailFragment.getChart(owner).setmHorizontalScrollViewWidth(EnergyDetailFragment.getChartScrollView(owner).getMeasuredWidth());
    }
}
