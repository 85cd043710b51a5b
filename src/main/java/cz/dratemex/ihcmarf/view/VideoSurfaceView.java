/*
 * A SurfaceView that follows its surface's size and computes an aspect-preserving draw size for a
 * frame bitmap. Surface callbacks drive the life cycle: creation builds a RenderThread object, a
 * change refreshes the view size and recomputes the draw size when a frame bitmap exists, and
 * destruction clears running and waits for the thread. The static lock is one object shared by
 * every instance.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	public static Lock lock = new ReentrantLock();

	public final int maxWidth = 2000;
	public final int maxHeight = 2000;
	public SurfaceHolder holder;

	public int bufferWidth = 0;
	public int bufferHeight = 0;
	public ByteBuffer frameBuffer = null;

	public boolean running = false;
	public boolean ready = true;
	public RenderThread renderThread;

	public Bitmap frameBitmap = null;
	public Bitmap scaledBitmap = null;
	public Canvas canvas;
	public Rect frameRect;
	public Rect surfaceRect;

	public int viewWidth = 0;
	public int viewHeight = 0;
	public int drawWidth = 0;
	public int drawHeight = 0;

	public VideoSurfaceView(Context context) {
		super(context);
		init(context);
	}

	public VideoSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public final void init(Context context) {
		this.holder = this.getHolder();
		this.holder.addCallback(this);
		this.canvas = new Canvas();
		this.frameBitmap = null;
		this.frameRect = new Rect();
		this.surfaceRect = new Rect();
		
		// Runs in the constructor, where width and height may still be 0; surfaceChanged refreshes
		// them.
		updateViewSize();
		
	}

	public void stopRenderThread() {
		running = false;
		if (renderThread != null) {
			// Join is retried after each interrupt, so this blocks until the thread has finished.
			while (true) {
				try {
					renderThread.join();
					break;
				} catch (InterruptedException e) {/* ignore */
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder paramSurfaceHolder,
			int paramInt1, int paramInt2, int paramInt3) {
		updateViewSize();
		if (frameBitmap != null) {
			computeDrawSize(frameBitmap.getWidth(), frameBitmap.getHeight());
		}
	}

	public final void updateViewSize() {
		viewWidth = getWidth();
		viewHeight = getHeight();
	}

	// fits the frame into the view while keeping its aspect ratio
	public final void computeDrawSize(int width, int height) {
		// Cross-multiplying compares aspect ratios without division. For a 1000x500 view and a
		// 1920x1080 frame, 960000 < 1080000, so the height is fixed at 500 and the width is
		// 500*1920/1080 = 888 with integer division. The frame's width and height must be nonzero,
		// because the branches divide by them.
		if (viewHeight*width >= viewWidth*height){
			drawWidth = viewWidth;
			drawHeight = (drawWidth * height)/width;
		} else {
			drawHeight = viewHeight;
			drawWidth = (drawHeight * width)/height;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder paramSurfaceHolder) {
		renderThread = new RenderThread();
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder) {
		stopRenderThread();
		
	}

	class RenderThread extends Thread {

		public RenderThread() {
		}

		@Override
		public void run() {
			
		}
	}
}
