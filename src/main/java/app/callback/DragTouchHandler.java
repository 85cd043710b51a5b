/*
 * Lets a floating window be dragged by touch and reports single taps, leaving the window update
 * and the tap action to subclasses. Each touch event goes first to a GestureDetector for tap
 * detection and then through a down, move, up cycle. On down the window origin and finger position
 * are saved, each move offsets the saved origin, and on up the final position is stored in
 * Preferences.
 */
package app.callback;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.util.Preferences;

public abstract class DragTouchHandler implements View.OnTouchListener {
	
	/**
	 * Receives every event before the drag logic, so taps are still detected while dragging is
	 * handled.
	 */
	public final GestureDetector gestureDetector;
	
	public int startX;
	public int startY;
	public float touchDownRawX;
	public float touchDownRawY;

	public WindowManager.LayoutParams layoutParams;
	
	public DragTouchHandler(Context context, WindowManager.LayoutParams layoutParams)
	{
		gestureDetector = new GestureDetector(context, new TapListener());
		this.layoutParams = layoutParams;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		gestureDetector.onTouchEvent(event);
		
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// Saves the window origin and the raw screen position of the finger; every later
				// move is measured from this pair.
				startX = layoutParams.x;
				startY = layoutParams.y;
				touchDownRawX = event.getRawX();
				touchDownRawY = event.getRawY();
			break;
			
			case MotionEvent.ACTION_UP:
				// Stores the last position so it can be restored later.
				Preferences.INSTANCE.writeInteger("lastX", layoutParams.x);
				Preferences.INSTANCE.writeInteger("lastY", layoutParams.y);
			break;
			
			case MotionEvent.ACTION_MOVE:
				// The window moves by how far the finger has moved since the press: with a start x
				// of 100, a press at raw x 300 and a move to 350, x becomes 150.
				layoutParams.x = startX + (int)(event.getRawX() - touchDownRawX);
				layoutParams.y = startY + (int)(event.getRawY() - touchDownRawY);
				
				updateLayout(layoutParams);
			break;
		}
		// Consumes every event, so the view under the handler never receives these touches.
		return true;
	}
	
	private final class TapListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			onSingleTap();
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e)
		{
			return true;
		}
	}
	
	public abstract void onSingleTap();
	public abstract void updateLayout(WindowManager.LayoutParams params);
}
