/*
 * Abstract camera fragment that turns button clicks and touch gestures into camera actions. Each
 * action sends a PTZ code through the camera's settings when it has them; otherwise it asks the
 * host activity, through CameraOpener, to open a URL. onTouch stores the touched view's Camera tag
 * as currentCamera, and later clicks act on that camera. Shown controls are hidden by hideRunnable
 * after a 3-second delay on the shared handler, and every click or tap restarts that delay.
 */
package app.camera.ui;

import android.support.v4.app.Fragment;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.device.Camera;

import cz.dratemex.ihc_mairf_cloud.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCameraFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, CameraHost {

  /**
   * A single shared instance lets removeCallbacks cancel exactly the pending hide before a new one
   * is posted.
   */
  public final Runnable hideRunnable = new HideControlsRunnable(this);
  public CameraOpener callback;
  public Camera currentCamera;
  public List<Camera> cameras;
  public boolean controlsLocked;

  /**
   * 0 means single-finger input and 1 means a pinch is active; ACTION_POINTER_DOWN sets it to 1
   * and the next ACTION_DOWN clears it.
   */
  public int touchMode = 0;
  public int viewMode = -1;
  /**
   * Finger distance at the start of a pinch; ACTION_MOVE compares against it but never updates it.
   */
  public float pinchScale = 1;
  public PointF firstFinger = new PointF();
  public PointF pinchMidpoint = new PointF();
  public float touchDownY, touchDownX, touchX, touchY;
  public GestureDetector gestureDetector;
  public Handler handler = new Handler();

  /**
   * Cancels any pending hide so hideControls does not run after this call.
   */
  @Override
  public void T() {
    super.T();
    handler.removeCallbacks(hideRunnable);
  }

  /**
   * The host activity must implement CameraOpener, otherwise this cast throws ClassCastException.
   */
  @Override
  public void a(Activity activity) {
    super.a(activity);
    callback = (CameraOpener) activity;
    gestureDetector = new GestureDetector(new LongPressListener());
  }

  /**
   * When m() returns null the method returns early and cameras keeps its previous value, which is
   * null on a fresh instance.
   */
  @Override
  public void c(Bundle savedInstanceState) {
    super.c(savedInstanceState);
    Bundle b = m();
    if (null == b) return;
    cameras = b.getParcelableArrayList("cameras");
  }

  /**
   * Lazily replaces the -1 sentinel with 8, so callers never see -1.
   */
  public int getViewMode() {
    if (viewMode == -1) viewMode = 8;
    return viewMode;
  }

  /**
   * Like the other move and zoom methods, this sends a fixed PTZ code (22 here) when settings
   * exist; otherwise it calls openCamera with one camera field as the first argument, here
   * username.
   */
  public void moveDown() {
    if (currentCamera.settings != null)
      currentCamera.settings.controlPtz(22);
    else
      callback.openCamera(currentCamera.username, currentCamera.snapshotUrl, currentCamera.mjpegUrl);
  }

  public void moveLeft() {
    if (currentCamera.settings != null)
      currentCamera.settings.controlPtz(23);
    else
      callback.openCamera(currentCamera.name, currentCamera.snapshotUrl, currentCamera.mjpegUrl);
  }

  public void moveRight() {
    if (currentCamera.settings != null)
      currentCamera.settings.controlPtz(24);
    else
      callback.openCamera(currentCamera.url, currentCamera.snapshotUrl, currentCamera.mjpegUrl);
  }

  public void moveUp() {
    if (currentCamera.settings != null)
      currentCamera.settings.controlPtz(21);
    else
      callback.openCamera(currentCamera.password, currentCamera.snapshotUrl, currentCamera.mjpegUrl);
  }

  /**
   * Unlike the move methods, this never checks settings and always calls the host.
   */
  public void openDoor() {
    callback.openCamera(currentCamera.password, currentCamera.snapshotUrl, currentCamera.mjpegUrl);
  }

  @Override
  public void onClick(View v) {
    // Restarts the 3-second auto-hide timer on every click, whatever the button.
    handler.removeCallbacks(hideRunnable);
    handler.postDelayed(hideRunnable, 3000L);

    switch (v.getId()) {
      case R.id.cameraUpBtn:
        moveUp();
        break;
      case R.id.cameraDownBtn:
        moveDown();
        break;
      case R.id.cameraLeftBtn:
        moveLeft();
        break;
      case R.id.cameraRightBtn:
        moveRight();
        break;
      case R.id.cameraDoorBtn:
        openDoor();
        break;
      case R.id.cameraCancelBtn:
        h().finish();
        break;
      case R.id.cameraZoomInBtn:
        zoomIn();
        break;
      case R.id.cameraZoomOutBtn:
        zoomOut();
        break;
      case R.id.cameraViewModeBtn:
        ImageView image = (ImageView) v;

        // cycles the view mode 1 -> 4 -> 8 -> 1
        switch (currentCamera.port) {
          case 1:
            image.setImageResource(R.drawable.kamera_dalsi_volby_auto);
            currentCamera.port = 4;
            break;
          case 4:
            image.setImageResource(R.drawable.kamera_dalsi_volby_roztazeni);
            currentCamera.port = 8;
            break;
          case 8:
            image.setImageResource(R.drawable.kamera_dalsi_volby_prizpusobeni);
            currentCamera.port = 1;
            break;
        }
        // The mode goes to the group overlay when the camera belongs to a group, otherwise to the
        // camera's own MJPEG view.
        if (currentCamera.group != null)
          currentCamera.group.toggleOverlay(currentCamera.port);
        else
          currentCamera.mjpegView.get().setVideoMode(currentCamera.port);
        break;
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Each touch picks the camera from the view tag, and onClick then acts on this last-touched
    // camera.
    currentCamera = (Camera) v.getTag();

    // The detector sees every event first; its return value is ignored, so the switch below always
    // runs.
    gestureDetector.onTouchEvent(event);

    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        touchMode = 0;
        touchDownX = event.getX();
        touchDownY = event.getY();
        break;

      case MotionEvent.ACTION_UP:
        // A finished pinch must not also count as a swipe or a tap.
        if (touchMode == 1) break;
        touchX = event.getX();
        touchY = event.getY();

        // Positive values mean the finger moved left or up. For example, down at x=300 and up at
        // x=150 gives dX=150, which is over 100, so moveRight runs.
        float dX = (touchDownX - touchX);
        float dY = (touchDownY - touchY);

        if (Math.abs(dX) > 100f) {
          if (dX < 0) {        // doleva
            moveLeft();
            return true;
          } else if (dX > 0) {  // doprava
            moveRight();
            return true;
          }
        }
        // Reached only when the horizontal distance did not pass 100.
        if (Math.abs(dY) > 100f) {
          if (dY < 0) {        // nahoru
            moveUp();
            return true;
          } else if (dY > 0) {  // dolu
            moveDown();
            return true;
          }
        }

        // A tap is under 100 on both axes; exactly 100 on either axis fits neither a swipe nor a
        // tap, so nothing happens.
        if ((Math.abs(dX) < 100f) & (Math.abs(dY) < 100f)) {
          // This is the only path where onTouch returns false and does not consume the event.
          if (controlsLocked) return false;
          showControls();
          handler.removeCallbacks(hideRunnable);
          handler.postDelayed(hideRunnable, 3000L);
        }
        break;

      case MotionEvent.ACTION_POINTER_DOWN:
        pinchScale = computePinchDistance(event);
        // A distance of 10 or less is too small to start a pinch, so touchMode stays 0.
        if (pinchScale > 10) {
          updateMidpoint(pinchMidpoint, event);
          touchMode = 1;
        }
        break;

      case MotionEvent.ACTION_MOVE:
        if (touchMode == 1) {
          float distance = computePinchDistance(event);
          if (distance > 10) {
            // For example, a start distance of 200 and a current one of 150 gives 0.75, so fingers
            // moving together call zoomIn and spreading fingers call zoomOut. Every move event
            // over 10 issues one call.
            float scale = (distance / pinchScale);
            if (scale < 1) {
              zoomIn();
            } else {
              zoomOut();
            }
          }
        }
        break;
    }
    return true;
  }

  public void zoomIn() {
    if (currentCamera.settings != null)
      currentCamera.settings.controlPtz(11);
    else
      callback.openCamera(currentCamera.path, currentCamera.snapshotUrl, currentCamera.mjpegUrl);
  }

  public void zoomOut() {
    if (currentCamera.settings != null)
      currentCamera.settings.controlPtz(12);
    else
      callback.openCamera(currentCamera.streamUrl, currentCamera.snapshotUrl, currentCamera.mjpegUrl);
  }

  /**
   * Uses only the first two pointers and writes the average into the given point instead of
   * returning it.
   */
  public final void updateMidpoint(PointF point, MotionEvent event) {
    float x = event.getX(0) + event.getX(1);
    float y = event.getY(0) + event.getY(1);
    point.set(x / 2, y / 2);
  }

  /**
   * Straight-line distance between the first two pointers; for example, (0,0) and (30,40) give 50.
   * With fewer than two pointers it returns 0.
   */
  public final float computePinchDistance(MotionEvent event) {
    if (event.getPointerCount() >= 2) {
      float x = event.getX(0) - event.getX(1);
      float y = event.getY(0) - event.getY(1);
      return (float) Math.sqrt((x * x) + (y * y));
    }
    return 0;
  }

  public abstract void showControls();

  public abstract void hideControls();

  /**
   * Values other than 1, 4 and 8 leave the image unchanged.
   */
  public void updateViewModeIcon(ImageView v, int current) {
    switch (current) {
      case 1:
        v.setImageResource(R.drawable.kamera_dalsi_volby_prizpusobeni);
        break;
      case 4:
        v.setImageResource(R.drawable.kamera_dalsi_volby_auto);
        break;
      case 8:
        v.setImageResource(R.drawable.kamera_dalsi_volby_roztazeni);
        break;
    }
  }

  /**
   * Fallback target for camera actions when a camera has no settings object.
   */
  public interface CameraOpener {
    void openCamera(String streamUrl, String snapshotUrl, String mjpegUrl);
  }

  private class LongPressListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public void onLongPress(MotionEvent e) {
      ArrayList<Camera> l = new ArrayList<Camera>();
      l.add(currentCamera);
    }
  }

}
