/*
 * Keeps the main screen's header and side strip in step with the ViewPager. On each page selection
 * it sets the current title and the two neighbouring titles, redraws the page-indicator dots,
 * switches the empty-state view, and shows or hides the side menu button. Scroll callbacks do
 * nothing. Menu titles come from ActivityMain.getMenuItems and are indexed by the same position as
 * the pager.
 */
package app.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.activity.FragDevices;
import cz.dratemex.ihcmarf.scenes.FragScenes;
import app.database.ElanDao;
import app.util.Preferences;

public class MainPageChangeListener implements ViewPager.OnPageChangeListener {
    public final ActivityMain mainActivity;
    public final TextView currentTitle;
    public final LinearLayout.LayoutParams pageParams;
    public final TextView previousTitle;
    public final TextView nextTitle;

    public MainPageChangeListener(ActivityMain main, TextView current, LinearLayout.LayoutParams params, TextView previous, TextView next) {
        mainActivity = main;
        currentTitle = current;
        pageParams = params;
        previousTitle = previous;
        nextTitle = next;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The menu list must have an entry for every page position. Worked example with four
        // items: at position 0 the left strip is blank and the right shows item 1 upper-cased; at
        // position 3 the left shows item 2 and the right is blank.
        currentTitle.setText(ActivityMain.getMenuItems(mainActivity).get(position).toUpperCase());


        // The side layout is cleared and every dot is re-added at index 0, so the dots end up in
        // the reverse order of pageIndicators. A dot counts as current only when its tag equals
        // the boxed Integer position; a tag of another numeric type never matches.
        ActivityMain.getSideMenuLayout(mainActivity).removeAllViews();
        for (ImageView item : mainActivity.pageIndicators) {
            if (item.getTag().equals(position))
                item.setImageResource(ActivityMain.isWhiteTheme(mainActivity) ? R.drawable.w_tecky_stranky_on : R.drawable.tecky_stranky_on);
            else
                item.setImageResource(ActivityMain.isWhiteTheme(mainActivity) ? R.drawable.w_tecky_stranky_off : R.drawable.tecky_stranky_off);
            ActivityMain.getSideMenuLayout(mainActivity).addView(item, 0, pageParams);
        }

        //left strip in menu title
        if (position > 0)
            previousTitle.setText(ActivityMain.getMenuItems(mainActivity).get(position - 1).toUpperCase());
        else
            previousTitle.setText("");

        //right strip in menu title
        if (position < ActivityMain.getMenuItems(mainActivity).size() - 1)
            nextTitle.setText(ActivityMain.getMenuItems(mainActivity).get(position + 1).toUpperCase());
        else
            nextTitle.setText("");

        //show / hide empty view
        if (ElanDao.countNonPromo(Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) < 1) {
            // The empty view is shown only when countNonPromo returns fewer than one for the
            // current CLOUD_CONNECTED value and the page is a rooms, devices or scenes fragment.
            // Every other case hides it.
            if (ActivityMain.getPagerAdapter(mainActivity).getItem(position) instanceof RoomsFragment ||
                    ActivityMain.getPagerAdapter(mainActivity).getItem(position) instanceof FragDevices ||
                    ActivityMain.getPagerAdapter(mainActivity).getItem(position) instanceof FragScenes) {
                mainActivity.findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
            } else
                mainActivity.findViewById(R.id.emptyView).setVisibility(View.GONE);
        } else
            mainActivity.findViewById(R.id.emptyView).setVisibility(View.GONE);

        //show / hide side menu button
        ActivityMain.getPagerAdapter(mainActivity).getItem(position);
        // The button becomes INVISIBLE rather than GONE on the energy overview page, so it keeps
        // its space in the layout.
        if (ActivityMain.getPagerAdapter(mainActivity).getItem(position) instanceof EnergyOverviewFragment) {
            ActivityMain.getSideMenuButton(mainActivity).setVisibility(View.INVISIBLE);
        } else {
            ActivityMain.getSideMenuButton(mainActivity).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
