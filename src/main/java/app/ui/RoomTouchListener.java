package app.ui;

import android.view.MotionEvent;
import android.view.View;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityRoomMain;

public class RoomTouchListener implements View.OnTouchListener {
    public final ActivityRoomMain main;

    public RoomTouchListener(ActivityRoomMain main) {
        this.main = main;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // a touch on the pages closes the side menu
        if (ActivityRoomMain.getSideMenu(main).getVisibility() == View.VISIBLE) {
            ActivityRoomMain.getSideMenu(main).startAnimation(ActivityRoomMain.getSlideOutAnimation(main));
            ActivityRoomMain.getSideMenu(main).setVisibility(View.GONE);
            main.findViewById(R.id.controlBoxLeft).setVisibility(View.VISIBLE);
            if (ActivityRoomMain.isWhiteTheme(main)) {
                ActivityRoomMain.getSideMenuButton(main).setImageResource(R.drawable.white_tecky_nastaveni);
            }
        }
        return false;
    }
}
