/*
 * Shows a color strip as wide as the screen, with a thumb marking the chosen point. Dragging moves
 * the thumb, and releasing samples the strip pixel under the finger and passes it to the
 * ColorChangeListener. setColor works the other way, placing the thumb on the strip pixel nearest
 * to a given color.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class SceneRgbPicker extends View
{
	public final Bitmap thumb;
	public final Bitmap strip;
	/**
	 * These are static, so every instance shares one thumb position; -1 in either means nothing is
	 * selected and no thumb is drawn.
	 */
	public static float selectedX = -1;
	public static float selectedY = -1;
	public int color;

	public ColorChangeListener colorListener;

	public SceneRgbPicker(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		thumb = BitmapFactory.decodeResource(getResources(), R.drawable.posuvnik_rgb);
		strip = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.rgb_scene_pasek), getResources().getDisplayMetrics().widthPixels, (int)Application.convertDensity(37), true);
	}

	/**
	 * Clamps the point so that the whole thumb stays inside the strip: with a 40 px thumb, x 5
	 * becomes 20, and on a 1080 px strip x 1075 becomes 1060.
	 */
	public final void moveSelector(float x, float y){
		if(x - thumb.getWidth()/2 < 0)
			selectedX = thumb.getWidth()/2;
		else if(x + thumb.getWidth()/2 > strip.getWidth())
			selectedX = strip.getWidth() - thumb.getWidth()/2;
		else
			selectedX = x;

		if(y - thumb.getHeight()/2 < 0)
			selectedY = thumb.getHeight()/2;
		else if(y + thumb.getHeight()/2 > strip.getHeight())
			selectedY = strip.getHeight() - thumb.getHeight()/2;
		else
			selectedY = y;
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(strip, 0, 0, null);
		if(selectedX != -1 && selectedY != -1)
			canvas.drawBitmap(thumb, selectedX - thumb.getWidth()/2, selectedY - thumb.getHeight()/2, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int)event.getY();
		int x = (int)event.getX();

		// DOWN and MOVE only move the thumb; the color is read and reported on release.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			moveSelector(event.getX(), event.getY());
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// the finger may be released outside the strip
			x = Math.max(0, Math.min(x, strip.getWidth() - 1));
			y = Math.max(0, Math.min(y, strip.getHeight() - 1));
			color = strip.getPixel(x, y);
			if(colorListener != null)
				colorListener.onColorChanged(color);
			break;
		}
		return true;
	}

	/**
	 * Scans every strip pixel for the smallest Euclidean RGB distance; on a tie the first pixel in
	 * row order wins, because the comparison is strict. The listener receives the requested color,
	 * not the color of the matched pixel.
	 */
	public void setColor(int c){
		color = c;

		// find the strip pixel closest to the requested color
		int imageColors[] = new int[strip.getWidth() * strip.getHeight()];
		strip.getPixels(imageColors, 0, strip.getWidth(), 0, 0, strip.getWidth(), strip.getHeight());
		double minDiff = Double.MAX_VALUE;
		int bX = 0;
		int bY = 0;
		for(int y = 0; y < strip.getHeight(); y++){
			for(int x = 0; x < strip.getWidth(); x++){
				int i = y * strip.getWidth() + x;
				double diffR = Color.red(imageColors[i]) - Color.red(c);
				double diffB = Color.blue(imageColors[i]) - Color.blue(c);
				double diffG = Color.green(imageColors[i]) - Color.green(c);
				double diffCol = Math.sqrt(diffR * diffR + diffB * diffB + diffG * diffG);
				if(minDiff > diffCol){
					minDiff = diffCol;
					bX = x;
					bY = y;
				}

			}
		}
		moveSelector(bX, bY);
		invalidate();
		if(colorListener != null)
			colorListener.onColorChanged(color);
	}


	public interface ColorChangeListener {
		void onColorChanged(int c);
	}


	public void setOnSceneRgbPickerColorChangeListener(ColorChangeListener colorListener) {
		this.colorListener = colorListener;
	}
}
