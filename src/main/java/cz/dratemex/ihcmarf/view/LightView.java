/*
 * Draws a circular level indicator: a ring of on/off segment bitmaps rotated about the view's
 * centre and lit up to activeCount, plus an optional coloured knob in the middle. The knob's
 * paints exist only after setColor has run initPaints, so onDraw skips the knob until then.
 * Neither setColor nor a change to activeCount asks the view to redraw.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class LightView extends View {
    /**
     * Highest segment index drawn lit; 0 means every segment is off.
     */
    public int activeCount;
    public int drawIndex;
    public Paint knobPaint;
    public Paint outlinePaint;
    public Bitmap onBitmap, offBitmap;
    public Paint bitmapPaint = new Paint();

    public LightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setStrokeWidth(0.2f);
        this.onBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.light_signalizace_on);
        this.offBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.light_signalizace_off);
    }

    public final void initPaints() {
        this.knobPaint = new Paint();
        this.knobPaint.setAntiAlias(true);
        this.outlinePaint = new Paint();
        this.outlinePaint.setAntiAlias(true);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setStrokeWidth(0.9f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Angles 0, 8.35, and so on up to 350.7 give 43 segments, indexed 0 to 42.
        this.drawIndex = 0;

        // segments are drawn in a ring around the centre, lit up to activeCount
        for (double rotAngle = 0.0D; rotAngle < 355; rotAngle += 8.35) {
            canvas.save();
            // Each bitmap is drawn at the same spot left of centre, so rotating about the centre
            // spreads them around the ring. The save/restore pair stops the rotations from adding
            // up.
            canvas.rotate((float) rotAngle, this.getWidth() / 2, this.getHeight() / 2);

            // Indices 0 up to activeCount inclusive are lit, so activeCount 5 lights six segments;
            // zero turns them all off.
            if (this.drawIndex > this.activeCount || this.activeCount == 0) {
                canvas.drawBitmap(offBitmap, this.getWidth() / 6.0f, this.getHeight() / 2, this.bitmapPaint);
            } else {
                canvas.drawBitmap(this.onBitmap, this.getWidth() / 6.0f, this.getHeight() / 2, this.bitmapPaint);
            }

            canvas.restore();
            ++this.drawIndex;
        }

        if (this.knobPaint != null && this.outlinePaint != null) {
            // The translation is not undone because the knob is the last thing drawn.
            canvas.translate((float) (this.getWidth() / 2), (float) (this.getHeight() / 2));
            canvas.drawCircle(0.0F, 0.0F, Application.dpToPx(10.6f), this.knobPaint);
            canvas.drawCircle(0.0F, 0.0F, Application.dpToPx(10.6f), this.outlinePaint);
        }
    }

    public void setColor(int color) {
        // Paints are created lazily here, and only then does onDraw draw the knob.
        if (this.knobPaint == null || this.outlinePaint == null) {
            this.initPaints();
        }

        this.knobPaint.setColor(color);
        // A black outline keeps a white knob visible; every other colour gets a white outline.
        if (color == Color.WHITE) {
            this.outlinePaint.setColor(Color.BLACK);
        } else {
            this.outlinePaint.setColor(Color.WHITE);
        }
    }
}
