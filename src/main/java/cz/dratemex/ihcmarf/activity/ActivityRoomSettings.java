/*
 * Shows the room editing screen. It picks the white or default layout from a stored preference and
 * places a new RoomEditFragment in the roomSettings container. On tablets it narrows that
 * container, and each resume reapplies fullscreen UI to the window's decor view.
 */
package cz.dratemex.ihcmarf.activity;

import android.support.v4.app.FragmentTransaction;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.ui.RoomEditFragment;
import app.ui.ServiceAwareActivity;
import app.util.Preferences;

public class ActivityRoomSettings extends ServiceAwareActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Application.setOrientationForScreen(this);
		if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))){
			setContentView(R.layout.white_activity_room_settings);
		}else{
			setContentView(R.layout.activity_room_settings);}
		RoomEditFragment frag = RoomEditFragment.newInstance();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction(); 
		
		// This replace is not added to the back stack, so it does not count toward
		// getBackStackEntryCount in onClick.
		ft.replace(R.id.roomSettings, frag);
		ft.commit();

		setBackButton(R.string.back);

		if (Application.isTablet()) {
			Application.setChildWidth((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), R.id.roomSettings);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.controlBoxLeft:
				// When any fragment transaction has been pushed to the back stack, the left
				// control-bar button undoes it first; with none pending, the button closes the
				// screen.
				if (getSupportFragmentManager().getBackStackEntryCount() != 0)
					getSupportFragmentManager().popBackStack();
				else {
					finish();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		View root = getWindow().getDecorView();
		Application.setFullscreenUi(root);
	}
}
