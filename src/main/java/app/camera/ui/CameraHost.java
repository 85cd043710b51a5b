/*
 * Empty interface that BaseCameraFragment implements; it declares no methods.
 */
package app.camera.ui;

public interface CameraHost {
}
