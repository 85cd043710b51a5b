package app.alarm.ui;

import android.view.MotionEvent;
import android.view.View;

// Drops touches on the color bar while the last color is still being sent
public class RgbTouchListener implements View.OnTouchListener {
    public final ColorPickerFragment fragment;

    public RgbTouchListener(ColorPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return ColorPickerFragment.isUpdating(fragment);
    }
}
