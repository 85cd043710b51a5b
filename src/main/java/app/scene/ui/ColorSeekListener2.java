/*
 * Maps a colour-temperature seek bar onto a scene action. Each progress change asks the dialog for
 * a display colour via colorForTemp, stores a value derived from progress in the shared action
 * state, and paints the thumb in that colour.
 */
package app.scene.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class ColorSeekListener2 implements CircularSeekBar.CircularSeekBarListener {
    public final DeviceDialog controlSource;
    public final SceneSettingsFragment.ActionValue colorState;
    public final Drawable thumb;
    public final CircularSeekBar seekBar;

    public ColorSeekListener2(DeviceDialog controlSource, SceneSettingsFragment.ActionValue actionState, Drawable drawable, CircularSeekBar circularSeekBar) {
        this.controlSource = controlSource;
        this.colorState = actionState;
        this.thumb = drawable;
        this.seekBar = circularSeekBar;
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
        int color = controlSource.colorForTemp(progress);
        // The stored value falls as progress rises, 255 - (10 + progress): progress 0 stores 245
        // and progress 100 stores 145.
        colorState.value = (255 - (10 + progress));

        // Both ShapeDrawable and GradientDrawable thumbs are painted; any other drawable keeps its
        // colour but is still handed back to the bar.
        if (thumb instanceof ShapeDrawable) {
            ((ShapeDrawable) thumb).getPaint().setColor(color);
        } else if (thumb instanceof GradientDrawable) {
            ((GradientDrawable) thumb).setColor(color);
        }
        seekBar.setmThumb(thumb);
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {
    }
}
