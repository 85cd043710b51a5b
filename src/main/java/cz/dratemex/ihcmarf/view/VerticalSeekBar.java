/*
 * A SeekBar drawn and measured rotated by a quarter turn, so it runs vertically with its maximum
 * at the top. Measure specs and sizes are swapped before reaching the superclass, and drawing is
 * rotated to match. Touches map the Y coordinate to progress, and the listener is told when a
 * gesture ends or is cancelled.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import app.callback.SeekBarListener;

public class VerticalSeekBar extends SeekBar {
    public SeekBarListener listener;
    public boolean touchEnabled = true;

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas c) {
        // Rotating by -90 and shifting by the height makes the superclass's horizontal drawing
        // fill the view bottom to top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The superclass measured with swapped specs, so its result is swapped back into this
        // view's real orientation.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !touchEnabled) {
            // Returning false leaves the event unconsumed so other views can take it.
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Y grows downward, so the top gives max and the bottom gives 0. For example, with
                // max 100, height 200 and y 50: 100 - 25 = 75.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                // Passes the current size through the swapping onSizeChanged so the superclass
                // lays out the thumb for the new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                if(event.getAction() == MotionEvent.ACTION_UP && listener != null){
                    listener.onSeekBarBound(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if(listener != null){
                    listener.onSeekBarBound(this);
                }
                break;
        }
        return true;
    }

    public void setOnVerticalSeekBarListener(SeekBarListener listener){
        this.listener = listener;
    }
    
    public synchronized void setProgressAndThumb(int progress) {
        // The expression reduces to progress; the size call then lays out the thumb as after a
        // touch.
        setProgress(getMax() - (getMax() - progress));
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
    
    public void setTouchEnabled(boolean val){
        touchEnabled = val;
    }
}
