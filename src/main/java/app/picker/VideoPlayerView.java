/*
 * Plays a camera or doorbell stream through libVLC into an inflated SurfaceView and sizes that
 * view and its frame to fit the video. The owner calls initPlayer and then startPlayback, which
 * binds the output view, registers a layout listener and posts a PlayerStartTask that attaches the
 * views and plays four seconds later. stopPlayback and releasePlayer undo these steps. libVLC
 * reports video geometry through onNewVideoLayout, which caches it in fields and calls
 * updateVideoLayout; toggleOverlay reaches the same method through a delayed LayoutRefreshTask.
 * The static scaleMode is shared by every instance and selects how the video is fitted.
 */
package app.picker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import cz.dratemex.ihc_mairf_cloud.R;

import app.database.DoorbellTable.Doorbell;
import app.device.Camera;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VideoPlayerView implements IVLCVout.OnNewVideoLayoutListener, MediaPlayer.EventListener {

    /**
     * Stream location that PlayerStartTask parses into the Media; each constructor sets it once
     * from its own source object.
     */
    public String streamUrl;

    /**
     * Only one of streamConfig and cameraInfo is set, depending on which constructor was used; a
     * non-null cameraInfo makes initPlayer add --noaudio.
     */
    public Doorbell streamConfig;

    public Camera cameraInfo;

    // 0 = best fit, 1 = fit screen, 3 = 16:9, 4 = 4:3, 5 = original size, 8 = fill
    public static int scaleMode = 8;
    public FrameLayout videoSurfaceFrame = null;
    public SurfaceView surfaceView = null;
    public SurfaceView subtitlesSurface = null;
    public TextureView textureView = null;
    public View surface = null;
    public Bitmap snapshot = null;
    /**
     * Created with the constructing thread's looper, so toggleOverlay's delayed layout refreshes
     * run on that thread.
     */
    public final Handler handler = new Handler();
    public View.OnLayoutChangeListener layoutChangeListener = null;
    public LibVLC libVlc = null;
    public MediaPlayer mediaPlayer = null;
    /**
     * Geometry from the last onNewVideoLayout call; the fields stay zero until then, which sends
     * updateVideoLayout down its match-parent fallback. sarNum and sarDen hold the sample aspect
     * ratio.
     */
    public int videoHeight = 0;
    public int videoWidth = 0;
    public int visibleHeight = 0;
    public int visibleWidth = 0;
    public int sarNum = 0;
    public int sarDen = 0;

    public View rootView;
    public Context context;
    public FrameLayout container;

    public ViewStub surfaceStub;

    public int spareInt = 0;
    public boolean spareFlag = false;

    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy_HH-mm", Locale.getDefault());

    public VideoPlayerView(View rootView, Context context, FrameLayout viewGroup, Camera cameraInfo) {
        this.rootView = rootView;
        this.context = context;
        this.container = viewGroup;
        this.cameraInfo = cameraInfo;
        // For camera instances, the stream address is read from the macAddress field.
        streamUrl = this.cameraInfo.macAddress;
    }

    public VideoPlayerView(View rootView, Context context, FrameLayout viewGroup, Doorbell cameraInfo) {
        this.rootView = rootView;
        this.context = context;
        this.container = viewGroup;
        this.streamConfig = cameraInfo;
        streamUrl = this.streamConfig.url;
    }

    /**
     * These static accessors let the Runnable and listener classes in this package reach the
     * player's state.
     */
    public static LibVLC getLibVlc(VideoPlayerView playerView) {
        return playerView.libVlc;
    }

    public static String getStreamUrl(VideoPlayerView playerView) {
        return playerView.streamUrl;
    }

    public static MediaPlayer getMediaPlayer(VideoPlayerView playerView) {
        return playerView.mediaPlayer;
    }

    public static void refreshVideoLayout(VideoPlayerView playerView) {
        playerView.updateVideoLayout();
    }

    public static Handler getHandler(VideoPlayerView playerView) {
        return playerView.handler;
    }

    @Override
    public void onEvent(MediaPlayer.Event event)
    {
        // The raw event type is logged at error level for every event; the named info log follows
        // only for the types listed below.
        Log.e("VLC onEvent", event.type + "");
        switch (event.type)
        {
            case MediaPlayer.Event.MediaChanged:
                Log.i("VLC onEvent", "MediaChanged");
                break;

            case MediaPlayer.Event.Opening:
                Log.i("VLC onEvent", "Opening");
                break;

            case MediaPlayer.Event.Buffering:
                Log.i("VLC onEvent", "Buffering");
                break;

            case MediaPlayer.Event.Playing:
                Log.i("VLC onEvent", "Playing");
                break;

            case MediaPlayer.Event.Paused:
                Log.i("VLC onEvent", "Paused");
                break;

            case MediaPlayer.Event.Stopped:
                Log.i("VLC onEvent", "Stopped");
                break;

            case MediaPlayer.Event.EndReached:
                Log.i("VLC onEvent", "EndReached");
                break;

            case MediaPlayer.Event.EncounteredError:
                Log.i("VLC onEvent", "EncounteredError");
                break;

            case MediaPlayer.Event.TimeChanged:
                Log.i("VLC onEvent", "TimeChanged");
                break;

            case MediaPlayer.Event.PositionChanged:
                Log.i("VLC onEvent", "PositionChanged");
                break;

            case MediaPlayer.Event.SeekableChanged:
                Log.i("VLC onEvent", "SeekableChanged");
                break;

            case MediaPlayer.Event.PausableChanged:
                Log.i("VLC onEvent", "PausableChanged");
                break;

            case MediaPlayer.Event.ESAdded:
                Log.i("VLC onEvent", "ESAdded");
                break;

            case MediaPlayer.Event.ESDeleted:
                Log.i("VLC onEvent", "ESDeleted");
                break;

            case MediaPlayer.Event.ESSelected:
                Log.i("VLC onEvent", "ESSelected");
                break;

            case MediaPlayer.Event.Vout:
                Log.i("VLC onEvent", "Vout");
                break;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // libVLC calls this with new geometry, and the values are cached first because
        // updateVideoLayout reads them only from the fields.
        this.videoWidth = width;
        this.videoHeight = height;
        this.visibleWidth = visibleWidth;
        this.visibleHeight = visibleHeight;
        this.sarNum = sarNum;
        this.sarDen = sarDen;
        updateVideoLayout();
    }

    @SuppressWarnings("ConstantConditions")
    public void initPlayer() {
        // Must run before startPlayback, releasePlayer or any layout update, because those use
        // mediaPlayer, libVlc, videoSurfaceFrame and surface without null checks.
        ArrayList<String> options = new ArrayList<>();
        // -vvv turns on verbose libVLC logging, and --noaudio is added only for players built from
        // a Camera.
        options.add("-vvv");
        options.add("--aout=");
        if (cameraInfo != null)
            options.add("--noaudio");

        libVlc = new LibVLC(context, options);
        mediaPlayer = new MediaPlayer(libVlc);
        videoSurfaceFrame = rootView.findViewById(R.id.video_surface_frame);

        surfaceStub = rootView.findViewById(R.id.surface_stub);
        // A ViewStub replaces itself with its layout when inflated, so this lookup succeeds once
        // per root view; surface aliases the SurfaceView for the layout code.
        surfaceView = (SurfaceView) surfaceStub.inflate();
        surface = surfaceView;
    }

    public void releasePlayer() {
        // Detaches the output and then releases the player before the LibVLC instance it was
        // created from.
        IVLCVout vlcOut = mediaPlayer.getVLCVout();
        vlcOut.detachViews();
        mediaPlayer.release();
        libVlc.release();
    }

    @SuppressWarnings("ConstantConditions")
    public void startPlayback() {
        try {
            // The SurfaceView from initPlayer is preferred, and the TextureView branch runs only
            // when no SurfaceView exists.
            IVLCVout vlcOut = mediaPlayer.getVLCVout();
            if (surfaceView != null) {
                vlcOut.setVideoView(surfaceView);
                if (subtitlesSurface != null)
                    vlcOut.setSubtitlesView(subtitlesSurface);
            } else {
                vlcOut.setVideoView(textureView);
            }
            // Views are attached and playback starts after a delay
            Handler handler = new Handler();
            Runnable runnable = new PlayerStartTask(this, vlcOut);
            // PlayerStartTask attaches the views and plays 4000 ms later on this thread's looper,
            // so this method returns before playback begins.
            handler.postDelayed(runnable, 4000);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is built once per start; it is registered even if the setup above threw,
        // and stopPlayback clears the field so the next start builds a fresh one.
        if (layoutChangeListener == null) {
            layoutChangeListener = new CameraInfo(this);
        }
        videoSurfaceFrame.addOnLayoutChangeListener(layoutChangeListener);
    }

    public void stopPlayback() {
        // Remove the layout listener & stop the player
        if (layoutChangeListener != null) {
            videoSurfaceFrame.removeOnLayoutChangeListener(layoutChangeListener);
            layoutChangeListener = null;
        }
        // Stop and detach errors are only printed, so a failure here does not propagate to the
        // caller.
        try {
            mediaPlayer.stop();
            IVLCVout vlcOut = mediaPlayer.getVLCVout();
            vlcOut.detachViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    public final void updateVideoLayout() {
        // The surface's current pixel size is read first; a zero width or height means the view
        // has not been laid out yet, so nothing is changed.
        int screenWidth = surface.getWidth();
        int screenHeight = surface.getHeight();
        if (screenWidth * screenHeight == 0) {
            Log.e("CameraRTSPView", "Invalid surface size");
            return;
        }

        // libVLC receives the window size on every pass, including the fallback path below.
        mediaPlayer.getVLCVout().setWindowSize(screenWidth, screenHeight);

        ViewGroup.LayoutParams lp = surface.getLayoutParams();
        if (videoWidth * videoHeight == 0) {
            // Video size not known yet: fill the frame and let the MediaPlayer place the video
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surface.setLayoutParams(lp);
            lp = videoSurfaceFrame.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoSurfaceFrame.setLayoutParams(lp);
            // While the video size is unknown, placement is left to libVLC through
            // applyAspectRatio under the current scaleMode.
            applyAspectRatio(screenWidth, screenHeight);
            return;
        }

        // Reaching this point after a fallback pass resets the libVLC scaling that
        // applyAspectRatio set, before the views are resized.
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            // We handle the placement of the video using Android View LayoutParams
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
        }

        double displayWidth = screenWidth, displayHeight = screenHeight;
        double videoVisibleWidth;
        double dar;

        // When the surface's shape disagrees with the configured orientation (wider than tall in
        // portrait, or taller than wide otherwise), width and height are swapped so the
        // calculation follows the configuration.
        if (screenWidth > screenHeight && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ||
                screenWidth < screenHeight && context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            displayWidth = screenHeight;
            displayHeight = screenWidth;
        }

        // dar is the display aspect ratio of the visible area; for example, with sarNum:sarDen =
        // 4:3 and a visible size of 720x576, the width becomes 960 and dar is 960/576 ≈ 1.667.
        if (sarDen == sarNum) {
            videoVisibleWidth = visibleWidth;
            dar = visibleWidth / (double) visibleHeight;
        } else {
            videoVisibleWidth = visibleWidth * (double) sarNum / sarDen;
            dar = videoVisibleWidth / visibleHeight;
        }

        double screenRatio = displayWidth / displayHeight;

        // Each mode resizes one side of the display box. Mode 8 (fill) and any unlisted value
        // match no case, so the box keeps the full surface size. For best fit, a 1920x1080 box
        // (ratio 1.78) with dar 1.33 keeps its height and gets a width of 1080 × 1.33 = 1440.
        switch (scaleMode) {
            case 0: // best fit
                if (screenRatio < dar) {
                    displayHeight = displayWidth / dar;
                } else {
                    displayWidth = displayHeight * dar;
                }
                break;
            // Fit screen inverts the best-fit test, enlarging one side so the box covers the whole
            // screen.
            case 1: // fit screen
                if (screenRatio >= dar) {
                    displayHeight = displayWidth / dar;
                } else {
                    displayWidth = displayHeight * dar;
                }
                break;
            case 4: // 4:3
                dar = 4.0 / 3.0;
                if (screenRatio < dar) {
                    displayHeight = displayWidth / dar;
                } else {
                    displayWidth = displayHeight * dar;
                }
                break;
            case 3: // 16:9
                dar = 16.0 / 9.0;
                if (screenRatio < dar) {
                    displayHeight = displayWidth / dar;
                } else {
                    displayWidth = displayHeight * dar;
                }
                break;

            // Original size uses the visible pixels, with the width already widened by the sample
            // aspect ratio.
            case 5: // original size
                displayHeight = visibleHeight;
                displayWidth = videoVisibleWidth;
                break;
        }

        // The surface is scaled beyond the box by the ratio of full to visible video size, which
        // pushes padding outside the frame; a 1280x736 buffer with 720 visible rows in a 1080-high
        // box gives a surface height of ceil(1080 × 736 / 720) = 1104.
        lp.width = (int) Math.ceil(displayWidth * videoWidth / visibleWidth);
        lp.height = (int) Math.ceil(displayHeight * videoHeight / visibleHeight);

        surface.setLayoutParams(lp);
        if (subtitlesSurface != null) subtitlesSurface.setLayoutParams(lp);

        // Set frame size (crop if necessary)
        lp = videoSurfaceFrame.getLayoutParams();
        // Rounding down here and up above keeps the frame no larger than the surface whenever the
        // visible size does not exceed the full video size.
        lp.width = (int) Math.floor(displayWidth);
        lp.height = (int) Math.floor(displayHeight);
        videoSurfaceFrame.setLayoutParams(lp);

        surface.invalidate();
        if (subtitlesSurface != null) subtitlesSurface.invalidate();
    }

    public void toggleOverlay(int visibility) {
        // Any visibility other than GONE selects best fit (0), and GONE selects fill (8). Because
        // scaleMode is static, this changes every instance, and the layout is recomputed 1500 ms
        // later on this view's handler.
        if (visibility != View.GONE) {
            scaleMode = 0;
        } else {
            scaleMode = 8;
        }
        final Runnable r = new LayoutRefreshTask(this);
        handler.removeCallbacks(r);
        handler.postDelayed(r, 1500);
    }

    public final void applyAspectRatio(int screenWidth, int screenHeight) {
        try {
            // Called only from updateVideoLayout while the video size is unknown, it sets libVLC's
            // own scale and aspect ratio instead of resizing views; player exceptions are printed
            // and ignored.
            switch (scaleMode) {
                case 1: // fit screen
                case 8: { // fill
                    // Without a current video track, nothing is set on this pass.
                    Media.VideoTrack vtrack = mediaPlayer.getCurrentVideoTrack();
                    if (vtrack == null)
                        return;
                    // Tracks with LeftBottom or RightTop orientation are treated as swapped, so
                    // their width and height are exchanged.
                    final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                            || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
                    if (scaleMode == 1) {
                        int videoWidth = vtrack.width;
                        int videoHeight = vtrack.height;
                        if (videoSwapped) {
                            int swap = videoWidth;
                            //noinspection SuspiciousNameCombination
                            videoWidth = videoHeight;
                            videoHeight = swap;
                        }
                        if (vtrack.sarNum != vtrack.sarDen)
                            videoWidth = videoWidth * vtrack.sarNum / vtrack.sarDen;
                        float sw = screenWidth;
                        float sh = screenHeight;

                        float scale;
                        // The scale is chosen so the video covers the screen; for example, a
                        // 1080x1920 screen (ratio 0.56) and a 1920x1080 track (ratio 1.78) take
                        // the vertical branch, giving scale = 1920 / 1080 ≈ 1.78.
                        if (sw / sh >= videoWidth / (float) videoHeight) {
                            scale = (sw / videoWidth); // horizontal
                        } else {
                            scale = (sh / videoHeight); // vertical
                        }
                        mediaPlayer.setScale(scale);
                        mediaPlayer.setAspectRatio(null);
                    } else {
                        // Fill stretches the video to the screen's own ratio, such as "1920:1080",
                        // and gives it as height:width for a swapped track, with scale 0.
                        mediaPlayer.setScale(0);
                        mediaPlayer.setAspectRatio(!videoSwapped ? "" + screenWidth + ":"
                                + screenHeight : "" + screenHeight + ":" + screenWidth);
                    }
                    break;
                }
                case 0: // best fit
                    // The fixed modes change libVLC only while it is playing; otherwise this pass
                    // leaves its settings untouched.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.setAspectRatio(null);
                        mediaPlayer.setScale(0);
                    }
                    break;
                case 3: // 16:9
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.setAspectRatio("16:9");
                        mediaPlayer.setScale(0);
                    }
                    break;
                case 4: // 4:3
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.setAspectRatio("4:3");
                        mediaPlayer.setScale(0);
                    }
                    break;
                case 5: // original size
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.setAspectRatio(null);
                        mediaPlayer.setScale(1);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
