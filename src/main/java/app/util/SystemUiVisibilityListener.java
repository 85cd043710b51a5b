/*
 * Keeps the navigation bar hidden on one view: whenever it is reported shown, a HideSystemUiTask
 * is posted to hide it five seconds later.
 */
package app.util;

import android.os.Handler;
import android.view.View;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final View view;

    public SystemUiVisibilityListener(View view) {
        this.view = view;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Navigation became visible again: hide it after a delay
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            // new Handler() binds to the Looper of the thread delivering this callback.
            Handler handler = new Handler();
            handler.postDelayed(new HideSystemUiTask(this), 5000);
        }
    }
}
