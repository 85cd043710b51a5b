package app.ui;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

/**
 * Resets a period button to its unselected look. The text turns black on the white theme and white
 * otherwise, bold is removed and the "off" background drawable is set.
 */
public class PeriodButtonStyler implements Runnable {

    public final EnergyOverviewFragment owner;
    public final TextView view;

    public PeriodButtonStyler(EnergyOverviewFragment owner, TextView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run() {
        if (EnergyOverviewFragment.isWhiteTheme(owner)){
            view.setTextColor(ContextCompat.getColor(Application.getInstance(), R.color.black));
        } else{
            view.setTextColor(ContextCompat.getColor(Application.getInstance(), R.color.white));
        }
        // Style 0 is Typeface.NORMAL; passing the current typeface keeps its font family while
        // dropping bold.
        view.setTypeface(view.getTypeface(), 0);
        view.setBackgroundResource(R.drawable.vyber_periody_off);
    }
}
