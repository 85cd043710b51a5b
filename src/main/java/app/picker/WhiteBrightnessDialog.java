/*
 * Shows a dialog fragment with two circular seek bars, one for brightness (max 100) and one for
 * white level (max 235, stored with an offset of 10). Starting values travel through the bundle
 * built by newInstance and are read back in c. The enableWhite preference switches the dialog
 * theme, layout, paints, thumb colours and back icon between two looks. Seek bar changes go to
 * ProgressSeekListener and ColorSeekListener, which get this dialog, and static accessors expose
 * its fields by instance. When P runs, the listener gets 255 minus white together with brightness,
 * undoing the inversion done in a.
 */
package app.picker;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.ActionHandler;
import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class WhiteBrightnessDialog extends android.support.v4.app.DialogFragment
        implements View.OnClickListener
{
    /**
     * May stay null, in which case P reports nothing.
     */
    public ActionHandler listener;
    public TextView brightnessValue;

    public CircularSeekBar brightnessSeekBar;
    public CircularSeekBar whiteSeekBar;

    public int brightness = 0;
    /**
     * Holds the raw argument after c, but holds 255 minus that value once a has run.
     */
    public int white = 0;
    /**
     * Colour of the white thumb, taken from colorForLevel.
     */
    public int whiteColor = 0;

    public Drawable whiteThumb;
    public Drawable brightnessThumb;

    /**
     * Example: an argument of 200 becomes 55 in a, so an untouched dialog reports 255 - 55 = 200,
     * the same value it was given.
     */
    @Override
    public void P(){
        super.P();

        if(this.listener != null){
            listener.handleActions(null, 255 - white, brightness);
        }
    }

    /**
     * Builds the dialog window: the theme follows the preference, and a touch outside or back
     * cancels it. The fragment itself is registered for dismiss events.
     */
    @Override
    public Dialog n(Bundle saveInstanceState){

        Dialog d = null;
        if(Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))){
            d = new Dialog(h(), R.style.WhiteDialogTheme);
        }else{
            d = new Dialog(h(), R.style.DialogTheme);
        }

        d.setCanceledOnTouchOutside(true);
        d.setCancelable(true);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        d.setOnDismissListener(this);

        return d;
    }

    /**
     * The keys "white" and "brightness" must match the ones read in c.
     */
    public static WhiteBrightnessDialog newInstance(int value, int brightness){
        WhiteBrightnessDialog nid = new WhiteBrightnessDialog();

        Bundle data = new Bundle();
        data.putInt("white", value);
        data.putInt("brightness", brightness);

        nid.m(data);

        return nid;
    }

    /**
     * Bundle.getInt yields 0 for a missing key, so absent values start at zero.
     */
    @Override
    public void c(Bundle savedInstanceState){
        super.c(savedInstanceState);

        white = m().getInt("white");
        brightness = m().getInt("brightness");
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v;

        if(Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))){
            v = inflater.inflate(R.layout.white_fragment_white, null, false);
        }else{
            v = inflater.inflate(R.layout.fragment_white, null, false);
        }

        // Wires the left control to onClick, which dismisses the dialog.
        setupControlBox(v, R.string.back);

        // These shared layout sections are not used by this dialog, so they are hidden.
        v.findViewById(R.id.mainBox).setVisibility(View.GONE);
        v.findViewById(R.id.deviceName).setVisibility(View.GONE);
        v.findViewById(R.id.bottomButtons).setVisibility(View.GONE);

        brightnessValue = (TextView) v.findViewById(R.id.brightnessValue);
        brightnessValue.setText("" + brightness);

        //paint
        Paint arcPaint = new Paint();
        arcPaint.setColor(z().getColor(android.R.color.white));
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3f);
        arcPaint.setPathEffect(new DashPathEffect(new float[]{3, 30}, 0));

        Paint progressPaint = new Paint();
        progressPaint.setColor(z().getColor(android.R.color.white));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3f);

        this.brightnessThumb = z().getDrawable(R.drawable.white_thumb);

        if(Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))){
            arcPaint.setColor(z().getColor(R.color.w_grey));
            arcPaint.setPathEffect(new DashPathEffect(new float[]{3, 25}, 0));

            progressPaint.setColor(z().getColor(R.color.w_grey));

            brightnessThumb = z().getDrawable(R.drawable.purple_thumb);
        }

        brightnessSeekBar = (CircularSeekBar) v.findViewById(R.id.brightness);
        // Both seek bars use the same start angle, sweep and rotation so their arcs line up.
        brightnessSeekBar.setStartAngle(50);
        brightnessSeekBar.setSweepAngle(260);
        brightnessSeekBar.setArcRotation(90);
        brightnessSeekBar.setTouchInSide(true);
        brightnessSeekBar.setmArcPaint(arcPaint);
        brightnessSeekBar.setmProgressPaint(progressPaint);
        brightnessSeekBar.setmMax(100);
        brightnessSeekBar.setProgress(brightness);

        // The thumb chosen above is replaced here by the seek bar's own thumb, which is then
        // recoloured.
        this.brightnessThumb = brightnessSeekBar.getmThumb();

        // Only a GradientDrawable thumb can take a solid colour; any other drawable is kept
        // unchanged.
        if(this.brightnessThumb instanceof GradientDrawable){
            ((GradientDrawable) brightnessThumb).setColor(Color.WHITE);

            if(Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))){
                ((GradientDrawable) brightnessThumb).setColor(z().getColor(R.color.purple));
            }
        }

        brightnessSeekBar.setmThumb(brightnessThumb);

        brightnessSeekBar.setOnSeekArcChangeListener(new ProgressSeekListener(this));

        //paint
        Paint arcPaint2 = new Paint();
        arcPaint2.setColor(z().getColor(android.R.color.white));
        arcPaint2.setAntiAlias(true);
        arcPaint2.setStyle(Paint.Style.STROKE);
        arcPaint2.setStrokeWidth(15f);
        // The gradient sweeps around a point given in dp, so the coloured track is drawn by the
        // arc paint. The transparent progress paint below adds no overlay on top of it.
        arcPaint2.setShader(new SweepGradient(Application.dpToPx(105), Application.dpToPx(83), new int[]{
                0xFFE67C30,
                0xFFE67C30,
                0xFFF5A840,
                0xFFE0CC47,
                0xFFECD65C,
                0xFFF4EFC7,
                Color.WHITE,
                Color.WHITE,
                Color.WHITE}, null));

        Paint progressPaint2 = new Paint();
        progressPaint2.setColor(z().getColor(android.R.color.transparent));
        progressPaint2.setAntiAlias(true);
        progressPaint2.setStyle(Paint.Style.STROKE);
        progressPaint2.setStrokeWidth(15f);

        whiteSeekBar = (CircularSeekBar) v.findViewById(R.id.white);
        whiteSeekBar.setStartAngle(50);
        whiteSeekBar.setSweepAngle(260);
        whiteSeekBar.setArcRotation(90);
        whiteSeekBar.setTouchInSide(true);
        whiteSeekBar.setmArcPaint(arcPaint2);
        whiteSeekBar.setmProgressPaint(progressPaint2);
        // The range is 235 because progress is stored as white minus 10.
        whiteSeekBar.setmMax(235);
        whiteSeekBar.setRoundedEdges(true);

        // Example: an argument of 200 gives white 55, progress 45 and colorForLevel(45).
        white = 255 - white;
        whiteSeekBar.setProgress(white - 10);

        whiteColor = colorForLevel(white - 10);

        this.whiteThumb = whiteSeekBar.getmThumb();

        if(this.whiteThumb instanceof GradientDrawable){
            ((GradientDrawable) this.whiteThumb).setColor(whiteColor);
        }

        whiteSeekBar.setmThumb(whiteThumb);

        whiteSeekBar.setOnSeekArcChangeListener(new ColorSeekListener(this));

        // On tablets the main layout's width is adjusted by Application.setChildWidth.
        if(Application.isTablet()){
            Application.setChildWidth(v, R.id.mainLayout);
        }
        
        return v;
    }

    /**
     * Maps a level to a table entry. Below 9 it gives index 0. For indexes 1 to 28 it gives i when
     * the level lies in [8i, 8i+8], and a shared edge goes to the lower index, so 16 gives 1.
     * Anything else, such as 233 and above, gives the last entry. Example: 45 lies in [40, 48], so
     * it gives index 5.
     */
    public int colorForLevel(int brightness){
        int[] colors = new int[]{
                0xFFE98534,
                0xFFEC8B36,
                0xFFED8F37,
                0xFFEF953A,
                0xFFF19D3C,
                0xFFF4A33F,
                0xFFF4AA41,
                0xFFF0B042,
                0xFFECB743,
                0xFFE8BE44,
                0xFFE6C346,
                0xFFE2C946,
                0xFFE2CE4A,
                0xFFE4D04E,
                0xFFE6D151,
                0xFFE9D356,
                0xFFEAD459,
                0xFFEDD760,
                0xFFEAD871,
                0xFFDDD07E,
                0xFFF2E69F,
                0xFFF1E6A0,
                0xFFF3EBB3,
                0xFFF5F0C9,
                0xFFF8F4D6,
                0xFFFAF7E4,
                0xFFFDFCF4,
                0xFFFEFDF5,
                0xFFFFFFFF,
                0xFFFFFFFF,
        };

        int color = 0;

        for(int i = 0; i < colors.length; i++){
            if(i == 0){ //start
                if(brightness < 9){
                    color = colors[i];
                    break;
                }

            }else if(i < colors.length -1){

                if(brightness >= (i*8) && brightness <= ((i + 1) * 8)){ //value for each 8th level of brightness
                    color = colors[i];
                    break;
                }
            }else if(i >= colors.length -1){
                color = colors[i];
                break;
            }
        }

        return color;
    }

    /**
     * Sets the label text and back icon, swapping the icon under the white theme, and makes this
     * fragment the click handler for the left control.
     */
    public final void setupControlBox(View box, int functionLabel){
        TextView txt = (TextView) box.findViewById(R.id.controlBoxLeftText);
        txt.setText(a(functionLabel));

        ImageView img = (ImageView) box.findViewById(R.id.controlBoxLeftImage);
        img.setImageResource(R.drawable.back_btn);

        if(Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))){
            img.setImageResource(R.drawable.w_nastaveni_sipka_zabalena);
        }

        box.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    /**
     * Static accessors let other classes read and write this dialog's seek bars, values and
     * thumbs.
     */
    public static CircularSeekBar getWhiteSeekBar(WhiteBrightnessDialog dialog){
        return dialog.whiteSeekBar;
    }

    public static CircularSeekBar getBrightnessSeekBar(WhiteBrightnessDialog dialog){
        return dialog.brightnessSeekBar;
    }

    public static int getWhiteColor(WhiteBrightnessDialog dialog){
        return dialog.whiteColor;
    }

    /**
     * Each setter returns the value it stored.
     */
    public static int setWhiteColor(WhiteBrightnessDialog dialog, int value){
        dialog.whiteColor = value;
        return dialog.whiteColor;
    }

    public static int setWhite(WhiteBrightnessDialog dialog, int value){
        dialog.white = value;
        return dialog.white;
    }

    public static int setBrightness(WhiteBrightnessDialog dialog, int value){
        dialog.brightness = value;
        return dialog.brightness;
    }

    public static Drawable getWhiteThumb(WhiteBrightnessDialog dialog){
        return dialog.whiteThumb;
    }

    public static Drawable setWhiteThumb(WhiteBrightnessDialog dialog, Drawable d){
        dialog.whiteThumb = d;
        return dialog.whiteThumb;
    }

    public static TextView getBrightnessValue(WhiteBrightnessDialog dialog){
        return dialog.brightnessValue;
    }

    public void setListener(ActionHandler listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v){
        int clicked = v.getId();

        // Only the left control is handled; clicks from other views are ignored.
        if (clicked == R.id.controlBoxLeft) {
            ka().dismiss();
        }
    }
}
