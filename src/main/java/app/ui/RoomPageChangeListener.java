/*
 * Page listener for the tablet's room pager. When a page is selected it titles the screen with the
 * room label in upper case and starts RequestService with a stateRoom request for that room's key.
 * It then rebuilds the dots row so the dot tagged with the position is on, and shows neighbouring
 * room labels as previous and next hints. Positions index the tablet's page list, so that list
 * must match the pager's pages.
 */
package app.ui;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.device.Room;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.network.RequestService;

import java.util.List;

public class RoomPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
    public final  ActivityMainTablet tablet;

    public final  TextView title;

    /**
     * Dot ImageViews, each tagged with its Integer page index; the same instances are re-added to
     * the dots layout on every selection.
     */
    public final  List pageViews;

    public final  LinearLayout.LayoutParams layoutParams;

    public final  TextView prevView;

    public final  TextView nextView;


    public  RoomPageChangeListener(ActivityMainTablet field, TextView titleText, List dots, LinearLayout.LayoutParams params, TextView prevText, TextView nextText) {

        tablet = field;

        title = titleText;

        pageViews = dots;

        layoutParams = params;

        prevView = prevText;

        nextView = nextText;

    }

    /**
     * Both scroll callbacks are empty; only the selection callback below updates the screen.
     */
    @Override
    public void a(int state) {
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void b(int currentPos) {
        title.setText(((Room)ActivityMainTablet.getPageList(tablet).get(currentPos)).label.toUpperCase());
        tablet.startService((new Intent(tablet, RequestService.class)).putExtra("requestType", RequestService.RequestType.stateRoom).putExtra("roomId", ((Room)ActivityMainTablet.getPageList(tablet).get(currentPos)).key));
        // Views are removed before being re-added because a view can have only one parent; each is
        // inserted at index 0, so dots listed for pages 0,1,2 end up laid out as 2,1,0.
        ActivityMainTablet.getDotsLayout(tablet).removeAllViews();
        for (ImageView image : (List<ImageView>) pageViews) {
            // The match uses equals against a boxed Integer, so only a tag holding that same
            // Integer value turns on.
            if (image.getTag().equals(Integer.valueOf(currentPos))) {
                image.setImageResource(ActivityMainTablet.isWhiteTheme(tablet) ? R.drawable.w_tecky_stranky_on : R.drawable.tecky_stranky_on);
            } else {
                image.setImageResource(ActivityMainTablet.isWhiteTheme(tablet) ? R.drawable.w_tecky_stranky_off : R.drawable.tecky_stranky_off);
            }
            ActivityMainTablet.getDotsLayout(tablet).addView(image, 0, layoutParams);
        }
        // The first page has no previous room and the last has no next, so those hints are
        // blanked; e.g. with three rooms and position 2, prev shows room 1 and next is empty.
        if (currentPos > 0) {
            prevView.setText(((Room)ActivityMainTablet.getPageList(tablet).get(currentPos - 1)).label.toUpperCase());
        } else {
            prevView.setText("");
        }
        if (currentPos < ActivityMainTablet.getPageList(tablet).size() - 1) {
            nextView.setText(((Room)ActivityMainTablet.getPageList(tablet).get(currentPos + 1)).label.toUpperCase());
        } else {
            nextView.setText("");
        }
    }
}
