package app.scene.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class ColorSeekListener2 implements CircularSeekBar.CircularSeekBarListener {
    public final ControlSource controlSource;
    public final DeviceProtocol.ActionState colorState;
    public final Drawable thumb;
    public final CircularSeekBar seekBar;

    public ColorSeekListener2(ControlSource controlSource, DeviceProtocol.ActionState actionState, Drawable drawable, CircularSeekBar circularSeekBar) {
        this.controlSource = controlSource;
        this.colorState = actionState;
        this.thumb = drawable;
        this.seekBar = circularSeekBar;
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
        int color = controlSource.colorForTemp(progress);
        colorState.value = (255 - (10 + progress));

        if (thumb instanceof ShapeDrawable) {
            ((ShapeDrawable) thumb).getPaint().setColor(color);
        } else if (thumb instanceof GradientDrawable) {
            ((GradientDrawable) thumb).setColor(color);
        }
        seekBar.setmThumb(thumb);
    }

    @Override
    public void onStopTracking(CircularSeekBar circularSeekBar) {
    }

    @Override
    public void onStartTracking(CircularSeekBar circularSeekBar) {
    }
}
