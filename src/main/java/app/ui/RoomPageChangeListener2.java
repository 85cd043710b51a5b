/*
 * Page listener for the room screen, where positions list all rooms first and then all devices.
 * For position i, b sets the title and the current room or device. It rebuilds the dot indicator,
 * highlighting the dot tagged i, and fills prevLabel and nextLabel with the neighbouring names,
 * crossing from rooms to devices where needed.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityRoomMain;

import java.util.List;

public class RoomPageChangeListener2 implements android.support.v4.view.ViewPager.OnPageChangeListener {

    public final ActivityRoomMain main;
    public final TextView title;
    public final List dots;
    public final LinearLayout.LayoutParams dotParams;
    public final TextView prevLabel;
    public final TextView nextLabel;

    public RoomPageChangeListener2(ActivityRoomMain amr, TextView t, List d, LinearLayout.LayoutParams param, TextView tv1, TextView tv2) {
        main = amr;
        title = t;
        dots = d;
        dotParams = param;
        prevLabel = tv1;
        nextLabel = tv2;
    }

    @Override
    public void a(int i, float v, int i1) {

    }

    @Override
    public void b(int i) {

        // Indices below the room count are rooms; for example, with 3 rooms and 2 devices, i=3 is
        // device 0 and i=4 is device 1.
        if (i < ActivityRoomMain.getRooms(main).size()) {
            title.setText(ActivityRoomMain.getRooms(main).get(i).label.toUpperCase());
            main.currentRoom = ActivityRoomMain.getRooms(main).get(i);


            // The status bar shows only when the room's houseId is in the disconnected list;
            // updateElanStatusBar runs in both cases.
            if (main.disconnectedList.size() > 0 && main.disconnectedList.contains(main.currentRoom.houseId)) {
                main.elanStatusBar.setVisibility(View.VISIBLE);
            } else {
                main.elanStatusBar.setVisibility(View.GONE);
            }
            main.updateElanStatusBar();

            // cancelHideAlarm runs before the alarm text for the new room's key is shown.
            main.cancelHideAlarm();
            main.showAlarmText(ActivityRoomMain.getRooms(main).get(i).key);


            // The indicator is cleared and rebuilt on every change; each addView at index 0
            // prepends, so the dots appear in reverse list order.
            ActivityRoomMain.getSlideIndicator(main).removeAllViews();

            ImageView p;
            for (Object aDot : dots) {
                p = (ImageView) aDot;
                // i is boxed to an Integer for equals, so a dot matches only if its tag is an
                // Integer with the same value.
                if (p.getTag().equals(i)) {
                    p.setImageResource((ActivityRoomMain.isWhiteTheme(main)) ? R.drawable.w_tecky_stranky_on : R.drawable.tecky_stranky_on);
                } else {
                    p.setImageResource((ActivityRoomMain.isWhiteTheme(main)) ? R.drawable.w_tecky_stranky_off : R.drawable.tecky_stranky_off);
                }
                ActivityRoomMain.getSlideIndicator(main).addView(p, 0, dotParams);
            }

            if (i > 0) {
                prevLabel.setText(ActivityRoomMain.getRooms(main).get(i - 1).label.toUpperCase());
            } else {
                prevLabel.setText("");
            }
            // On the last room, the next label names the first device when there is one; for
            // example, with 3 rooms, i=2 shows device 0.
            if (i < ActivityRoomMain.getRooms(main).size() - 1) {
                nextLabel.setText(ActivityRoomMain.getRooms(main).get(i + 1).label.toUpperCase());
            } else {
                if ( (ActivityRoomMain.getDevices(main).size()>0) && (i == ActivityRoomMain.getRooms(main).size()-1) ) {
                    nextLabel.setText(ActivityRoomMain.getDevices(main).get(0).label.toUpperCase());
                } else {
                    nextLabel.setText("");
                }
            }
        } else {
            // The device offset is i minus the room count, so i must be below rooms plus devices
            // or get throws.
            main.currentDevice = ActivityRoomMain.getDevices(main).get(i - ActivityRoomMain.getRooms(main).size());
            title.setText(main.currentDevice.label.toUpperCase());
            main.elanStatusBar.setVisibility(View.GONE);


            ActivityRoomMain.getSlideIndicator(main).removeAllViews();

            ImageView p;
            for (Object dot : dots) {
                p = (ImageView) dot;
                if (p.getTag().equals(i)) {
                    p.setImageResource((ActivityRoomMain.isWhiteTheme(main)) ? R.drawable.w_tecky_stranky_on : R.drawable.tecky_stranky_on);
                } else {
                    p.setImageResource((ActivityRoomMain.isWhiteTheme(main)) ? R.drawable.w_tecky_stranky_off : R.drawable.tecky_stranky_off);
                }
                ActivityRoomMain.getSlideIndicator(main).addView(p, 0, dotParams);
            }

            // The first device page (offset 0) uses the last room as its previous label when rooms
            // exist; for example, with 3 rooms, i=3 shows room 2.
            if (i - ActivityRoomMain.getRooms(main).size() > 0) {
                prevLabel.setText(ActivityRoomMain.getDevices(main).get(i - ActivityRoomMain.getRooms(main).size() - 1).label.toUpperCase());
            } else if ((ActivityRoomMain.getRooms(main).size() > 0) && ((i - ActivityRoomMain.getRooms(main).size()) == 0)) {
                prevLabel.setText(ActivityRoomMain.getRooms(main).get(ActivityRoomMain.getRooms(main).size() - 1).label.toUpperCase());
            } else {
                prevLabel.setText("");
            }
            // The last device has nothing after it, so its next label is empty.
            if (i - ActivityRoomMain.getRooms(main).size() < ActivityRoomMain.getDevices(main).size() - 1) {
                nextLabel.setText(ActivityRoomMain.getDevices(main).get(i - ActivityRoomMain.getRooms(main).size() + 1).label.toUpperCase());
            } else {
                nextLabel.setText("");
            }


        }
    }

    @Override
    public void a(int i) {

    }
}
