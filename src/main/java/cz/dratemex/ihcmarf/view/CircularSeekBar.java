package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Circular slider: an arc of sweepAngle degrees, starting at startAngle + arc rotation (clockwise from
 * 3 o'clock), with a progress arc and a round thumb. Dragging the thumb along the arc changes the progress.
 */
public class CircularSeekBar extends View {

    public interface CircularSeekBarListener {
        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    public int mMax = 100;
    public int mProgress = 0;
    public int startAngle = 0;
    public int sweepAngle = 360;
    public int arcRotation = 0;
    public boolean touchInside = true;
    public boolean roundedEdges = false;
    public boolean touchEnabled = true;
    // thumb hidden while the value is not set by the user (program or holiday mode)
    public boolean thumbHidden = false;
    // progress arc drawn from the middle of the arc (temperature correction around zero)
    public boolean progressFromMiddle = false;
    public float thumbSize;
    public Paint mArcPaint;
    public Paint mProgressPaint;
    public Drawable mThumb;
    public CircularSeekBarListener listener;

    public final RectF arcRect = new RectF();
    public float centerX, centerY, radius;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        mArcPaint = new Paint();
        mArcPaint.setColor(Color.GRAY);
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(dp(2));

        mProgressPaint = new Paint(mArcPaint);
        mProgressPaint.setColor(Color.WHITE);

        GradientDrawable thumb = new GradientDrawable();
        thumb.setShape(GradientDrawable.OVAL);
        thumb.setColor(Color.WHITE);
        mThumb = thumb;
        setSmallThumb(false);
    }

    public final float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setOnSeekArcChangeListener(CircularSeekBarListener listener) {
        this.listener = listener;
    }

    public int getmProgress() {
        return mProgress;
    }

    /**
     * Sets the progress and tells the listener (not as a user change).
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, mMax));
        notifyProgressChanged(false);
        invalidate();
    }

    /**
     * Sets the progress without telling the listener.
     */
    public void setmProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    public void setmMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setStartAngle(int angle) {
        startAngle = angle;
        invalidate();
    }

    public void setSweepAngle(int angle) {
        sweepAngle = angle;
        invalidate();
    }

    public void setArcRotation(int rotation) {
        arcRotation = rotation;
        invalidate();
    }

    /**
     * true: a touch anywhere but the very centre moves the thumb; false: only a touch on the ring does.
     */
    public void setTouchInSide(boolean inside) {
        touchInside = inside;
    }

    public void setRoundedEdges(boolean rounded) {
        roundedEdges = rounded;
        applyCap(mArcPaint);
        applyCap(mProgressPaint);
        invalidate();
    }

    public final void applyCap(Paint paint) {
        paint.setStrokeCap(roundedEdges ? Paint.Cap.ROUND : Paint.Cap.BUTT);
    }

    public void setmArcPaint(Paint paint) {
        mArcPaint = paint;
        applyCap(paint);
        updateGeometry();
        invalidate();
    }

    public void setmProgressPaint(Paint paint) {
        mProgressPaint = paint;
        applyCap(paint);
        updateGeometry();
        invalidate();
    }

    public Drawable getmThumb() {
        return mThumb;
    }

    public void setmThumb(Drawable thumb) {
        mThumb = thumb;
        invalidate();
    }

    public void setSmallThumb(boolean small) {
        thumbSize = dp(small ? 12 : 24);
        if (mThumb instanceof GradientDrawable) {
            ((GradientDrawable) mThumb).setSize((int) thumbSize, (int) thumbSize);
        }
        updateGeometry();
        invalidate();
    }

    public void setTouchEnabled(boolean enabled, boolean hideThumb) {
        touchEnabled = enabled;
        thumbHidden = hideThumb;
        invalidate();
    }

    public void setControlState(boolean enabled, boolean hideThumb) {
        setTouchEnabled(enabled, hideThumb);
    }

    public void setEnabledState(boolean enabled, boolean hideThumb) {
        setTouchEnabled(enabled, hideThumb);
    }

    public void setSeekEnabled(boolean enabled, boolean hideThumb) {
        setTouchEnabled(enabled, hideThumb);
    }

    public void setModeEnabled(boolean enabled, boolean hideThumb) {
        setTouchEnabled(enabled, hideThumb);
    }

    public void setSeekBarLocked(boolean enabled, boolean hideThumb) {
        setTouchEnabled(enabled, hideThumb);
    }

    public void notifyProgressChanged(boolean fromUser) {
        if (listener != null) {
            listener.onProgressChanged(this, mProgress, fromUser);
        }
    }

    public void notifyStartTracking() {
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    public void notifyStopTracking() {
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateGeometry();
    }

    public final void updateGeometry() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float stroke = Math.max(mArcPaint.getStrokeWidth(), mProgressPaint.getStrokeWidth());
        centerX = getPaddingLeft() + width / 2f;
        centerY = getPaddingTop() + height / 2f;
        radius = Math.max(0, Math.min(width, height) / 2f - Math.max(thumbSize, stroke) / 2f);
        arcRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float arcStart = startAngle + arcRotation;
        canvas.drawArc(arcRect, arcStart, sweepAngle, false, mArcPaint);

        float progressSweep = mMax > 0 ? sweepAngle * (float) mProgress / mMax : 0;
        float from = progressFromMiddle ? sweepAngle / 2f : 0;
        float low = Math.min(from, progressSweep);
        canvas.drawArc(arcRect, arcStart + low, Math.max(from, progressSweep) - low, false, mProgressPaint);

        if (!thumbHidden && mThumb != null) {
            double angle = Math.toRadians(arcStart + progressSweep);
            int x = Math.round(centerX + radius * (float) Math.cos(angle));
            int y = Math.round(centerY + radius * (float) Math.sin(angle));
            int half = Math.round(thumbSize / 2);
            mThumb.setBounds(x - half, y - half, x + half, y + half);
            mThumb.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float dx = event.getX() - centerX;
                float dy = event.getY() - centerY;
                float ignoreRadius = touchInside ? radius / 4 : radius - thumbSize;
                if (Math.sqrt(dx * dx + dy * dy) < ignoreRadius) {
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                updateFromTouch(event.getX(), event.getY());
                notifyStartTracking();
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                updateFromTouch(event.getX(), event.getY());
                notifyStopTracking();
                return true;
            case MotionEvent.ACTION_CANCEL:
                notifyStopTracking();
                return true;
        }
        return false;
    }

    public final void updateFromTouch(float x, float y) {
        if (sweepAngle <= 0) {
            return;
        }
        float angle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
        float relative = ((angle - startAngle - arcRotation) % 360 + 360) % 360;
        if (relative > sweepAngle) {
            // in the gap of the arc: the nearer end
            relative = relative - sweepAngle < 360 - relative ? sweepAngle : 0;
        }
        int progress = Math.round(relative / sweepAngle * mMax);
        if (progress != mProgress) {
            mProgress = progress;
            notifyProgressChanged(true);
            invalidate();
        }
    }
}
