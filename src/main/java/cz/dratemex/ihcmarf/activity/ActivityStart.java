/*
 * Shows the start layout, chosen by the enableWhite preference, and then runs OpenLoadingTask on
 * the main thread one second later. An intent whose EXIT extra is true makes the activity finish
 * at once instead, so no task is scheduled.
 */
package cz.dratemex.ihcmarf.activity;

import android.support.v7.app.AppCompatActivity;

import android.os.Bundle;
import android.os.Handler;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.ui.OpenLoadingTask;
import app.util.Preferences;

public class ActivityStart extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Application.setOrientationForScreen(this);
		Application.resetFontScale();

		if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))){
			setContentView(R.layout.white_activity_start);
		} else {
			setContentView(R.layout.activity_start);
		}

		boolean exit = this.getIntent().getBooleanExtra("EXIT", false);

		if (exit) {
			finish();
		} else {
			new Handler().postDelayed(new OpenLoadingTask(this), 1000);
		}
	}
}
