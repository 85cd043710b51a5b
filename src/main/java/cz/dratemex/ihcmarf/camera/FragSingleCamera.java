/*
 * Shows one camera feed, using either the normal layout with the first camera of the supplied list
 * or, when no list is present, a promo layout with a hard-coded promo camera. a() picks the
 * rendering path by camera type: Foscam shows videoRtsp, RTSP builds a VideoPlayerView, Hikvision
 * builds a HikvisionCameraView, and every other type uses the MjpegView. The overridden T, U, V, W
 * and P stop, restart or release whichever viewer a() attached to currentCamera. U and T also
 * register and unregister the two receivers as a pair in SPP promo builds. showControls and
 * hideControls toggle the menu containers and the controlsLocked flag.
 */
package cz.dratemex.ihcmarf.camera;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.MjpegView;

import app.camera.ui.BaseCameraFragment;
import app.camera.ui.HideCameraReceiver;
import app.camera.ui.ShowCameraReceiver;
import app.camera.ui.UpdateCameraViewRunnable;
import app.device.Camera;
import app.picker.HikvisionCameraView;
import app.picker.VideoPlayerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FragSingleCamera extends BaseCameraFragment {

  public MjpegView mjpegView;
  /**
   * Set by a(): true when no camera list was present and the promo layout was inflated;
   * showControls then keeps the bottom menu hidden.
   */
  public boolean promo = false;
  public LinearLayout warningLayout;
  public int selectedIndex = -3;
  public Integer cameraId = new Integer(-1);
  public int retryCount = 0;
  /**
   * Registered for CAMERA_ERROR_RECEIVED and CAMERA_SUCCESSFULLY_RECEIVED in U and unregistered in
   * T, both only in SPP promo builds, so the two calls stay balanced.
   */
  public BroadcastReceiver cameraErrorReceiver = new ShowCameraReceiver(this);
  public BroadcastReceiver cameraSuccessReceiver = new HideCameraReceiver(this);
  /**
   * Posted from U with a 500 ms delay, and only for cameras drawn by the MjpegView.
   */
  public Runnable hideMenuRunnable = new UpdateCameraViewRunnable(this);

  /**
   * Static accessors that hand warningLayout and promo to code outside the fragment; warningLayout
   * stays null unless the build is an SPP promo build, because a() assigns it only then.
   */
  public static LinearLayout getWarningLayout(FragSingleCamera camera) {
    return camera.warningLayout;
  }

  public static boolean isPromo(FragSingleCamera camera) {
    return camera.promo;
  }

  @Override
  public void T() {
    super.T();

    // Only the fall-through camera types have an MjpegView, whose weak reference a() stored on
    // currentCamera; Foscam, RTSP and Hikvision cameras have no MJPEG stream to stop here.
    if (currentCamera != null) {
      if (
        currentCamera.cameraType != Camera.CameraType.Foscam
          && currentCamera.cameraType != Camera.CameraType.RTSP
          && currentCamera.cameraType != Camera.CameraType.Hikvision) {
        MjpegView mjpegView = currentCamera.mjpegView.get();
        mjpegView.stopStream();
      }
    }

    // Same condition as the registration in U, so receivers are unregistered only when they were
    // registered.
    if (Application.isSppPromoBuild()) {
      h().unregisterReceiver(cameraErrorReceiver);
      h().unregisterReceiver(cameraSuccessReceiver);
    }

  }

  @Override
  public void U() {
    super.U();

    if (Application.isSppPromoBuild()) {
      h().registerReceiver(cameraErrorReceiver, new IntentFilter("CAMERA_ERROR_RECEIVED"));
      h().registerReceiver(cameraSuccessReceiver, new IntentFilter("CAMERA_SUCCESSFULLY_RECEIVED"));
    }

    // Copies the current view mode into the camera's port field before the icon below is drawn
    // from it.
    currentCamera.port = getViewMode();

    if (
      currentCamera.cameraType != Camera.CameraType.Foscam
        && currentCamera.cameraType != Camera.CameraType.RTSP
        && currentCamera.cameraType != Camera.CameraType.Hikvision) {
      E().postDelayed(hideMenuRunnable, 500);
    }

    // The view mode button gets a listener only in the non-promo layout, where cameras is
    // non-null, so the icon is updated only there.
    if (cameras != null) {
      ImageView btnViewMode = E().findViewById(R.id.cameraViewModeBtn);
      updateViewModeIcon(btnViewMode, currentCamera.port);
    }

  }

  @Override
  public void V() {
    super.V();
    // group is created in a() only for RTSP cameras whose layout has a cameraView, hence the null
    // check; starting playback also hides the player's overlay.
    if (currentCamera.cameraType == Camera.CameraType.RTSP) {
        VideoPlayerView player = currentCamera.group;
        if (player != null) {
            player.startPlayback();
            currentCamera.group.toggleOverlay(View.GONE);
        }
    }
  }

  @Override
  public void W() {
    super.W();
    // Unlike V, this guards currentCamera against null before stopping RTSP playback.
    if (currentCamera != null && currentCamera.cameraType == Camera.CameraType.RTSP) {
        VideoPlayerView player = currentCamera.group;
        if (player != null) {
            player.stopPlayback();
        }
    }
  }

  @Override
  public void hideControls() {
    // Returns quietly when E() yields null. The top container is touched only when a camera list
    // exists; controlsLocked ends false here and true in showControls.
    View v = E();
    if (v == null) return;

    if (this.cameras != null) {
      v.findViewById(R.id.cameraMenuTopContainer).setVisibility(View.GONE);
    }
    v.findViewById(R.id.cameraMenuBottomContainer).setVisibility(View.GONE);

    controlsLocked = false;
  }

  @Override
  public void showControls() {
    View v = E();
    if (v == null) return;

    if (this.cameras != null) {
      v.findViewById(R.id.cameraMenuTopContainer).setVisibility(View.VISIBLE);
    }
    v.findViewById(R.id.cameraMenuBottomContainer).setVisibility(View.VISIBLE);

    // In the promo layout the bottom container is shown and then hidden again, so it stays gone
    // there.
    if (promo) {
      v.findViewById(R.id.cameraMenuBottomContainer).setVisibility(View.GONE);
    }

    controlsLocked = true;
  }

  public final Camera createPromoCamera() {
    final Camera promoCamera = new Camera();
    promoCamera.cameraId = a(
      Application.isSppPromoBuild()
        ? R.string.promoSPPCameraUrl
        : R.string.promoCameraUrl);
    promoCamera.name = "http://" + promoCamera.cameraId + "/axis-cgi/com/ptz.cgi?move=left";
    promoCamera.url = "http://" + promoCamera.cameraId + "/axis-cgi/com/ptz.cgi?move=right";
    promoCamera.username = "http://" + promoCamera.cameraId + "/axis-cgi/com/ptz.cgi?move=down";
    promoCamera.password = "http://" + promoCamera.cameraId + "/axis-cgi/com/ptz.cgi?move=up";
    promoCamera.path = "http://" + promoCamera.cameraId + "/axis-cgi/com/ptz.cgi?rzoom=-300";
    promoCamera.streamUrl = "http://" + promoCamera.cameraId + "/axis-cgi/com/ptz.cgi?rzoom=300";
    // The SPP variant uses the video2.mjpeg path and the SPP credential strings; snapshotUrl and
    // mjpegUrl receive the username and password resources respectively.
    if (Application.isSppPromoBuild()) {
      promoCamera.macAddress = "http://" + promoCamera.cameraId + "/video2.mjpeg";
      promoCamera.snapshotUrl = a(R.string.promoSPPCameraUsername);
      promoCamera.mjpegUrl = a(R.string.promoSPPCameraPassword);
    } else {
      promoCamera.macAddress = "http://" + promoCamera.cameraId + "/mjpg/video.mjpg";
      promoCamera.snapshotUrl = a(R.string.promoCameraUsername);
      promoCamera.mjpegUrl = a(R.string.promoCameraPassword);
    }
    return promoCamera;
  }

  /**
   * Stores the list in the argument bundle under the key cameras and hands the bundle to m.
   */
  public static FragSingleCamera newInstance(final ArrayList<Camera> cameras) {
    FragSingleCamera newFragment = new FragSingleCamera();

    Bundle args = new Bundle();
    args.putParcelableArrayList("cameras", cameras);
    newFragment.m(args);

    return newFragment;
  }

  @Override
  public View a(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

    // A null camera list selects the promo layout and sets promo, which later decides which
    // buttons get listeners and how showControls behaves.
    int layoutId = R.layout.frag_single_camera;
    if (this.cameras != null) {
      layoutId = R.layout.frag_single_camera;
      promo = false;
    } else {
      layoutId = R.layout.frag_single_camera_promo;
      promo = true;
    }
    View rootView = inflater.inflate(layoutId, container, false);

    rootView.findViewById(R.id.cameraLeftBtn).setOnClickListener(this);
    rootView.findViewById(R.id.cameraUpBtn).setOnClickListener(this);
    rootView.findViewById(R.id.cameraDownBtn).setOnClickListener(this);
    rootView.findViewById(R.id.cameraRightBtn).setOnClickListener(this);
    rootView.findViewById(R.id.cameraZoomOutBtn).setOnClickListener(this);
    rootView.findViewById(R.id.cameraZoomInBtn).setOnClickListener(this);
    // The door button gets a listener only outside the promo layout; the view mode and cancel
    // buttons below get one only when a camera list exists.
    if (!promo) {
      rootView.findViewById(R.id.cameraDoorBtn).setOnClickListener(this);
    }

    if (this.cameras != null) {
      rootView.findViewById(R.id.cameraViewModeBtn).setOnClickListener(this);
      rootView.findViewById(R.id.cameraCancelBtn).setOnClickListener(this);
    }

    //choose and load selected camera
    if (this.cameras != null) {
      // Only the first camera of the list is shown; an empty list makes get(0) throw
      // IndexOutOfBoundsException.
      currentCamera = this.cameras.get(0);
    } else {
      currentCamera = createPromoCamera();
    }

    if (Application.isSppPromoBuild()) {
      warningLayout = rootView.findViewById(R.id.cameraWarning);
    }

    // Dahua cameras reveal the door button, but their stream still goes through the MjpegView
    // branch below.
    if (currentCamera.cameraType == Camera.CameraType.Dahua) {
      rootView.findViewById(R.id.cameraDoorBtn).setVisibility(View.VISIBLE);
    }

    //switch by type of camera or stream
    if (currentCamera.cameraType == Camera.CameraType.Foscam) {
      rootView.findViewById(R.id.cameraLeftBtn).setVisibility(View.INVISIBLE);
      rootView.findViewById(R.id.cameraUpBtn).setVisibility(View.INVISIBLE);
      rootView.findViewById(R.id.cameraDownBtn).setVisibility(View.INVISIBLE);
      rootView.findViewById(R.id.cameraRightBtn).setVisibility(View.INVISIBLE);
      rootView.findViewById(R.id.video).setVisibility(View.GONE);
      rootView.findViewById(R.id.videoRtsp).setVisibility(View.VISIBLE);
    } else if (currentCamera.cameraType == Camera.CameraType.RTSP) {
      // The player is created and initialised only if the layout has a cameraView; V, W and P
      // check group for null before using it.
      FrameLayout cameraView = (FrameLayout) rootView.findViewById(R.id.cameraView);
      if (cameraView != null) {
        cameraView.setVisibility(View.VISIBLE);
        currentCamera.group = new VideoPlayerView(rootView, h(), cameraView, currentCamera);
        currentCamera.group.initPlayer();
      }
    } else if (currentCamera.cameraType == Camera.CameraType.Hikvision) {
      // Hikvision hides every other video view and the view mode button, then starts its own view,
      // which is stored in settings.
      rootView.findViewById(R.id.video).setVisibility(View.GONE);
      rootView.findViewById(R.id.videoRtsp).setVisibility(View.GONE);
      rootView.findViewById(R.id.cameraView).setVisibility(View.GONE);
      rootView.findViewById(R.id.hikvisionView).setVisibility(View.VISIBLE);
      rootView.findViewById(R.id.cameraViewModeBtn).setVisibility(View.GONE);

      // HikVision Camera Settings
      currentCamera.settings = new HikvisionCameraView(rootView, h(), currentCamera);
      currentCamera.settings.start();
    } else {
      rootView.findViewById(R.id.video).setVisibility(View.VISIBLE);
      if (!promo) {
        rootView.findViewById(R.id.videoRtsp).setVisibility(View.GONE);
      }

      // Every other type, including the promo camera, streams through the MjpegView. The camera is
      // kept as the view's tag, and the view is held weakly so T can stop the stream without
      // keeping the view alive.
      this.mjpegView = rootView.findViewById(R.id.video);
      this.mjpegView.setOnTouchListener(this);
      this.mjpegView.setTag(currentCamera);

      currentCamera.mjpegView = new WeakReference<>(mjpegView);
    }

    return rootView;
  }

  @Override
  public void P() {
    super.P();

    // Releases the RTSP player built in a(); Hikvision and MJPEG viewers are not released here.
    if (currentCamera.cameraType == Camera.CameraType.RTSP) {
      VideoPlayerView vp = currentCamera.group;
      if (vp != null) {
        vp.releasePlayer();
      }
    }

    if (currentCamera.cameraType == Camera.CameraType.Hikvision) {
      HikvisionCameraView hikvisionCameraView = currentCamera.settings;
    }
  }

}
