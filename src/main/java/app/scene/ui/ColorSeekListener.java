/*
 * Reacts to each progress change of a circular seek bar by saving the red, green and blue parts of
 * host.rgbColorAt(progress) into three shared values and tinting the thumb with that color. On the
 * first change after flag is set, it also clears flag and restyles the circusScene button and its
 * text inside view. That restyling then runs only once until something sets flag again. Touch
 * start and stop are ignored.
 */
package app.scene.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import cz.dratemex.ihc_mairf_cloud.R;

// Stores the RGB parts of the picked color and paints the seek bar thumb with it.
public class ColorSeekListener implements cz.dratemex.ihcmarf.view.CircularSeekBar.CircularSeekBarListener {

    public final DeviceDialog host;
    public final SceneSettingsFragment.ActionValue flag;
    public final android.view.View view;
    public final SceneSettingsFragment.ActionValue redFlag;
    public final SceneSettingsFragment.ActionValue greenFlag;
    public final SceneSettingsFragment.ActionValue blueFlag;
    public final android.graphics.drawable.Drawable background;
    public final cz.dratemex.ihcmarf.view.CircularSeekBar seekBar;

    public ColorSeekListener(DeviceDialog hostIn, SceneSettingsFragment.ActionValue flagIn, android.view.View viewIn, SceneSettingsFragment.ActionValue redFlagIn,
                 SceneSettingsFragment.ActionValue greenFlagIn, SceneSettingsFragment.ActionValue blueFlagIn, android.graphics.drawable.Drawable backgroundIn, cz.dratemex.ihcmarf.view.CircularSeekBar seekBarIn) {
        host = hostIn;
        flag = flagIn;
        view = viewIn;
        redFlag = redFlagIn;
        greenFlag = greenFlagIn;
        blueFlag = blueFlagIn;
        background = backgroundIn;
        seekBar = seekBarIn;
    }

    @Override
    public void onProgressChanged(cz.dratemex.ihcmarf.view.CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
				// The cast unboxes flag, so it must hold a non-null Boolean; clearing it first
				// means later progress events skip this restyle.
				if ((Boolean)flag.value) {
				flag.value= false;
				DeviceDialog.setBackgroundByIdOf( host, view, R.id.circusScene,
						DeviceDialog.getWhiteEnabled( host) ? R.drawable.purple_button : R.drawable.blue_button);
				DeviceDialog.setTextColorByIdOf( host, view, R.id.circusSceneTxt,
						DeviceDialog.getWhiteEnabled( host) ? (host.getResources().getColor(R.color.white_grey_to_white_click))
								: (host.getResources().getColor(android.R.color.white)));
			}
			// Getting RGB color pieces from progress...
			redFlag.value = Color.red(host.rgbColorAt(progress));
			// Each channel comes from the same packed ARGB int; for example, 0xFF336699 gives red
			// 51, green 102 and blue 153.
			greenFlag.value = Color.green(host.rgbColorAt(progress));
			blueFlag.value = Color.blue(host.rgbColorAt(progress));

			// Setting color in the drawable...
			if (background instanceof GradientDrawable) {
				((GradientDrawable) background).setColor(host.rgbColorAt(progress));
			}
			// Reassigns the thumb on every change, even when background is not a GradientDrawable
			// and so was left uncolored.
			seekBar.setmThumb(background);

    }

    @Override
    public void onStopTrackingTouch(cz.dratemex.ihcmarf.view.CircularSeekBar seekBar) {

    }

    @Override
    public void onStartTrackingTouch(cz.dratemex.ihcmarf.view.CircularSeekBar seekBar) {

    }
}
