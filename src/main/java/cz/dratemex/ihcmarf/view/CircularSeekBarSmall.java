package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The small circular slider of the room tiles, with a small thumb.
 */
public class CircularSeekBarSmall extends CircularSeekBar {

    public interface CircularSeekBarListener {
        void onProgressChanged(CircularSeekBarSmall seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBarSmall seekBar);

        void onStopTrackingTouch(CircularSeekBarSmall seekBar);
    }

    public CircularSeekBarListener smallListener;

    public CircularSeekBarSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSmallThumb(true);
    }

    public void setOnSeekArcChangeListener(CircularSeekBarListener listener) {
        smallListener = listener;
    }

    public void setTouchEnable(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * Temperature correction: the progress arc grows from the middle of the arc, where the correction is zero.
     */
    public void setShowTempMode(boolean tempMode) {
        progressFromMiddle = tempMode;
        invalidate();
    }

    @Override
    public void notifyProgressChanged(boolean fromUser) {
        if (smallListener != null) {
            smallListener.onProgressChanged(this, mProgress, fromUser);
        }
    }

    @Override
    public void notifyStartTracking() {
        if (smallListener != null) {
            smallListener.onStartTrackingTouch(this);
        }
    }

    @Override
    public void notifyStopTracking() {
        if (smallListener != null) {
            smallListener.onStopTrackingTouch(this);
        }
    }
}
