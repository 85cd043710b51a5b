/*
 * Shows the license screen in a light or dark layout chosen from the enableWhite preference and
 * narrows the content to the tablet width on tablets. Any click routed to onClick closes it.
 */
package cz.dratemex.ihcmarf.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.ui.ControlBarActivity;
import app.util.Preferences;

public class ActivityLicense extends ControlBarActivity {

	public boolean whiteTheme = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Application.setOrientationForScreen(this);

		whiteTheme = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));

		setContentView((whiteTheme) ? R.layout.white_activity_license : R.layout.activity_license);

		setBackButton(R.string.back);

		if (Application.isTablet()) {
			Application.setChildWidth((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), R.id.mainLayout);
		}
	}

	/**
	 * The view id is not checked, so every click reaching this handler finishes the activity.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();

		Application.setFullscreenUi(getWindow().getDecorView());
	}

}
