/*
 * Shows camera views for the cameras passed in the launching Intent under "cameras". onCreate
 * reads that list, inflates the layout and, only when exactly one camera is present, places a
 * FragSingleCamera in the container. Screen rotations set a flag and restart the hosted fragment
 * when its current camera has an mjpegView. onResume clears both flags. openCamera starts an
 * HttpFetchTask with the given credentials.
 */
package cz.dratemex.ihcmarf.camera;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentActivity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.camera.ui.BaseCameraFragment;
import app.device.Camera;
import app.network.HttpFetchTask;

import java.util.ArrayList;

public class ActivityCamera extends FragmentActivity implements BaseCameraFragment.CameraOpener, View.OnClickListener {

	public boolean configurationChanged = false;
	public boolean created = false;
	public ArrayList<Camera> cameras = new ArrayList<Camera>();

	@Override
	public void openCamera(String address, String username, String password) {
		if(address != null){
			// The task receives its arguments in the order username, password, address.
			new HttpFetchTask().execute(username, password, address);
		}
	}
	
	@Override
	public void onClick(View v) {}
	
	public final void showCameraFragment(){
		// Reads the first element, so the list must not be empty. Foscam cameras keep the
		// orientation set in onCreate; other types follow the sensor.
		if(cameras.get(0).cameraType != Camera.CameraType.Foscam){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		FragSingleCamera cameraFragment = FragSingleCamera.newInstance(cameras);
		FragmentTransaction t = d().a();
        t.b(R.id.cameraFragContainer, cameraFragment);
        t.a();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Other orientation values, such as undefined or square, leave the flag unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			configurationChanged = true;
		}
		if(d().a(R.id.cameraFragContainer) != null){
			FragSingleCamera fragCamera = (FragSingleCamera) d().a(R.id.cameraFragContainer);
			
				// onStart is called directly to restart the stream after rotation, but only when
				// the current camera has an mjpegView.
				if((fragCamera.currentCamera.mjpegView) != null){
					fragCamera.onStart();
				}
		}
	}

	@Override
	public void onCreate(Bundle args) {
		super.onCreate(args);
		Application.setOrientationForScreen(this);

		
		Intent intent = getIntent();
		// The result is null when the extra is absent, and the size check below then throws.
		cameras = intent.getParcelableArrayListExtra("cameras");
	
		
		setContentView(R.layout.activity_camera);
		
		// With zero cameras, or with two or more, no fragment is added here.
		if(cameras.size() == 1){
			showCameraFragment();
		}
		created = true;
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// On non-tablets, leaving the screen restores portrait unless portrait is already
		// requested.
		if(!Application.isTablet() && this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Application.setFullscreenUi(getWindow().getDecorView());
		
		if(!configurationChanged && created){
		}
		// Both flags are reset on every resume, so configurationChanged only reflects rotations
		// since the last resume.
		configurationChanged = false;
		created = false;
	}
}
