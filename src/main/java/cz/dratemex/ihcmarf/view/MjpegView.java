/*
 * Shows a camera feed on a SurfaceView: a background StreamThread fetches JPEG frames over HTTP,
 * decodes them to bitmaps and draws each one into a rectangle chosen by the video mode.
 * configureAndStart stores the camera config, mode and vendor, stops any previous thread,
 * registers the surface callbacks and starts a new thread. If the surface already exists, it calls
 * surfaceCreated and surfaceChanged itself so the thread sees a ready surface and its size. The
 * callbacks share surfaceReady and the view size with the thread, which locks the SurfaceHolder
 * while sizing and drawing. For MJPEG-style addresses one JpegFrameReader stream is kept open and
 * read frame by frame; otherwise each frame is a fresh fetch, and failures back off and drop the
 * reader so the next pass reconnects.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cz.dratemex.ihcmarf.common.Application;

import app.device.Camera;
import app.network.HttpFetcher;
import app.network.JpegFrameReader;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MjpegView extends SurfaceView implements SurfaceHolder.Callback {

    public Camera streamConfig;
    public StreamThread streamThread;
    public boolean surfaceReady = false;
    /**
     * Mode 8 matches no case, so frames are stretched to the stored view size.
     */
    public int videoMode = 8;
    /**
     * viewWidth and viewHeight start from getWidth and getHeight at construction, which are 0
     * before layout, and are then set from surfaceChanged.
     */
    public int viewWidth, viewHeight, retryCount = 0, frameIndex = 0;
    public JpegFrameReader mjpegReader = null;
    public SimpleDateFormat timestampFormat = new SimpleDateFormat("dd-MM-yyyy_HH-mm", Locale.getDefault());
    public CameraVendor vendor;

    public MjpegView(Context context) {
        super(context);
        initView();
    }

    public MjpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public void setVideoMode(int videoMode) {
        this.videoMode = videoMode;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // streamThread must already exist here; configureAndStart starts it before calling this.
        streamThread.setFrameSize(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The thread draws only while this flag is true and otherwise keeps looping without
        // drawing.
        surfaceReady = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    public void stopStream() {
        if (streamThread != null) {
            // shutdown clears the thread's runningThread, which ends its loop.
            streamThread.shutdown();
        }
    }

    public void startStream() {
        // Each call builds a new thread object, so the previous one has to be stopped first, as
        // configureAndStart does.
        streamThread = new StreamThread(getHolder());
        streamThread.ensureRunning();
    }

    public final void initView() {
        setFocusable(true);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    public void configureAndStart(Camera streamConfig, int videoMode, CameraVendor vendor) {
        this.videoMode = videoMode;
        this.streamConfig = streamConfig;
        this.vendor = vendor;

        stopStream();

        // While the surface is still being created, the surfaceCreated and surfaceChanged
        // callbacks will arrive on their own.
        if (getHolder().isCreating()) {
            getHolder().addCallback(this);
            startStream();
        } else {
            getHolder().addCallback(this);
            startStream();
            // The surface already exists, so the callbacks are replayed by hand with its current
            // frame size.
            surfaceCreated((SurfaceHolder) null);
            surfaceChanged(null, -1, getHolder().getSurfaceFrame().width(), getHolder().getSurfaceFrame().height());
        }
    }

    public enum CameraVendor {
        helios,
        classic,
        dratemex,
        foscam,
        dahua
    }

    public class StreamThread extends Thread {
        public SurfaceHolder surfaceHolder;
        public HttpFetcher frameSource;
        /**
         * Holds itself while running; run loops only while the current thread equals this field,
         * and shutdown sets it to null.
         */
        public StreamThread runningThread;
        public Bitmap currentFrame;
        /**
         * Counts backoffs and is reset only when run starts, not after a successful frame.
         */
        public int failCount = 0;

        public StreamThread(SurfaceHolder holder) {
            this.surfaceHolder = holder;
            setName("Video");
        }

        /**
         * Mode 1 centres the frame at its own size. Mode 4 fits it inside the view keeping its
         * aspect ratio. Mode 5 fills the live view size, and every other mode fills the stored
         * surface size.
         */
        public final Rect computeFrameRect(int frameWidth, int frameHeight) {
            int calculatedCanvasHeight;
            int calculatedCanvasWidth;
            switch (videoMode) {
                case 1:
                    calculatedCanvasWidth = (getViewWidth(MjpegView.this) / 2 - frameWidth / 2);
                    calculatedCanvasHeight = (getViewHeight(MjpegView.this) / 2 - frameHeight / 2);
                    return new Rect(calculatedCanvasWidth, calculatedCanvasHeight,
                            (frameWidth + calculatedCanvasWidth),
                            (frameHeight + calculatedCanvasHeight));

                case 2:
                case 3:
                default:
                    calculatedCanvasWidth = getViewWidth(MjpegView.this);
                    calculatedCanvasHeight = getViewHeight(MjpegView.this);
                    break;

                case 5:
                    calculatedCanvasWidth = MjpegView.this.getWidth();
                    calculatedCanvasHeight = MjpegView.this.getHeight();
                    return new Rect(0, 0, calculatedCanvasWidth, calculatedCanvasHeight);

                case 4:
                    // keep the frame's aspect ratio and center it in the view
                    float ratio = (float) frameWidth / frameHeight;
                    calculatedCanvasWidth = getViewWidth(MjpegView.this);
                    calculatedCanvasHeight = (int) (((float) getViewWidth(MjpegView.this)) / ratio);
                    if (calculatedCanvasHeight > getViewHeight(MjpegView.this)) {
                        calculatedCanvasHeight = getViewHeight(MjpegView.this);
                        calculatedCanvasWidth = (int) (((float) getViewHeight(MjpegView.this)) * ratio);
                    }

                    int x = (getViewWidth(MjpegView.this) / 2 - calculatedCanvasWidth / 2);
                    int y = (getViewHeight(MjpegView.this) / 2 - calculatedCanvasHeight / 2);
                    return new Rect(x, y, (calculatedCanvasWidth + x), (calculatedCanvasHeight + y));
            }

            return new Rect(0, 0, calculatedCanvasWidth, calculatedCanvasHeight);
        }

        public void setFrameSize(int width, int height) {
            // Locking the holder keeps the size from changing while run is sizing or drawing a
            // frame.
            synchronized (surfaceHolder) {
                setViewWidth(MjpegView.this, width);
                setViewHeight(MjpegView.this, height);
            }
        }

        public synchronized void shutdown() {
            if (runningThread != null) {
                Thread thread = this.runningThread;
                // Clearing runningThread first makes the loop exit. Closing the reader and fetcher
                // can end a blocked read, and the interrupt wakes a sleep in backoff.
                runningThread = null;
                if (getMjpegReader(MjpegView.this) != null) {
                    getMjpegReader(MjpegView.this).close();
                }
                setMjpegReader(MjpegView.this, null);
                if (this.frameSource != null) {
                    this.frameSource.close();
                }
                thread.interrupt();
            }
        }

        @Override
        public void run() {
            Canvas canvas = null;
            PorterDuffXfermode dstOverMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
            Paint bitmapPaint = new Paint();
            boolean shouldReconnect = false;
            int errorCount = 0;
            // A new fetcher per run; it is closed once the loop ends.
            frameSource = new HttpFetcher(streamConfig.snapshotUrl, streamConfig.mjpegUrl);
            failCount = 0;

            while (Thread.currentThread() == runningThread) {
                if (surfaceReady) {
                    try {
                        canvas = surfaceHolder.lockCanvas();
                        synchronized (surfaceHolder) {
                            // Addresses with these suffixes are read as one continuous stream of
                            // frames; any other address is fetched again for every frame.
                            if (streamConfig.macAddress.endsWith("mjpg")
                                    || streamConfig.macAddress.endsWith("mjpeg")
                                    || streamConfig.macAddress.endsWith("MJPEG")
                                    || streamConfig.macAddress.endsWith("MJPG")
                                    || streamConfig.macAddress.endsWith("video.cgi")) {

                                // The reader is built once and reused until backoff or shutdown
                                // closes it and sets it to null.
                                if (getMjpegReader(MjpegView.this) == null) {
                                    InputStream stream = frameSource.fetch(streamConfig.macAddress);
                                    setMjpegReader(MjpegView.this, new JpegFrameReader(stream));
                                }
                                currentFrame = BitmapFactory.decodeStream(getMjpegReader(MjpegView.this).readFrameStream());

                            } else {
                                InputStream stream = frameSource.fetch(streamConfig.macAddress);
                                currentFrame = BitmapFactory.decodeStream(stream);
                            }

                            // A frame that fails to decode is sent to the catch block like any
                            // other failure.
                            if (currentFrame == null) {
                                throw new Exception();
                            }

                            Rect frameRect = computeFrameRect(this.currentFrame.getWidth(), this.currentFrame.getHeight());
                            canvas.drawColor(Color.BLACK);
                            // Before the surface size is known the rectangle is empty, so the
                            // bitmap is drawn unscaled at the origin.
                            if (frameRect.width() == 0 || frameRect.height() == 0) {
                                canvas.drawBitmap(currentFrame, 0.0f, 0.0f, bitmapPaint);
                            } else {
                                canvas.drawBitmap(currentFrame, null, frameRect, bitmapPaint);
                            }
                            errorCount = 0;
                            // Success and error broadcasts are sent only in promo builds.
                            if (Application.isPromoBuild()) {
                                Application.getInstance().sendBroadcast(new Intent("CAMERA_SUCCESSFULLY_RECEIVED"));
                            }
                        }

                        shouldReconnect = false;
                        errorCount = 0;
                    } catch (Exception e) {
                        shouldReconnect = true;
                        errorCount++;
                        if (canvas != null) {
                            canvas.drawColor(Color.BLACK);
                            e.printStackTrace();
                        }
                        // After three failures in a row a promo build broadcasts an error and
                        // starts counting again.
                        if (errorCount >= 3) {
                            if (Application.isPromoBuild()) {
                                Application.getInstance().sendBroadcast(new Intent("CAMERA_ERROR_RECEIVED"));
                                errorCount = 0;
                            }
                        }

                    } finally {
                        if (canvas != null) {
                            // The canvas is posted even after a failure, so the black fill from
                            // the catch block is shown.
                            this.surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                        if (this.currentFrame != null) {
                            // Each pass decodes a new bitmap, so the current one is freed once it
                            // has been drawn.
                            this.currentFrame.recycle();
                        }
                    }
                }
                if (shouldReconnect) {
                    // After a failure the loop waits in backoff before the next attempt.
                    backoff();
                }
            }
            if (this.frameSource != null) {
                this.frameSource.close();
            }
        }

        /**
         * Starts the thread at most once per object.
         */
        public synchronized void ensureRunning() {
            if (runningThread == null) {
                runningThread = this;

                start();
            }
        }

        public final void backoff() {
            int timeout = 500;

            // The first four backoffs wait 500 ms; from the fifth on, with failCount above 3, each
            // waits 5 s.
            if (this.failCount > 3) {
                timeout = 5000;
            }
            // Closing and clearing the reader makes the next pass open a new stream.
            if (getMjpegReader(MjpegView.this) != null) {
                getMjpegReader(MjpegView.this).close();
            }
            setMjpegReader(MjpegView.this, null);
            failCount++;
            try {
                Thread.sleep(timeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static accessors let the inner thread and other callers read and set the view's fields; the
     * setters return the value they assign.
     */
    public static int getViewWidth(MjpegView target) {
        return target.viewWidth;
    }

    public static int getViewHeight(MjpegView target) {
        return target.viewHeight;
    }

    public static int setViewWidth(MjpegView target, int width) {
        return target.viewWidth = width;
    }

    public static int setViewHeight(MjpegView target, int height) {
        return target.viewHeight = height;
    }

    public static JpegFrameReader getMjpegReader(MjpegView param0) {
        return param0.mjpegReader;
    }

    public static JpegFrameReader setMjpegReader(MjpegView param0, JpegFrameReader param1) {
        return param0.mjpegReader = param1;
    }

    public static int getVideoMode(MjpegView param0) {
        return param0.videoMode;
    }

    public static boolean isSurfaceReady(MjpegView param0) {
        return param0.surfaceReady;
    }

    public static Camera getStreamConfig(MjpegView target) {
        return target.streamConfig;
    }

}
