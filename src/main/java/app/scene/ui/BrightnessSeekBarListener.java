/*
 * Reacts to a circular seek bar's progress changes by turning off a scene toggle, recoloring the
 * thumb and snapping progress to the brightness channel's step size. On each change it reads the
 * shared Boolean state. If that state is true, it clears it and gives the R.id.circusScene button
 * and its label their outline look, as SceneToggleClick does when switching off. It then derives a
 * stepped value from the device's brightness channel range, stores it in the action holder and
 * pushes the snapped percentage back to the seek bar.
 */
package app.scene.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;
import app.device.DeviceChannel;

public class BrightnessSeekBarListener implements CircularSeekBar.CircularSeekBarListener{
	public final DeviceDialog fragment;
	public final TextView text;
	public final SceneSettingsFragment.ActionValue state;
	/**
	 * Thumb drawable, recolored and reinstalled as the seek bar's thumb on every progress change.
	 */
	public final Drawable drawable;
	public final CircularSeekBar seekBar;
	public final SceneSettingsFragment.ActionValue action;
	public final View view;
	
	public BrightnessSeekBarListener(DeviceDialog fragment, SceneSettingsFragment.ActionValue state, View view, Drawable d, CircularSeekBar seekBar, SceneSettingsFragment.ActionValue action, TextView text)
	{
		this.fragment = fragment;
		this.state = state;
		this.view = view;
		this.drawable = d;
		this.seekBar = seekBar;
		this.action = action;
		this.text = text;
	}
	
	

	@Override
	public void onProgressChanged(CircularSeekBar seekBar, int progress,
			boolean fromUser) {
		// state.value must hold a Boolean, or the cast fails. Moving the slider while the scene
		// toggle is on turns the toggle off.
		if((Boolean) state.value)
		{
			state.value = false;
			DeviceDialog.setBackgroundByIdOf(fragment, view, R.id.circusScene, DeviceDialog.getWhiteEnabled(fragment) ? R.drawable.purple_button : R.drawable.blue_button);
			DeviceDialog.setTextColorByIdOf(fragment, view,  R.id.circusSceneTxt, DeviceDialog.getWhiteEnabled(fragment) ? fragment.getResources().getColor(R.color.white_grey_to_white_click): fragment.getResources().getColor(android.R.color.white));
		}

			
		
			// Only a GradientDrawable is recolored: purple in white mode, white otherwise. The
			// drawable is set as the thumb in either case.
			if(this.drawable instanceof  GradientDrawable)
			{
				android.graphics.drawable.GradientDrawable bg = (android.graphics.drawable.GradientDrawable)this.drawable;
				int color = DeviceDialog.getWhiteEnabled(fragment) ? fragment.getResources().getColor(R.color.purple) : Color.WHITE;
				bg.setColor(color);


			}
			
			this.seekBar.setmThumb(drawable);
              
		DeviceChannel ch = DeviceDialog.getDevice(fragment).findActionByKey(DeviceChannel.ChannelAction.brightness);


        // Example: progress 57 with minInt 0, maxInt 255 and stepInt 5 gives 0.57*255 = 145.35,
        // which rounds to 145. Then 145 % 5 is 0, so 145 is stored, and 145/255 sets progress to
        // 56.
        double point = (((double)progress)/100);
        //relative position of thumb on seekbar
        double helpInt = point*(ch.maxInt-ch.minInt);

        helpInt = Math.round(helpInt);
        //find valid value
        int validValue = (int)(helpInt - helpInt%ch.stepInt);
        action.value = validValue;
        point = ((double)validValue)/(ch.maxInt-ch.minInt);
        this.seekBar.setmProgress((int)(point*100));
        // The label shows the raw progress percentage, not the stepped value stored in action.
        text.setText(""+progress);
		
	}

	@Override
	public void onStopTrackingTouch(CircularSeekBar seekBar) {

		
	}

	@Override
	public void onStartTrackingTouch(CircularSeekBar seekBar) {
		
	}
    
}
