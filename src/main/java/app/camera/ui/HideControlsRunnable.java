/*
 * Runnable that calls hideControls on its fragment, which posts it delayed.
 */
package app.camera.ui;

public class HideControlsRunnable implements Runnable {
  public final BaseCameraFragment owner;

  public HideControlsRunnable(BaseCameraFragment fragment) {
    owner = fragment;
  }

  @Override
  public void run() {
    owner.hideControls();
  }
}
