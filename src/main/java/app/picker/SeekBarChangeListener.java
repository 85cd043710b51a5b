/*
 * Drives a circular brightness slider in LightPickerDialog. On each progress change it takes the
 * seek bar's thumb and paints it white, or purple when the enableWhite preference reads true, then
 * writes the thumb and progress back to the bar. It stores and displays ten times the slider
 * progress. Touch start and stop are ignored.
 */
package app.picker;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import app.util.Preferences;

public class SeekBarChangeListener implements CircularSeekBar.CircularSeekBarListener {

    public final LightPickerDialog screen;

    public SeekBarChangeListener(LightPickerDialog screen) {
        this.screen = screen;
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
        LightPickerDialog.setThumb(screen, LightPickerDialog.getSeekBar(screen).getmThumb());

        if (LightPickerDialog.getThumb(screen) instanceof GradientDrawable) {
            ((GradientDrawable) LightPickerDialog.getThumb(screen)).setColor(Color.WHITE);
            // Purple replaces the white set just above, so the thumb stays white only when this
            // preference is false.
            if (Preferences.INSTANCE.readBoolean(screen.a(R.string.enableWhite))) {
                ((GradientDrawable) LightPickerDialog.getThumb(screen)).setColor(screen.z().getColor(R.color.purple));
            }
        }
        LightPickerDialog.getSeekBar(screen).setmThumb(LightPickerDialog.getThumb(screen));
        LightPickerDialog.getSeekBar(screen).setmProgress(progress);
        // Brightness and the label share one scaled value; for example, progress 7 gives
        // brightness 70 and the text "70".
        LightPickerDialog.setBrightness(screen, progress * 10);
        LightPickerDialog.getValueText(screen).setText(String.valueOf(progress * 10));
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
        //ignore
    }
    
    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {
        //ignore
    }

}
