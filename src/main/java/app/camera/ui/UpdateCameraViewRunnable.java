/*
 * Runnable that chooses an MjpegView vendor for the fragment's current camera, then calls
 * configureAndStart on the camera's MJPEG view with that camera, its port and the vendor.
 */
package app.camera.ui;

import app.device.Camera;

import cz.dratemex.ihcmarf.camera.FragSingleCamera;
import cz.dratemex.ihcmarf.view.MjpegView;

public class UpdateCameraViewRunnable implements Runnable {
  public final FragSingleCamera camera;

  public UpdateCameraViewRunnable(FragSingleCamera fragSingleCamera) {
    camera = fragSingleCamera;
  }

  public void run() {
    MjpegView.CameraVendor vendor;
    // Promo mode is checked first and overrides the camera type. DrateMex and Dahua get their own
    // vendors, and every other type uses classic, the same as promo.
    if (FragSingleCamera.isPromo(camera)) {
      vendor = MjpegView.CameraVendor.classic;
    } else if (camera.currentCamera.cameraType.equals(Camera.CameraType.DrateMex)) {
      vendor = MjpegView.CameraVendor.dratemex;
    } else if (camera.currentCamera.cameraType.equals(Camera.CameraType.Dahua)) {
      vendor = MjpegView.CameraVendor.dahua;
    } else {
      vendor = MjpegView.CameraVendor.classic;
    }

    camera.currentCamera.mjpegView.get().configureAndStart(camera.currentCamera, camera.currentCamera.port, vendor);
  }
}
