/*
 * Click handler that toggles the room screen's side menu. Opening shows the menu with the slide-in
 * animation, raises the menu button and the test view, hides the left control box and aligns the
 * given params to the parent's left edge. Closing plays the slide-out animation, hides the menu
 * and shows the control box again. In the white theme the menu button image is swapped both ways.
 */
package app.ui;

import android.view.View;
import android.widget.RelativeLayout;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityRoomMain;

public class RoomMenuToggleListener implements View.OnClickListener {
    public final ActivityRoomMain main;
    public final RelativeLayout.LayoutParams params;

    public RoomMenuToggleListener(ActivityRoomMain amr, RelativeLayout.LayoutParams rp) {
        main = amr;
        params = rp;
    }

    @Override
    public void onClick(View view) {
        // Only GONE counts as closed; a VISIBLE or INVISIBLE menu takes the closing branch.
        if (ActivityRoomMain.getSideMenu(main).getVisibility() == View.GONE) {
            ActivityRoomMain.getSideMenu(main).setVisibility(View.VISIBLE);
            ActivityRoomMain.getSideMenu(main).startAnimation(main.slideInAnimation);
            ActivityRoomMain.getSideMenuButton(main).bringToFront();
            main.findViewById(R.id.test).bringToFront();
            main.findViewById(R.id.controlBoxLeft).setVisibility(View.INVISIBLE);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            if (ActivityRoomMain.isWhiteTheme(main)) {
                ActivityRoomMain.getSideMenuButton(main).setImageResource(R.drawable.tecky_nastaveni);
            }
        } else {
            ActivityRoomMain.getSideMenu(main).startAnimation(ActivityRoomMain.getSlideOutAnimation(main));
            ActivityRoomMain.getSideMenu(main).setVisibility(View.GONE);
            main.findViewById(R.id.controlBoxLeft).setVisibility(View.VISIBLE);
            if (ActivityRoomMain.isWhiteTheme(main)) {
                ActivityRoomMain.getSideMenuButton(main).setImageResource(R.drawable.white_tecky_nastaveni);
            }
        }
    }
}
