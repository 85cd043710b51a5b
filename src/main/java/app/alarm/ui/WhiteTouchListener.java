package app.alarm.ui;

import android.view.MotionEvent;
import android.view.View;

// Drops touches on the white balance bar while the last value is still being sent
public class WhiteTouchListener implements View.OnTouchListener {
    public final DeviceWhiteFragment fragment;

    public WhiteTouchListener(DeviceWhiteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return DeviceWhiteFragment.isIgnoreUpdates(fragment);
    }
}
