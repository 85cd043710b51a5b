package app.alarm.ui;

import android.view.MotionEvent;
import android.view.View;

// Drops touches on the brightness bar while the last value is still being sent
public class BrightnessTouchListener implements View.OnTouchListener {
    public final ColorPickerFragment colorFragment;
    public final DeviceWhiteFragment whiteFragment;

    public BrightnessTouchListener(ColorPickerFragment fragment) {
        this.colorFragment = fragment;
        this.whiteFragment = null;
    }

    public BrightnessTouchListener(DeviceWhiteFragment fragment) {
        this.colorFragment = null;
        this.whiteFragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (colorFragment != null) return ColorPickerFragment.isUpdating(colorFragment);
        return DeviceWhiteFragment.isIgnoreUpdates(whiteFragment);
    }
}
