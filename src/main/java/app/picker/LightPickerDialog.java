/*
 * Shows a dialog with a single circular seek bar for brightness and reports the value through an
 * ActionHandler. newInstance puts the brightness in a Bundle, c copies it into the brightness
 * field, and a builds the views from that field, so the bar starts at the passed value only if c
 * ran first. A SeekBarChangeListener is attached to the bar, and the static getters and setters
 * expose seekBar, thumb, valueText and brightness to classes outside. P hands the brightness to
 * the callback if one is set, and the enableWhite preference picks the theme throughout.
 */
package app.picker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.app.DialogFragment;
import app.callback.ActionHandler;
import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

/**
 * Light picker dialog.
 */
public class LightPickerDialog extends DialogFragment implements DialogInterface.OnClickListener, View.OnClickListener {
    /**
     * Kept in the caller's units: the bar shows it divided by 10, while the label shows it
     * unchanged.
     */
    public int brightness = 0;

    public CircularSeekBar seekBar;

    public TextView valueText;

    public ActionHandler callback;

    public Drawable thumb;

    /**
     * Static accessors let other classes in the package read and write the fields; each setter
     * returns the value it stores.
     */
    public static Drawable getThumb(LightPickerDialog lightPickerDialog) {
        return lightPickerDialog.thumb;
    }

    public static CircularSeekBar getSeekBar(LightPickerDialog lightPickerDialog) {
        return lightPickerDialog.seekBar;
    }

    public static TextView getValueText(LightPickerDialog lightPickerDialog) {
        return lightPickerDialog.valueText;
    }

    /**
     * Instantiate new dialog.
     *
     * @return a light picker dialog.
     */
    public static LightPickerDialog newInstance(int brightness) {
        LightPickerDialog dialog = new LightPickerDialog();
        Bundle args = new Bundle();
        // Only the brightness key is stored; c reads it back, and reads 0 if it is absent.
        args.putInt("brightness", brightness);
        dialog.m(args);
        return dialog;
    }

    // Passes the chosen brightness to the callback.
    @Override
    public void P() {
        super.P();

        // notify change
        if (callback != null) {
            callback.handleAction(null, brightness);
        }
    }

    // Creates the themed dialog window.
    @Override
    public Dialog n(Bundle savedInstanceState) {

        Dialog dialog = null;
        // The same window set-up as the color dialog: the theme follows enableWhite, a touch
        // outside cancels, and this fragment listens for dismissal.
        if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
            dialog = new Dialog(h(), R.style.WhiteDialogTheme);
        } else {
            dialog = new Dialog(h(), R.style.DialogTheme);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setOnDismissListener(this);

        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onClick(View v) {
        // Only the controlBoxLeft view wired up in bindBackButton reaches the dismiss call.
        if (v.getId() == R.id.controlBoxLeft) {
            ka().dismiss();
        }
    }

    public static Drawable setThumb(LightPickerDialog lightPickerDialog, Drawable thumb) {
        lightPickerDialog.thumb = thumb;
        return thumb;
    }

    // Reads the brightness from the arguments.
    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        final Bundle args = m();
        // An absent key gives 0, so the bar then starts at step 0.
        brightness = args.getInt("brightness");
    }


    public static int setBrightness(LightPickerDialog lightPickerDialog, int brightness) {
        lightPickerDialog.brightness = brightness;
        return brightness;
    }

    // Builds the dialog content.
    @Override
    public View a(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
            view = inflater.inflate(R.layout.white_light_picker_dialog, null, false);
        } else {
            view = inflater.inflate(R.layout.light_picker_dialog, null, false);
        }

        // bind back button
        bindBackButton(view, R.string.back);

        view.findViewById(R.id.deviceName).setVisibility(View.GONE);
        // The bottom buttons are made invisible rather than gone, so they still take up their
        // space in the layout.
        view.findViewById(R.id.bottomButtons).setVisibility(View.INVISIBLE);

        valueText = (TextView) view.findViewById(R.id.brightnessValue);
        // The label shows the raw brightness, e.g. 47, not the bar step.
        valueText.setText(brightness + "");

        // Dashed thin track (3 px dashes with 30 px gaps, or 25 in the white theme) under a solid
        // progress stroke, as in the color dialog.
        Paint arcPaint = new Paint();
        arcPaint.setColor(z().getColor(android.R.color.white));
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3);
        arcPaint.setPathEffect(new DashPathEffect(new float[]{3, 30}, 0));

        Paint progressPaint = new Paint();
        progressPaint.setColor(z().getColor(android.R.color.white));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3);

        thumb = z().getDrawable(R.drawable.white_thumb);

        if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
            arcPaint.setColor(z().getColor(R.color.w_grey));
            arcPaint.setPathEffect(new DashPathEffect(new float[]{3, 25}, 0));
            progressPaint.setColor(z().getColor(R.color.w_grey));
            thumb = z().getDrawable(R.drawable.purple_thumb);
        }

        seekBar = (CircularSeekBar) view.findViewById(R.id.brightness);
        seekBar.setStartAngle(50);
        seekBar.setSweepAngle(260);
        seekBar.setArcRotation(90);
        seekBar.setTouchInSide(true);
        seekBar.setmArcPaint(arcPaint);
        seekBar.setmProgressPaint(progressPaint);
        // The bar has steps 0 to 10 and starts at brightness / 10 with integer division, so 47
        // starts at step 4 and 100 at step 10.
        seekBar.setmMax(10);
        seekBar.setProgress(brightness / 10);
        // The bar's own thumb is used and, when it is a GradientDrawable, tinted white, or purple
        // in the white theme.
        thumb = seekBar.getmThumb();

        if (this.thumb instanceof GradientDrawable) {
            ((GradientDrawable) this.thumb).setColor(Color.WHITE);
            if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
                ((GradientDrawable) this.thumb).setColor(z().getColor(R.color.purple));
            }

        }

        seekBar.setmThumb(thumb);

        seekBar.setOnSeekArcChangeListener(new SeekBarChangeListener(this));
        if (Application.isTablet()) {
            Application.setChildWidth(view, R.id.mainLayout);
        }
        return view;
    }


    /**
     * Sets the back label, chooses the theme's arrow image and makes this dialog the click
     * listener for controlBoxLeft.
     */
    public final void bindBackButton(View parentView, int titleId) {
        // set title
        ((TextView) parentView.findViewById(R.id.controlBoxLeftText)).setText(a(titleId));

        // set back image
        ImageView imageView = (ImageView) parentView.findViewById(R.id.controlBoxLeftImage);
        imageView.setImageResource(R.drawable.back_btn);

        if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
            imageView.setImageResource(R.drawable.w_nastaveni_sipka_zabalena);
        }

        // bind callback
        parentView.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    /**
     * P reports only through this handler; a later call replaces an earlier one.
     */
    public void setCallback(ActionHandler callback) {
        this.callback = callback;
    }
}
