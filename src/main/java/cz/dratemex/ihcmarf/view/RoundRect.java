/*
 * Draws one filled rounded rectangle of fixed size, 61.3 by 19.3 dp, at the view's top-left
 * corner; it is red until setPaintColor sets another color and redraws.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.util.ResourceMapper;

public class RoundRect extends View {

    public Paint paint;
    public RectF bounds;

    public RoundRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        bounds = new RectF(0,0, ResourceMapper.dpToPx(61.3f, context),ResourceMapper.dpToPx(19.3f, context));
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The corner radii differ, 1.5 dp horizontally and 4 dp vertically, which gives elliptical
        // corners.
        canvas.drawRoundRect(bounds, ResourceMapper.dpToPx(1.5f, getContext()),
                ResourceMapper.dpToPx(4f, getContext()), paint);
    }
}
