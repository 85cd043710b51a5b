/*
 * Page listener for the IR controller's vertical pager that keeps two indicator dots in step with
 * the page. Page 0 lights the smart dot and page 1 the classic dot; the other dot gets its off
 * image. The white theme flag picks the w_ drawable variants.
 */
package app.ui;

import android.widget.ImageView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityIRController;
import cz.dratemex.ihcmarf.view.VerticalViewPager;

public class ModeIndicatorPageListener implements VerticalViewPager.OnPageChangeListener {
    public final  ActivityIRController controller;


    public  ModeIndicatorPageListener(ActivityIRController field) {

        controller = field;

    }

    /**
     * Scroll state and offset callbacks do nothing; only a completed selection changes the dots.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Each branch re-reads the theme flag, so the dots follow the theme current at selection
        // time.
        if (position == 0) {
            ((ImageView)controller.findViewById(R.id.smart)).setImageResource(ActivityIRController.isWhiteTheme(controller) ? R.drawable.w_tecky_stranky_on : R.drawable.tecky_stranky_on);
        } else {
            ((ImageView)controller.findViewById(R.id.smart)).setImageResource(ActivityIRController.isWhiteTheme(controller) ? R.drawable.w_tecky_stranky_off : R.drawable.tecky_stranky_off);
        }
        // The two checks are independent, so a position other than 0 or 1 turns both dots off.
        if (position == 1) {
            ((ImageView) controller.findViewById(R.id.classic)).setImageResource(ActivityIRController.isWhiteTheme(controller) ? R.drawable.w_tecky_stranky_on : R.drawable.tecky_stranky_on);
        } else {
            ((ImageView)controller.findViewById(R.id.classic)).setImageResource(ActivityIRController.isWhiteTheme(controller) ? R.drawable.w_tecky_stranky_off : R.drawable.tecky_stranky_off);
        }
    }
}
