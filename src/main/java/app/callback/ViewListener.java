/*
 * Receives click, touch and long-click events on a View, each with an int action.
 */
package app.callback;

import android.view.MotionEvent;
import android.view.View;

public interface ViewListener {
    void onViewClicked(View v, int action);
    void onViewTouched(View v, MotionEvent event, int action);
    void onViewLongClicked(View v, int action);
}
