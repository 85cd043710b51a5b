package app.ui;

import android.view.MotionEvent;
import android.view.View;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;

public class PagerTouchListener implements View.OnTouchListener {
    public final ActivityMainTablet tablet;

    public PagerTouchListener(ActivityMainTablet tablet) {
        this.tablet = tablet;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // a touch on the room pages closes the side content
        if (tablet.findViewById(R.id.leftMenu).getVisibility() != View.VISIBLE) {
            tablet.hideSideContent();
        }
        return false;
    }
}
