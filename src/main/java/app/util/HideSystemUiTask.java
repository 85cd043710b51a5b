/*
 * Hides the navigation bar in immersive mode on the view held by the given listener, which posts
 * this task after a delay.
 */
package app.util;

import android.view.View;

public class HideSystemUiTask implements Runnable {
    public final SystemUiVisibilityListener listener;

    public HideSystemUiTask(SystemUiVisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE
        );
    }
}
