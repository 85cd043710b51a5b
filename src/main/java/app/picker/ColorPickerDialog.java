/*
 * Shows a dialog with two circular seek bars, one for brightness from 0 to 100 and one for a color
 * arc of 1531 positions, and reports the result through an ActionHandler. newInstance puts color
 * and brightness in a Bundle, c copies them into fields, and a builds the views from those fields,
 * so the bars start at the passed values only if c ran first. BrightnessChangeListener and
 * ColorChangeListener change the fields and thumbs during drags through the static accessors, and
 * P hands the latest values to the callback if one is set. The enableWhite preference chooses
 * between the white and the default theme throughout.
 */
package app.picker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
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
 * Color picker dialog.
 */
public class ColorPickerDialog extends DialogFragment implements DialogInterface.OnClickListener, View.OnClickListener {
    /**
     * Packed color as made by Color.rgb; set from the arguments, then by ColorChangeListener, and
     * sent to the callback by P.
     */
    public int color = 0;

    /**
     * Brightness on the 0 to 100 scale of brightnessSeekBar; BrightnessChangeListener keeps it
     * equal to the bar's progress.
     */
    public int brightness = 0;

    public CircularSeekBar brightnessSeekBar;

    public CircularSeekBar rgbSeekBar;

    public Drawable brightnessThumb;

    public Drawable rgbThumb;

    public TextView valueText;

    public ActionHandler callback;

    /**
     * These static getters, and the setters further down, give the listener classes access to the
     * fields; each setter returns the value it stores.
     */
    public static Drawable getBrightnessThumb(ColorPickerDialog colorPickerDialog) {
        return colorPickerDialog.brightnessThumb;
    }

    public static CircularSeekBar getBrightnessSeekBar(ColorPickerDialog colorPickerDialog) {
        return colorPickerDialog.brightnessSeekBar;
    }

    public static TextView getValueText(ColorPickerDialog colorPickerDialog) {
        return colorPickerDialog.valueText;
    }

    public static int getColor2(ColorPickerDialog colorPickerDialog) {
        return colorPickerDialog.color;
    }

    public static Drawable getRgbThumb(ColorPickerDialog colorPickerDialog) {
        return colorPickerDialog.rgbThumb;
    }

    public static CircularSeekBar getRgbSeekBar(ColorPickerDialog colorPickerDialog) {
        return colorPickerDialog.rgbSeekBar;
    }

    /**
     * Instantiate new dialog.
     *
     * @return a Color picker dialog.
     */
    public static ColorPickerDialog newInstance(int color, int brightness) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        Bundle args = new Bundle();
        // The keys must match those read in c, where an absent key reads as 0.
        args.putInt("color", color);
        args.putInt("brightness", brightness);
        dialog.m(args);
        return dialog;
    }

    // Passes the chosen color and brightness to the callback.
    @Override
    public void P() {
        super.P();

        // notify change
        if (callback != null) {
            callback.handleActions(null, color, brightness);
        }
    }

    // Creates the themed dialog window.
    @Override
    public Dialog n(Bundle savedInstanceState) {

        Dialog dialog = null;
        // The enableWhite preference picks the window style; the dialog can be cancelled by a
        // touch outside, and this fragment is registered as its dismiss listener.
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

        // Only a click on controlBoxLeft, the view wired up in bindBackButton, reaches the dismiss
        // call.
        if (v.getId() == R.id.controlBoxLeft) {
            ka().dismiss();
        }

    }

    public static Drawable setBrightnessThumb(ColorPickerDialog colorPickerDialog, Drawable thumb) {
        colorPickerDialog.brightnessThumb = thumb;
        return thumb;
    }

    public static int setColor2(ColorPickerDialog colorPickerDialog, int color) {
        colorPickerDialog.color = color;
        return color;
    }

    // Reads the color and brightness from the arguments.
    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        // Absent keys give 0, so a dialog made without newInstance starts with color 0 and
        // brightness 0.
        final Bundle args = m();
        color = args.getInt("color");
        brightness = args.getInt("brightness");
    }

    /**
     * Maps a position on the color arc (0..1530) to a color.
     */
    public int toRgb(int a) {
        // The arc is six segments of 255 steps, each moving one channel while the others stay at 0
        // or 255: white to magenta (g falls), magenta to blue (r falls), blue to cyan (g rises),
        // cyan to green (b falls), green to yellow (r rises) and yellow to red (g falls). Branches
        // that leave r or b unset keep r = 0 and b = 255.
        int r = 0, g, b = 255;
        // Example: a = 100 gives (255, 155, 255).
        if (a < 256) {
            r = 255;
            g = 255 - a;
        } else if (a < 511) {
            a = a - 255;
            r = 255 - a;
            g = 0;
        } else if (a < 766) {
            a = a - 510;
            g = a;
        } else if (a < 1021) {
            // Within this range a % 765 equals a - 765; a = 900 gives b = 255 - 135 = 120 with g =
            // 255 and r = 0.
            a = a % 765;
            b = 255 - a;
            g = 255;
        } else if (a < 1276) {
            a = a % 1020;
            r = a;
            g = 255;
            b = 0;
        } else if (a < 1531) {
            a = a % 1275;
            r = 255;
            g = 255 - a;
            b = 0;
        } else {
            g = 0;
            b = 0;
        }

        return Color.rgb(r, g, b);
    }

    public static int setBrightness(ColorPickerDialog colorPickerDialog, int brightness) {

        colorPickerDialog.brightness = brightness;
        return brightness;

    }

    public static Drawable setRgbThumb(ColorPickerDialog colorPickerDialog, Drawable thumb) {
        colorPickerDialog.rgbThumb = thumb;
        return thumb;
    }

    // Builds the dialog content.
    @Override
    public View a(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        // The layout follows the enableWhite preference; both layouts must hold every id looked up
        // below.
        if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
            view = inflater.inflate(R.layout.white_color_picker_dialog2, null, false);
        } else {
            view = inflater.inflate(R.layout.color_picker_dialog2, null, false);
        }

        // bind back button
        bindBackButton(view, R.string.back);

        view.findViewById(R.id.deviceName).setVisibility(View.GONE);
        view.findViewById(R.id.circusOnOff).setVisibility(View.GONE);

        valueText = (TextView) view.findViewById(R.id.brightnessValue);
        valueText.setText(brightness + "");

        // The brightness track is a thin dashed stroke (3 px dashes with 30 px gaps, or 25 in the
        // white theme) under a solid progress stroke of the same width.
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

        brightnessThumb = z().getDrawable(R.drawable.white_thumb);

        if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
            arcPaint.setColor(z().getColor(R.color.w_grey));
            arcPaint.setPathEffect(new DashPathEffect(new float[]{3, 25}, 0));
            progressPaint.setColor(z().getColor(R.color.w_grey));
            brightnessThumb = z().getDrawable(R.drawable.purple_thumb);
        }

        // The bar sweeps 260 degrees from a 50 degree start, rotated by 90, with range 0 to 100;
        // its start position is the brightness field that c set.
        brightnessSeekBar = (CircularSeekBar) view.findViewById(R.id.brightness);
        brightnessSeekBar.setStartAngle(50);
        brightnessSeekBar.setSweepAngle(260);
        brightnessSeekBar.setArcRotation(90);
        brightnessSeekBar.setTouchInSide(true);
        brightnessSeekBar.setmArcPaint(arcPaint);
        brightnessSeekBar.setmProgressPaint(progressPaint);
        brightnessSeekBar.setmMax(100);
        brightnessSeekBar.setProgress(brightness);
        // The seek bar's own thumb is taken and, when it is a GradientDrawable, tinted the same
        // way BrightnessChangeListener tints it on each change.
        brightnessThumb = brightnessSeekBar.getmThumb();

        if (brightnessThumb instanceof GradientDrawable) {
            ((GradientDrawable) brightnessThumb).setColor(Color.WHITE);
            if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
                ((GradientDrawable) brightnessThumb).setColor(z().getColor(R.color.purple));
            }

        }

        brightnessSeekBar.setmThumb(brightnessThumb);
        brightnessSeekBar.setOnSeekArcChangeListener(new BrightnessChangeListener(this));

        Paint colorArcPaint = new Paint();
        colorArcPaint.setColor(z().getColor(android.R.color.white));
        colorArcPaint.setAntiAlias(true);
        colorArcPaint.setStyle(Paint.Style.STROKE);
        colorArcPaint.setStrokeWidth(15);
        // The gradient stops run white, magenta, blue, cyan, green, yellow, red, the same order as
        // toRgb's segments; the centre is given in dp and converted to pixels.
        Shader shader = new SweepGradient(Application.dpToPx(103.0F), Application.dpToPx(83.0F), new int[]{Color.WHITE, Color.WHITE, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED, Color.RED}, null);
        colorArcPaint.setShader(shader);

        Paint colorProgressPaint = new Paint();
        // A transparent progress stroke leaves the coloured track visible along its whole length.
        colorProgressPaint.setColor(z().getColor(android.R.color.transparent));
        colorProgressPaint.setAntiAlias(true);
        colorProgressPaint.setStyle(Paint.Style.STROKE);
        colorProgressPaint.setStrokeWidth(15);

        rgbSeekBar = (CircularSeekBar) view.findViewById(R.id.rgb);
        rgbSeekBar.setStartAngle(50);
        rgbSeekBar.setSweepAngle(260);
        rgbSeekBar.setArcRotation(90);
        rgbSeekBar.setTouchInSide(true);
        rgbSeekBar.setmArcPaint(colorArcPaint);
        rgbSeekBar.setmProgressPaint(colorProgressPaint);
        // A maximum of 1530 matches toRgb's last arc position: six segments of 255 steps.
        rgbSeekBar.setmMax(1530);
        rgbSeekBar.setRoundedEdges(true);
        // The start position is searched from the current color, and the thumb is filled with that
        // color; the cast needs the thumb to be a GradientDrawable, or it throws
        // ClassCastException.
        rgbSeekBar.setProgress(findColorIndex(Color.red(color), Color.green(color), Color.blue(color)));
        rgbThumb = rgbSeekBar.getmThumb();

        ((GradientDrawable) rgbThumb).setColor(color);

        rgbSeekBar.setmThumb(rgbThumb);
        rgbSeekBar.setOnSeekArcChangeListener(new ColorChangeListener(this));

        if (Application.isTablet()) {
            Application.setChildWidth(view, R.id.mainLayout);
        }
        return view;
    }


    /**
     * Sets the back label, picks the arrow image for the theme and makes this dialog the click
     * listener, which onClick(View) answers with the dismiss call.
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


    /**
     * Finds the arc position of the given color; falls back to the last position.
     */
    public int findColorIndex(int r, int g, int b) {
        // Linear search calling toRgb for each of the 1531 positions; the first match wins, e.g.
        // (0, 0, 255) returns 510. Every arc color has one channel at 255, so a color without one,
        // such as black or (128, 0, 0), never matches.
        Log.d("updateColor", "Update color running...");
        int i = 0;
        while (i < 1531) {
            if (toRgb(i) == Color.rgb(r, g, b)) {
                return i;
            }
            i++;
        }
        // With no match the loop ends at i = 1531, so unmatched colors start the arc at 1530, red.
        return i - 1;
    }

}
