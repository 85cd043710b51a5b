/*
 * Builds a dialog for editing one device's action values inside a scene. newInstance puts the
 * device and scene into the fragment arguments. onCreate reads them back, together with the
 * white-theme preference, and onCreateDialog builds the content through createContentView, which
 * picks a layout by device type. Each bind method finds its action groups by name, turns their
 * stored values from null or String into Boolean, Integer or Double, draws the controls from them,
 * and hands listener objects this dialog plus the same value holders that sit in device.groupList.
 * The left control box steps back through a ViewFlipper page or cancels, and cancelling reports
 * the device to the registered ActionHandler.
 */
package app.scene.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.callback.ActionHandler;
import app.database.TempScheduleTable;
import app.device.Device;
import app.device.DeviceChannel;
import app.device.HeatingSchedule;
import app.device.Scene;
import app.util.CommonUtils;
import app.util.Preferences;
import app.util.ResourceMapper;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.CircularSeekBar;
import cz.dratemex.ihcmarf.view.NumberPicker;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the two control-box areas registered by
 * setControlBoxLeftText and setControlBoxRightText; every per-device control gets its own listener
 * object instead.
 */
public class DeviceDialog extends DialogFragment implements View.OnClickListener{

    /**
     * May stay null, in which case onCancel skips the notification. It is not part of the
     * arguments Bundle, so it must be set through setActionListener on the instance that is shown.
     */
    public ActionHandler actionListener;
    /**
     * Read from the arguments in onCreate; the bind methods overwrite values inside its groupList
     * in place while normalising them, so later readers see Boolean, Integer or Double instead of
     * null or String.
     */
    public Device device;
    /**
     * Read from the arguments in onCreate under the key "scene", alongside device.
     */
    public Scene scene;
    /**
     * Root of the inflated layout, set in createContentView; onClick looks up controlBoxRight
     * through it, so it has to exist before any control-box click.
     */
    public View dialogView;
    /**
     * Shared flag whose meaning depends on the bound view: the alarm's disarm value, whether the
     * shutters' set time was above zero, or whether the thermostat counts as working. The
     * thermostat passes it to setTemperatureLabels as the choice for power code 0.
     */
    public boolean timedRunning = false;
    /**
     * 0 until setHeatCoolState records 1 or 2; setTemperatureLabels substitutes this value
     * whenever it is called with code 0.
     */
    public int heatCoolMode = 0;
    /**
     * Starts at 0 and is only read in this class, through getBrightnessLevel.
     */
    public float brightnessLevel = 0;
    /**
     * Starts at 0 and is only read in this class, through getSweepPosition.
     */
    public float sweepPosition = 0;
    /**
     * Together with hideTask it always refers to the single pending flash step, because
     * scheduleHide replaces both on every repeat; removing hideTask from handler therefore ends
     * the loop.
     */
    public Handler handler;
    public Runnable hideTask;
    /**
     * Set only by bindShuttersView and bindTimedView. While it is null, the left control always
     * cancels the dialog and the right control does nothing.
     */
    public ViewFlipper flipper;

    /**
     * Read once in onCreate; it picks the dialog style and, in almost every bind method, a
     * white-theme layout, drawable or colour in place of the default one.
     */
    public boolean whiteEnabled = false;

    /**
     * The static methods below read or write fields, or call instance methods, on the dialog
     * passed in; they add no checks, so a null dialog throws NullPointerException.
     */
    public static Device getDevice(DeviceDialog dialog) {
        return dialog.device;
    }

    public static boolean getWhiteEnabled(DeviceDialog dialog) {
        return dialog.whiteEnabled;
    }

    public static boolean getTimedRunning(DeviceDialog dialog) {
        return dialog.timedRunning;
    }

    public static void setTimedRunning(DeviceDialog dialog, boolean timedRunning) {
        dialog.timedRunning = timedRunning;
    }

    public static int getHeatCoolMode(DeviceDialog dialog) {
        return dialog.heatCoolMode;
    }

    public static float getBrightnessLevel(DeviceDialog dialog) {
        return dialog.brightnessLevel;
    }

    public static float getSweepPosition(DeviceDialog dialog) {
        return dialog.sweepPosition;
    }

    /**
     * Forward to the instance methods of the given dialog, so code holding only a DeviceDialog
     * reference can redraw its views with the same rules the bind methods use.
     */
    public static void setTextColorByIdOf(DeviceDialog dialog, View view, int id, int color) {
        dialog.setTextColorById(view, id, color);
    }

    public static void setBackgroundByIdOf(DeviceDialog dialog, View view, int id, int resource) {
        dialog.setBackgroundById(view, id, resource);
    }

    public static void setThermostatModeOf(DeviceDialog dialog, View v, int p) {
        dialog.setThermostatMode(v, p);
    }

    public static void setModeColorOf(DeviceDialog dialog, View v, int p, Drawable oldDrawable, CircularSeekBar temp) {
        dialog.setModeColor(v, p, oldDrawable, temp);
    }

    public static void setHeatCoolModeOnOf(DeviceDialog dialog, View v, int p) {
        dialog.setHeatCoolModeOn(v, p);
    }

    public static void setTemperatureLabelsOf(DeviceDialog dialog, View v, int p, HeatingSchedule heatingSchedule, boolean t) {
        dialog.setTemperatureLabels(v, p, heatingSchedule, t);
    }

    public static void bindTopeniImagesOf(DeviceDialog dialog, View view) {
        dialog.bindTopeniImages(view);
    }



    /**
     * Use this instead of the bare constructor: onCreate calls getArguments() without a null
     * check, so a fragment created without these arguments throws there. Both objects are stored
     * as Serializable under the keys "device" and "scene".
     */
    public static DeviceDialog newInstance(Device item, Scene scene) {
        DeviceDialog fragment = new DeviceDialog();
        Bundle args = new Bundle();
        args.putSerializable("device", item);
        args.putSerializable("scene", scene);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listener set here is the only receiver of the cancel notification sent from onCancel.
     */
    public void setActionListener(ActionHandler actionListener) {
        this.actionListener = actionListener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // whiteEnabled has to be read here, before onCreateDialog runs, because both the dialog
        // theme and every layout choice in createContentView depend on it.
        super.onCreate(savedInstanceState);
        whiteEnabled = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));
        scene = (Scene) getArguments().getSerializable("scene");
        device = (Device) getArguments().getSerializable("device");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The theme follows whiteEnabled, which onCreate has already set by the time this runs.
        Dialog dialog = new Dialog(getActivity(), whiteEnabled ? R.style.WhiteDialogTheme : R.style.DialogTheme);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registers the fragment itself as the dismiss listener, so onDismiss below runs and can
        // stop a pending flash step.
        dialog.setOnDismissListener(this);
        // The whole view tree is inflated and bound here, in onCreateDialog, rather than in
        // onCreateView.
        dialog.setContentView(createContentView());

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog){
        super.onCancel(dialog);
        // Runs for the back key, a touch outside and getDialog().cancel() from the left control,
        // but not for a plain dismiss. It hands over the device, whose values the bind methods and
        // listeners hold by reference, under the sceneActions key.
        if(actionListener!=null){
            Log.e("dialog","CANCEL");
            actionListener.handleAction(ActionHandler.ActionKey.sceneActions, device);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog){
        super.onDismiss(dialog);
        // Stops the repeating flash loop started by scheduleHide; without this the task would keep
        // posting itself every 200 ms after the dialog is gone.
        if (handler != null && hideTask != null) {
            handler.removeCallbacks(hideTask);
        }
    }

    public final View createContentView(){
        // Device types not listed here fall to the on/off layout. Each case inflates with a null
        // parent and attachToRoot false, stores the root in dialogView and then calls the matching
        // bind method, which looks up that layout's children.
        switch (Device.getDeviceType(device)){

            case rgb:
                dialogView = LayoutInflater.from(getActivity()).inflate(whiteEnabled ? R.layout.white_color_picker_dialog2 : R.layout.color_picker_dialog2, null, false);
                bindRgbView(dialogView);

                break;
            case shutters:
                dialogView = LayoutInflater.from(getActivity()).inflate(whiteEnabled ? R.layout.white_fragment_shutters : R.layout.fragment_shutters, null, false);
                bindShuttersView(dialogView);
                break;
            case detector:
                dialogView = LayoutInflater.from(getActivity()).inflate(whiteEnabled ? R.layout.white_fragment_alarm : R.layout.fragment_alarm, null, false);
                bindAlarmView(dialogView);
                break;
            case integer:
                dialogView = LayoutInflater.from(getActivity()).inflate(whiteEnabled ? R.layout.white_light_picker_dialog : R.layout.light_picker_dialog, null, false);
                bindTimedView(dialogView);
                break;
            case heatCollArea:
                dialogView = LayoutInflater.from(getActivity()).inflate(whiteEnabled ? R.layout.white_fragment_heat_mode : R.layout.fragment_heat_mode, null, false);
                bindThermostatView(dialogView);
                break;
            case gate:
                dialogView = LayoutInflater.from(getActivity()).inflate(whiteEnabled ? R.layout.white_fragment_gate_lomax : R.layout.fragment_gate_lomax, null, false);
                bindGateView(dialogView);
                break;
            case white:
                dialogView = LayoutInflater.from(getActivity()).inflate(whiteEnabled ? R.layout.white_fragment_white: R.layout.fragment_white, null, false);
                bindWhiteView(dialogView);
                break;
            case safeon:
                // The safeon layout is the same for both themes.
                dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_safe_on, null, false);
                bindSafeOnView(dialogView);
                break;
            default:
                dialogView = LayoutInflater.from(getActivity()).inflate(whiteEnabled ? R.layout.white_fragment_bool : R.layout.fragment_bool, null, false);
                bindOnOffView(dialogView);
                break;
        }
        // Runs for every device type and casts the looked-up children directly, so every layout
        // must contain controlBoxLeft, controlBoxLeftText and controlBoxLeftImage.
        setControlBoxLeftText(dialogView, R.string.back);

        // On tablets Application.setChildWidth is applied to the mainLayout child of the content.
        if (Application.isTablet()) {
            Application.setChildWidth(dialogView, R.id.mainLayout);
        }
        return dialogView;
    }



    /**
     * Expects groups named demo, brightness and rgb, compared ignoring case; the rgb group holds
     * the red, green and blue channel values.
     */
    public final void bindRgbView(View view){
        final TextView brightnessValue = (TextView) view.findViewById(R.id.brightnessValue);
        final CircularSeekBar brightness = (CircularSeekBar) view.findViewById(R.id.brightness);

        final CircularSeekBar rgb = (CircularSeekBar) view.findViewById(R.id.rgb);

        final Drawable drawable1 = brightness.getmThumb();
        final Drawable drawable2 = rgb.getmThumb();

        // Defaults used when a group or channel name is not found, so a missing name silently
        // picks whatever sits at that position; a repeated name keeps the last match.
        int demoIndex = 0;
        int brightnessIndex = 1;
        int rgbIndex = 2;
        int redIndex = 0;
        int greenIndex = 1;
        int blueIndex = 2;

        int index = 0;
        for (SceneSettingsFragment.ActionGroup group : device.groupList){
            if(group.name.equalsIgnoreCase("demo")){
                demoIndex = index;
            }
            if(group.name.equalsIgnoreCase("brightness")){
                brightnessIndex = index;
            }
            if(group.name.equalsIgnoreCase("rgb")){
                rgbIndex = index;
                // Within the rgb group the red, green and blue values are located by their channel
                // name, with the defaults 0, 1 and 2.
                int x=0;
                for (SceneSettingsFragment.ActionValue actionState : group.values){
                    if(actionState.channel.name.equalsIgnoreCase("red")){
                        redIndex = x;
                    }
                    if(actionState.channel.name.equalsIgnoreCase("green")){
                        greenIndex = x;
                    }
                    if(actionState.channel.name.equalsIgnoreCase("blue")){
                        blueIndex = x;
                    }
                    x++;
                }
            }
            index++;
        }

        // Each state is the first value of its group, except the colour channels, which come from
        // the rgb group at the positions found above.
        final SceneSettingsFragment.ActionValue demoValue = device.groupList.get(demoIndex).values.get(0);
        final SceneSettingsFragment.ActionValue brightnessValueState = device.groupList.get(brightnessIndex).values.get(0);
        final SceneSettingsFragment.ActionValue redState = device.groupList.get(rgbIndex).values.get(redIndex);
        final SceneSettingsFragment.ActionValue greenState = device.groupList.get(rgbIndex).values.get(greenIndex);
        final SceneSettingsFragment.ActionValue blueState = device.groupList.get(rgbIndex).values.get(blueIndex);



        // A value may arrive as null, as a String or already typed; null gets a default and a
        // String is parsed, so afterwards demo is Boolean and the rest are Integer. A String that
        // is not a number makes Integer.parseInt throw NumberFormatException.
        if(demoValue.value == null){
            demoValue.value = false;
        }else if(demoValue.value instanceof String){
            demoValue.value = Boolean.parseBoolean((String) demoValue.value);
        }

        if(brightnessValueState.value == null){
            brightnessValueState.value = 0;
        }else if(brightnessValueState.value instanceof String){
            brightnessValueState.value = Integer.parseInt((String) brightnessValueState.value);
        }

        // Missing colour channels default to 255 each; (255, 255, 255) is position 0 in
        // rgbColorAt, the white start of the colour arc.
        if(redState.value == null){
            redState.value = 255;
        }else if(redState.value instanceof String){
            redState.value = Integer.parseInt((String) redState.value);
        }

        if(greenState.value == null){
            greenState.value = 255;
        }else if(greenState.value instanceof String){
            greenState.value = Integer.parseInt((String) greenState.value);
        }

        if(blueState.value == null){
            blueState.value = 255;
        }else if(blueState.value instanceof String){
            blueState.value = Integer.parseInt((String) blueState.value);
        }

        TextView nameView = (TextView) view.findViewById(R.id.deviceName);
        nameView.setText(device.label);
        // RGB devices show the demo toggle (circusScene) in place of the on/off control.
        view.findViewById(R.id.circusOnOff).setVisibility(View.GONE);
        view.findViewById(R.id.circusScene).setVisibility(View.VISIBLE);

        // A set demo flag gives the solid button drawable; otherwise the plain one is used, and in
        // the white theme its text takes the white_grey_to_white_click colour instead of white.
        setBackgroundById(view, R.id.circusScene, ((Boolean)demoValue.value ? (whiteEnabled ? R.drawable.purple_solid_button : R.drawable.blue_solid_button) : (whiteEnabled ? R.drawable.purple_button : R.drawable.blue_button)));
        setTextColorById(view, R.id.circusSceneTxt, ((Boolean)demoValue.value ?  getResources().getColor(android.R.color.white) : (whiteEnabled ? getResources().getColor(R.color.white_grey_to_white_click) : getResources().getColor(android.R.color.white)) ));

        // The toggle listener receives the demo holder and both seek bars together with the view.
        view.findViewById(R.id.circusScene).setOnClickListener(new SceneToggleClick(this, demoValue, brightness, rgb, view));




        // Background track for the brightness arc: a 3 px stroke dashed 3 px on and 25 px (white
        // theme) or 30 px off.
        final Paint arcPaint = new Paint();
        arcPaint.setColor(whiteEnabled ? getResources().getColor(R.color.w_grey) :  getResources().getColor(android.R.color.white));
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3);
        arcPaint.setPathEffect(new DashPathEffect(new float[]{3, whiteEnabled ? 25 : 30}, 0));


        // Solid stroke of the same colour and width for the filled part of the brightness arc.
        final Paint progressPaint = new Paint();
        progressPaint.setColor(whiteEnabled ? getResources().getColor(R.color.w_grey) :  getResources().getColor(android.R.color.white));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3);



        // Same 50/260/90 arc geometry as every other seek bar in this class, with a 0..100 range
        // because brightness is shown as a percent.
        brightness.setStartAngle(50);
        brightness.setSweepAngle(260);
        brightness.setArcRotation(90);
        brightness.setTouchInSide(true);
        brightness.setmArcPaint(arcPaint);
        brightness.setmProgressPaint(progressPaint);
        brightness.setmMax(100);

        // The stored brightness is on a 0..255 scale: 128 becomes (int)(128 / 255.0 * 100) = 50
        // and 255 becomes 100, on both the bar and the label.
        brightness.setProgress(toPercent((Integer) brightnessValueState.value));
        brightnessValue.setText(String.valueOf(toPercent((Integer) brightnessValueState.value)));

        // The thumb is recoloured only when it is a GradientDrawable; any other drawable type
        // keeps its own colour.
        if (drawable1 instanceof GradientDrawable) {
            ((GradientDrawable) drawable1).setColor(whiteEnabled ? getResources().getColor(R.color.purple) :  Color.WHITE);
        }

        brightness.setmThumb(drawable1);

        // The brightness listener receives the demo holder as well as the brightness holder,
        // label, bar and thumb.
        brightness.setOnSeekArcChangeListener(new BrightnessSeekBarListener(this, demoValue, view, drawable1, brightness, brightnessValueState, brightnessValue));


        // Colour track: a 15 px stroke with a sweep gradient centred at 103 dp by 83 dp. With null
        // positions the nine colours are spaced evenly, so the doubled white at the start and
        // doubled red at the end each hold one flat eighth of the circle.
        final Paint arcPaint2 = new Paint();
        arcPaint2.setColor(getResources().getColor(android.R.color.white));
        arcPaint2.setAntiAlias(true);
        arcPaint2.setStyle(Paint.Style.STROKE);
        arcPaint2.setStrokeWidth(15);
        arcPaint2.setShader(new SweepGradient(Application.dpToPx(103), Application.dpToPx(83), new int[]{
                Color.WHITE,Color.WHITE,
                Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED,  Color.RED,
        }, null));


        // The progress stroke is transparent, so only the gradient track and the thumb show the
        // chosen colour.
        final Paint progressPaint2 = new Paint();
        progressPaint2.setColor(getResources().getColor(android.R.color.transparent));
        progressPaint2.setAntiAlias(true);
        progressPaint2.setStyle(Paint.Style.STROKE);
        progressPaint2.setStrokeWidth(15);



        rgb.setStartAngle(50);
        rgb.setSweepAngle(260);
        rgb.setArcRotation(90);
        rgb.setTouchInSide(true);
        rgb.setmArcPaint(arcPaint2);
        rgb.setmProgressPaint(progressPaint2);
        // The range 0..1530 is exactly the span rgbColorAt maps onto its colour cycle; positions
        // above it would give black.
        rgb.setmMax(1530);
        rgb.setRoundedEdges(true);
        // Starts the bar at the first position whose rgbColorAt colour equals the stored one; see
        // findColorPosition for colours that are not on the cycle.
        rgb.setProgress(findColorPosition(((Integer) redState.value), ((Integer) greenState.value), ((Integer) blueState.value)));
        // The colour listener gets all three channel holders, the demo holder and the thumb to
        // recolour.
        rgb.setOnSeekArcChangeListener(new ColorSeekListener(this, demoValue, view, redState, greenState, blueState, drawable2, rgb));

        // The thumb colour is read back from the bar's progress after setProgress, so it matches
        // whatever position the bar actually accepted.
        if (drawable2 instanceof GradientDrawable) {
            ((GradientDrawable) drawable2).setColor( rgbColorAt(rgb.getmProgress()));
        }

        rgb.setmThumb(drawable2);


    }

    /**
     * Drives a gate scene from five Boolean actions: stop, open, close and the two intermediate
     * positions.
     */
    public final void bindGateView(View v){
        // Scene mode hides the plain open and close buttons and the direction indicator; only the
        // position images and stop remain.
        v.findViewById(R.id.openBtn).setVisibility(View.GONE);
        v.findViewById(R.id.closeBtn).setVisibility(View.GONE);
        v.findViewById(R.id.stateDirection).setVisibility(View.INVISIBLE);

        final TextView openTxt = (TextView) v.findViewById(R.id.openTxt);
        final ImageView open =  (ImageView) v.findViewById(R.id.open);

        final TextView indeterminate_openTxt = (TextView) v.findViewById(R.id.indeterminate_openTxt);
        final ImageView indeterminate_open =  (ImageView) v.findViewById(R.id.interpositionOpen);


        final TextView indeterminate_closeTxt = (TextView) v.findViewById(R.id.indeterminate_closeTxt);
        final ImageView indeterminate_close =  (ImageView) v.findViewById(R.id.interpositionClose);

        final TextView closeTxt = (TextView) v.findViewById(R.id.closeTxt);
        final ImageView close =  (ImageView) v.findViewById(R.id.close);


        final TextView stopTxt = (TextView) v.findViewById(R.id.stopTxt);
        final RelativeLayout stop = (RelativeLayout) v.findViewById(R.id.stop);


        // Defaults 0 to 4 stand for stop, open, close and the two intermediate positions when a
        // name is not found; a repeated name keeps the last index.
        int stopIndex = 0;
        int openIndex = 1;
        int closeIndex = 2;
        int intermedOpenIndex = 3;
        int intermedCloseIndex = 4;
        int index = 0;
        for (SceneSettingsFragment.ActionGroup group : device.groupList){
            if(group.name.equalsIgnoreCase("stop")){
                stopIndex = index;
            }

            if(group.name.equalsIgnoreCase("open")){
                openIndex = index;
            }

            if(group.name.equalsIgnoreCase("close")){
                closeIndex = index;
            }

            if(group.name.equalsIgnoreCase("intermediate position: open")){
                intermedOpenIndex = index;
            }

            if(group.name.equalsIgnoreCase("intermediate position: close")){
                intermedCloseIndex = index;
            }
            index++;
        }



        // Each state is the first value of its group; all five are normalised to Boolean, with
        // null meaning false.
        final SceneSettingsFragment.ActionValue stopState = device.groupList.get(stopIndex).values.get(0);
        final SceneSettingsFragment.ActionValue openState = device.groupList.get(openIndex).values.get(0);
        final SceneSettingsFragment.ActionValue closeState = device.groupList.get(closeIndex).values.get(0);
        final SceneSettingsFragment.ActionValue intermediateOpenState = device.groupList.get(intermedOpenIndex).values.get(0);
        final SceneSettingsFragment.ActionValue intermediateCloseState = device.groupList.get(intermedCloseIndex).values.get(0);

        if(stopState.value == null){
            stopState.value = false;
        }else if(stopState.value instanceof String){
            stopState.value = Boolean.parseBoolean((String) stopState.value);
        }

        if(openState.value == null){
            openState.value = false;
        }else if(openState.value instanceof String){
            openState.value = Boolean.parseBoolean((String) openState.value);
        }

        if(closeState.value == null){
            closeState.value = false;
        }else if(closeState.value instanceof String){
            closeState.value = Boolean.parseBoolean((String) closeState.value);
        }

        if(intermediateOpenState.value == null){
            intermediateOpenState.value = false;
        }else if(intermediateOpenState.value instanceof String){
            intermediateOpenState.value = Boolean.parseBoolean((String) intermediateOpenState.value);
        }

        if(intermediateCloseState.value == null){
            intermediateCloseState.value = false;
        }else if(intermediateCloseState.value instanceof String){
            intermediateCloseState.value = Boolean.parseBoolean((String) intermediateCloseState.value);
        }


        // All five controls are first drawn inactive, then only those whose flag is true switch to
        // the active image, a visible label or the solid stop button.
        open.setImageResource(whiteEnabled ? R.drawable.w_lomax_otevreno_off_velke : R.drawable.otevreno_off);
        openTxt.setVisibility(View.INVISIBLE);

        close.setImageResource(whiteEnabled ? R.drawable.w_lomax_zavreno_off_velke : R.drawable.zavreno_off);
        closeTxt.setVisibility(View.INVISIBLE);

        indeterminate_open.setImageResource(whiteEnabled ? R.drawable.w_lomax_skoro_otevreno_off_velke : R.drawable.skoro_otevreno_off);
        indeterminate_openTxt.setVisibility(View.INVISIBLE);

        indeterminate_close.setImageResource(whiteEnabled ? R.drawable.w_lomax_skoro_zavreno_off_velke : R.drawable.skoro_zavreno_off);
        indeterminate_closeTxt.setVisibility(View.INVISIBLE);

        stop.setBackgroundResource(whiteEnabled ? R.drawable.purple_button : R.drawable.blue_button);
        stopTxt.setTextColor(getResources().getColor(whiteEnabled ? R.color.grey_white_text : R.color.white_color));

        if((Boolean) openState.value){
            open.setImageResource(whiteEnabled ? R.drawable.w_lomax_otevreno_on_velke : R.drawable.otevreno_on);
            openTxt.setVisibility(View.VISIBLE);
        }
        if((Boolean) closeState.value){
            close.setImageResource(whiteEnabled ? R.drawable.w_lomax_zavreno_on_velke : R.drawable.zavreno_on);
            closeTxt.setVisibility(View.VISIBLE);
        }

        if((Boolean) stopState.value){
            stop.setBackgroundResource(whiteEnabled ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            stopTxt.setTextColor(getResources().getColor(R.color.white_color));
        }
        if((Boolean) intermediateOpenState.value){
            indeterminate_open.setImageResource(whiteEnabled ? R.drawable.w_lomax_skoro_otevreno_on_velke : R.drawable.skoro_otevreno_on);
            indeterminate_openTxt.setVisibility(View.VISIBLE);
        }

        if((Boolean) intermediateCloseState.value){
            indeterminate_close.setImageResource(whiteEnabled ? R.drawable.w_lomax_skoro_zavreno_on_velke : R.drawable.skoro_zavreno_on);
            indeterminate_closeTxt.setVisibility(View.VISIBLE);
        }

        // Each listener gets the five holders with the clicked control's own state first and the
        // other four after it, in an order that differs per control, while the views are passed in
        // the same order to all five.
        open.setOnClickListener(new OpenStateClickListener(this, openState, closeState, stopState, intermediateOpenState, intermediateCloseState, open, openTxt, close, closeTxt, indeterminate_open, indeterminate_openTxt, indeterminate_close, indeterminate_closeTxt, stop, stopTxt));
        close.setOnClickListener(new ClosedStateClickListener(this, closeState, openState, stopState, intermediateOpenState, intermediateCloseState, open, openTxt, close, closeTxt, indeterminate_open, indeterminate_openTxt, indeterminate_close, indeterminate_closeTxt, stop, stopTxt));
        stop.setOnClickListener(new ClosedOnlyClickListener(this, stopState, openState, closeState, intermediateOpenState, intermediateCloseState, open, openTxt, close, closeTxt, indeterminate_open, indeterminate_openTxt, indeterminate_close, indeterminate_closeTxt, stop, stopTxt));
        indeterminate_open.setOnClickListener(new AlmostOpenClickListener(this, intermediateOpenState, openState, closeState, stopState, intermediateCloseState, open, openTxt, close, closeTxt, indeterminate_open, indeterminate_openTxt, indeterminate_close, indeterminate_closeTxt, stop, stopTxt));
        indeterminate_close.setOnClickListener(new ModeButtonClickListener(this, intermediateCloseState, openState, closeState, stopState, intermediateOpenState, open, openTxt, close, closeTxt, indeterminate_open, indeterminate_openTxt, indeterminate_close, indeterminate_closeTxt, stop, stopTxt));
    }

    /**
     * Drives a white-light scene from a brightness value on 0..255 and a white value, using two
     * arcs with separate thumbs.
     */
    public final void bindWhiteView(final View view){
        final TextView brightnessValue = (TextView) view.findViewById(R.id.brightnessValue);
        final CircularSeekBar brightness = (CircularSeekBar) view.findViewById(R.id.brightness);

        final CircularSeekBar white = (CircularSeekBar) view.findViewById(R.id.white);


        final Drawable oldDrawableWhiteWhite = brightness.getmThumb();
        final Drawable oldDrawableWhite = white.getmThumb();


        // Defaults when a group is not found: brightness at 0 and white balance (or white) at 1.
        int brightnessIndex = 0;
        int whiteIndex = 1;

        int index = 0;
        for (SceneSettingsFragment.ActionGroup group : device.groupList){
            if(group.name.equalsIgnoreCase("brightness")){
                brightnessIndex = index;
            }
            if(group.name.equalsIgnoreCase("white balance") || group.name.equalsIgnoreCase("white")){
                whiteIndex = index;
            }
            index++;
        }
        final SceneSettingsFragment.ActionValue brightnessValueState = device.groupList.get(brightnessIndex).values.get(0);
        final SceneSettingsFragment.ActionValue whiteValue = device.groupList.get(whiteIndex).values.get(0);


        // Brightness defaults to 0, and a String is parsed with Integer.parseInt.
        if(brightnessValueState.value == null){
            brightnessValueState.value = 0;
        }else if(brightnessValueState.value instanceof String){
            brightnessValueState.value = Integer.parseInt((String) brightnessValueState.value);
        }

        // The white value defaults to 10, which puts the white bar at its highest position, 235.
        if(whiteValue.value == null){
            whiteValue.value = 10;
        }else if(whiteValue.value instanceof String){
            whiteValue.value = Integer.parseInt((String) whiteValue.value);
        }

        TextView nameView = (TextView) view.findViewById(R.id.deviceName);
        nameView.setText(device.label);

        // The white layout hides its bottom buttons.
        view.findViewById(R.id.bottomButtons).setVisibility(View.GONE);


        // Dashed 3 px background track for the brightness arc, the same style as in bindRgbView.
        final Paint arcPaint111 = new Paint();
        arcPaint111.setColor(whiteEnabled ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));
        arcPaint111.setAntiAlias(true);
        arcPaint111.setStyle(Paint.Style.STROKE);
        arcPaint111.setStrokeWidth(3);
        arcPaint111.setPathEffect(new DashPathEffect(new float[]{3, whiteEnabled ? 25 : 30}, 0));



        final Paint progressPaint111 = new Paint();
        progressPaint111.setColor(whiteEnabled ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));
        progressPaint111.setAntiAlias(true);
        progressPaint111.setStyle(Paint.Style.STROKE);
        progressPaint111.setStrokeWidth(3);




        brightness.setStartAngle(50);
        brightness.setSweepAngle(260);
        brightness.setArcRotation(90);
        brightness.setTouchInSide(true);
        brightness.setmArcPaint(arcPaint111);
        brightness.setmProgressPaint(progressPaint111);
        brightness.setmMax(100);
        brightness.setProgress(toPercent((Integer) brightnessValueState.value));
        brightnessValue.setText(String.valueOf(toPercent((Integer) brightnessValueState.value)));
        if (oldDrawableWhiteWhite instanceof GradientDrawable) {
            ((GradientDrawable) oldDrawableWhiteWhite).setColor(whiteEnabled ? getResources().getColor(R.color.purple) :  Color.WHITE);
        }
        brightness.setmThumb(oldDrawableWhiteWhite);

        // The brightness listener gets the thumb, the bar, the holder and the label.
        brightness.setOnSeekArcChangeListener(new BrightnessSeekListener(this, oldDrawableWhiteWhite, brightness, brightnessValueState, brightnessValue));

        final Paint arcPaint2 = new Paint();
        arcPaint2.setColor(getResources().getColor(android.R.color.white));
        arcPaint2.setAntiAlias(true);
        arcPaint2.setStyle(Paint.Style.STROKE);
        arcPaint2.setStrokeWidth(15);
        // Warm-to-white gradient centred at 105 dp by 83 dp; the doubled first colour flattens the
        // first eighth and the three trailing whites the last two eighths.
        arcPaint2.setShader(new SweepGradient(Application.dpToPx(105), Application.dpToPx(83), new int[]{0xffe67c30,0xffe67c30,
                0xfff5a840, 0xffe0cc47, 0xffecd65c, 0xfff4efc7, Color.WHITE,  Color.WHITE,  Color.WHITE,
        }, null));


        // Transparent progress stroke, so the gradient alone shows the range.
        final Paint progressPaint2 = new Paint();
        progressPaint2.setColor(getResources().getColor(android.R.color.transparent));
        progressPaint2.setAntiAlias(true);
        progressPaint2.setStyle(Paint.Style.STROKE);
        progressPaint2.setStrokeWidth(15);



        white.setStartAngle(50);
        white.setSweepAngle(260);
        white.setArcRotation(90);
        white.setTouchInSide(true);
        white.setmArcPaint(arcPaint2);
        white.setmProgressPaint(progressPaint2);
        // Range 0..235, which is 255 less 10 at each end; the bar runs against the stored value as
        // progress = 255 − value − 10.
        white.setmMax(255-(10*2));
        white.setRoundedEdges(true);
        // With value 10 the bar starts at 235; with value 245 it starts at 0.
        white.setProgress((255 - (Integer)whiteValue.value)-10);
        white.setOnSeekArcChangeListener(new ColorSeekListener2(this, whiteValue, oldDrawableWhite, white));
        // Writes back the value computed from the bar's actual progress, so the holder matches
        // what the bar shows; for value 10, progress 235 gives 255 − (235 + 10) = 10 again.
        whiteValue.value = (255- (white.getmProgress() + 10));
        // The thumb colour comes from colorForTemp on that same progress.
        if (oldDrawableWhite instanceof GradientDrawable) {
            ((GradientDrawable) oldDrawableWhite).setColor( colorForTemp(white.getmProgress()));
        }
        white.setmThumb(oldDrawableWhite);


    }

    /**
     * Maps a white-bar progress to one of 30 fixed colours by table lookup. The middle bands are
     * inclusive at both ends, so a boundary value takes the lower band: p = 16 returns colors[1]
     * and p = 20 returns colors[2].
     */
    public int colorForTemp(int p){
        int[] colors = new int[] {0xffe98534,
                0xffec8b36,
                0xffed8f37,
                0xffef953a,
                0xfff19d3c,
                0xfff4a33f,
                0xfff4aa41,
                0xfff0b042,
                0xffecb743,
                0xffe8be44,
                0xffe6c346,
                0xffe2c946,
                0xffe2ce4a,
                0xffe4d04e,
                0xffe6d151,
                0xffe9d356,
                0xffead459,
                0xffedd760,
                0xffead871,
                0xffddd07e,
                0xfff2e69f,
                0xfff1e6a0,
                0xfff3ebb3,
                0xfff5f0c9,
                0xfff8f4d6,
                0xfffaf7e4,
                0xfffdfcf4,
                0xfffefdf5,
                0xffFFFFFF,
                0xffFFFFFF,
        };

        int c = 0;

        // each colour covers a band of 8 progress steps, the last one the rest
        for (int x = 0; x<colors.length;x++){
            // Values below 9, including negatives, stop here, so p = 8 takes colors[0] even though
            // band 1 also starts at 8.
            if(x==0){
                if(p<9){
                    c=colors[x];
                    return c;
                }
            }else if(x<colors.length-1){
                if(p>=x*8 && p<=(x+1)*8){
                    c=colors[x];
                    return c;
                }
            }else if(x>=colors.length-1){
                // The last entry catches every value above 232, such as the bar's maximum progress
                // of 235.
                c=colors[x];
                return c;
            }

        }


        return c;
    }

    /**
     * Sets the five up pairs and the five down pairs to the numbered drawables 1 to 5, each pair
     * sharing one drawable, with the white-theme variant chosen by whiteEnabled.
     */
    public final void bindPuntikImages(View view){
        ((ImageView)view.findViewById(R.id.up1_1)).setImageResource(whiteEnabled ? R.drawable.w_alarm_sedy_puntik_1 : R.drawable.sedy_puntik_1);
        ((ImageView)view.findViewById(R.id.up1_2)).setImageResource(whiteEnabled ? R.drawable.w_alarm_sedy_puntik_1 : R.drawable.sedy_puntik_1);

        ((ImageView)view.findViewById(R.id.up2_1)).setImageResource(whiteEnabled ? R.drawable.w_alarm_sedy_puntik_2 : R.drawable.sedy_puntik_2);
        ((ImageView)view.findViewById(R.id.up2_2)).setImageResource(whiteEnabled ? R.drawable.w_alarm_sedy_puntik_2 : R.drawable.sedy_puntik_2);

        ((ImageView)view.findViewById(R.id.up3_1)).setImageResource(whiteEnabled ? R.drawable.w_alarm_sedy_puntik_3 : R.drawable.sedy_puntik_3);
        ((ImageView)view.findViewById(R.id.up3_2)).setImageResource(whiteEnabled ? R.drawable.w_alarm_sedy_puntik_3 : R.drawable.sedy_puntik_3);

        ((ImageView)view.findViewById(R.id.up4_1)).setImageResource(whiteEnabled ? R.drawable.w_alarm_sedy_puntik_4 : R.drawable.sedy_puntik_4);
        ((ImageView)view.findViewById(R.id.up4_2)).setImageResource(whiteEnabled ? R.drawable.w_alarm_sedy_puntik_4 : R.drawable.sedy_puntik_4);

        ((ImageView)view.findViewById(R.id.up5_1)).setImageResource(whiteEnabled ? R.drawable.w_alarm_sedy_puntik_5 : R.drawable.sedy_puntik_5);
        ((ImageView)view.findViewById(R.id.up5_2)).setImageResource(whiteEnabled ? R.drawable.w_alarm_sedy_puntik_5 : R.drawable.sedy_puntik_5);



        ((ImageView)view.findViewById(R.id.down1_1)).setImageResource(whiteEnabled ? R.drawable.w_alarm_sedy_puntik_1 : R.drawable.sedy_puntik_1);
        ((ImageView)view.findViewById(R.id.down1_2)).setImageResource(!whiteEnabled ? R.drawable.sedy_puntik_1 : R.drawable.w_alarm_sedy_puntik_1);

        ((ImageView)view.findViewById(R.id.down2_1)).setImageResource(whiteEnabled ? R.drawable.w_alarm_sedy_puntik_2 : R.drawable.sedy_puntik_2);
        ((ImageView)view.findViewById(R.id.down2_2)).setImageResource(!whiteEnabled ? R.drawable.sedy_puntik_2 : R.drawable.w_alarm_sedy_puntik_2);

        ((ImageView)view.findViewById(R.id.down3_1)).setImageResource(whiteEnabled ? R.drawable.w_alarm_sedy_puntik_3 : R.drawable.sedy_puntik_3);
        ((ImageView)view.findViewById(R.id.down3_2)).setImageResource(!whiteEnabled ? R.drawable.sedy_puntik_3 : R.drawable.w_alarm_sedy_puntik_3);

        ((ImageView)view.findViewById(R.id.down4_1)).setImageResource(whiteEnabled ? R.drawable.w_alarm_sedy_puntik_4 : R.drawable.sedy_puntik_4);
        ((ImageView)view.findViewById(R.id.down4_2)).setImageResource(!whiteEnabled ? R.drawable.sedy_puntik_4 : R.drawable.w_alarm_sedy_puntik_4);

        ((ImageView)view.findViewById(R.id.down5_1)).setImageResource(whiteEnabled ? R.drawable.w_alarm_sedy_puntik_5 : R.drawable.sedy_puntik_5);
        ((ImageView)view.findViewById(R.id.down5_2)).setImageResource(!whiteEnabled ? R.drawable.sedy_puntik_5 : R.drawable.w_alarm_sedy_puntik_5);
    }

    /**
     * Shows a detector's arm state and wires swipe-style touch handling for arming and disarming.
     */
    public final void bindAlarmView(View v){
        final ImageView imageOff =  (ImageView) v.findViewById(R.id.unlockIcon);
        final ImageView imageOn =  (ImageView) v.findViewById(R.id.lockIcon);

        // Only the disarm group is looked up; if it is missing, position 4 is used.
        int index = 0;
        int index2 = 4;
        for (SceneSettingsFragment.ActionGroup group : device.groupList){
            if(group.name.equalsIgnoreCase("disarm")){
                index2 = index;
            }
            index++;
        }

        // Its first value is normalised to Boolean, null meaning false, and drives the whole view.
        final SceneSettingsFragment.ActionValue itemValue = device.groupList.get(index2).values.get(0);

        if(itemValue.value == null){
            itemValue.value = false;
        }else if(itemValue.value instanceof String){
            itemValue.value = Boolean.parseBoolean((String) itemValue.value);
        }
        // Here timedRunning carries the disarm flag.
        timedRunning = (Boolean) itemValue.value;

        // Starts the repeating flash animation on the whole alarm view; it keeps running until
        // onDismiss or the left control removes the pending step.
        scheduleHide(v);

        v.findViewById(R.id.alarmLayout).setBackgroundResource(whiteEnabled ? R.drawable.w_detektory_kruh_seda : R.drawable.detektory_kruh_bila);

        ImageView image = (ImageView) v.findViewById(R.id.alarmIcon);
        // Uses the first entry of the icon array ResourceMapper returns for the device's icon key.
        image.setImageResource(ResourceMapper.getDeviceIcons(device.icon)[0]);

        TextView nameView = (TextView) v.findViewById(R.id.alarmName);
        nameView.setText(device.label);

        v.findViewById(R.id.detect).setVisibility(View.GONE);

       // When disarm is false, the lock side is highlighted with the armed text and the unlock
       // side names the disarm action; when it is true, the unlock side is highlighted with the
       // disarmed text and the lock side names the arm action.
       if(!(Boolean) itemValue.value){
            imageOn.setImageResource(whiteEnabled ? R.drawable.w_alarm_zamek_zamkly_sedy : R.drawable.bily_zamek_zamkly);
            imageOff.setImageResource(whiteEnabled ? R.drawable.w_alarm_zamek_odemceny_svsedy : R.drawable.sedy_zamek_odemceny);

            ((TextView) v.findViewById(R.id.lock)).setText(getString(R.string.alarmArmed));
            ((TextView) v.findViewById(R.id.lock)).setTextColor(whiteEnabled ? getResources().getColor(R.color.purple) : getResources().getColor(android.R.color.holo_blue_light));

            ((TextView) v.findViewById(R.id.unlock)).setText(getString(R.string.alarmDisarm));
            ((TextView) v.findViewById(R.id.unlock)).setTextColor(whiteEnabled ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));
        }else {
            imageOn.setImageResource(whiteEnabled ? R.drawable.w_alarm_zamek_zamkly_svsedy : R.drawable.sedy_zamek_zamkly);
            imageOff.setImageResource(whiteEnabled ? R.drawable.w_alarm_zamek_odemceny_sedy : R.drawable.bily_zamek_odemceny);

            ((TextView) v.findViewById(R.id.lock)).setText(getString(R.string.alarmArm));
            ((TextView) v.findViewById(R.id.lock)).setTextColor(whiteEnabled ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));


            ((TextView) v.findViewById(R.id.unlock)).setText(getString(R.string.alarmDisarmed));
            ((TextView) v.findViewById(R.id.unlock)).setTextColor(whiteEnabled ? getResources().getColor(R.color.purple) : getResources().getColor(android.R.color.holo_blue_light));
        }

        // Touch listeners rather than click listeners; both get the same value holder, both lock
        // images and the view.
        v.findViewById(R.id.alarmLockTouch).setOnTouchListener(new SwipeArmTouchListener(this, itemValue, imageOn, imageOff, v));
        v.findViewById(R.id.alarmUnlockTouch).setOnTouchListener(new SwipeDisarmTouchListener(this, itemValue, imageOn, imageOff, v));
    }

    /**
     * Drives a shutters scene from Boolean up, down and stop actions plus an integer set time,
     * over two ViewFlipper pages.
     */
    public final void bindShuttersView(View view){
        final RelativeLayout stopSceneBtn = (RelativeLayout) view.findViewById(R.id.stopSceneBtn);
        final RelativeLayout upSceneBtn = (RelativeLayout) view.findViewById(R.id.upSceneBtn);
        final RelativeLayout downSceneBtn = (RelativeLayout) view.findViewById(R.id.downSceneBtn);

        final NumberPicker numberPickerSetTime = (NumberPicker) view.findViewById(R.id.numberPickerSetTime);
        final Button setTimeBtn = (Button) view.findViewById(R.id.setTimeBtn);
        // Storing the flipper makes onClick page through it instead of cancelling straight away.
        flipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
        View automatView = view.findViewById(R.id.automat);
        // The automat view is disabled in scene mode.
        automatView.setEnabled(false);

        // Scene mode shows the stop button and the up/down pair; the open-state bar, open-state
        // layout and direction indicator are hidden.
        view.findViewById(R.id.stopSceneBtn).setVisibility(View.VISIBLE);
        view.findViewById(R.id.sceneUpDownLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.stopUpLayout).setVisibility(View.GONE);
        view.findViewById(R.id.automatDownLayout).setVisibility(View.GONE);
        view.findViewById(R.id.openStateBar).setVisibility(View.GONE);
        view.findViewById(R.id.openStateLayout).setVisibility(View.GONE);
        view.findViewById(R.id.stateDirection).setVisibility(View.GONE);
        // The right control reads next and advances the flipper from page 0.
        setControlBoxRightText(view, R.string.next);


        // Defaults when a name is not found: up 0, down 1, stop 2, set time 3; each name is
        // accepted in two spellings.
        int index = 0;
        int upIndex = 0;
        int downIndex = 1;
        int stopIndex = 2;
        int setTimeIndex = 3;
        for (SceneSettingsFragment.ActionGroup group : device.groupList){
            if(group.name.equalsIgnoreCase("roll up") || group.name.equalsIgnoreCase("up")){
                upIndex = index;
            }

            if(group.name.equalsIgnoreCase("roll down") || group.name.equalsIgnoreCase("down")){
                downIndex = index;
            }

            if(group.name.equalsIgnoreCase("stop")){
                stopIndex = index;
            }

            if(group.name.equalsIgnoreCase("set time") || group.name.equalsIgnoreCase("set_time")){
                setTimeIndex = index;
            }
            index++;
        }

        final SceneSettingsFragment.ActionValue upValue = device.groupList.get(upIndex).values.get(0);
        final SceneSettingsFragment.ActionValue downValue = device.groupList.get(downIndex).values.get(0);
        final SceneSettingsFragment.ActionValue stopValue = device.groupList.get(stopIndex).values.get(0);
        final SceneSettingsFragment.ActionValue setTimeValue = device.groupList.get(setTimeIndex).values.get(0);

        // The picker's limits come from the set-time channel's minInt and maxInt.
        numberPickerSetTime.setMinSeconds(setTimeValue.channel.minInt);
        numberPickerSetTime.setMaxSeconds(setTimeValue.channel.maxInt);


        // Up, down and stop must end up Boolean; an Integer stored for them is dropped as false
        // rather than converted.
        if(upValue.value == null){
            upValue.value = false;
        }else if(upValue.value instanceof Integer){
            upValue.value = false;
        }else if(upValue.value instanceof String){
            upValue.value = Boolean.parseBoolean((String) upValue.value);
        }


        if(downValue.value == null){
            downValue.value = false;
        }else if(downValue.value instanceof Integer){
            downValue.value = false;
        }else if(downValue.value instanceof String){
            downValue.value = Boolean.parseBoolean((String) downValue.value);
        }

        if(stopValue.value == null){
            stopValue.value = false;
        }else if(stopValue.value instanceof Integer){
            stopValue.value = false;
        }else if(stopValue.value instanceof String){
            stopValue.value = Boolean.parseBoolean((String) stopValue.value);
        }

        // The set time defaults to 0 and a String is parsed as Integer.
        if(setTimeValue.value == null){
            setTimeValue.value = 0;
        }else if(setTimeValue.value instanceof String){
            setTimeValue.value = Integer.parseInt((String) setTimeValue.value);
        }

        // A set time above zero marks timedRunning, loads it into the picker and shows the
        // set-time button as active; zero or less leaves the picker as it is.
        if((Integer) setTimeValue.value > 0) {
            timedRunning = true;
            numberPickerSetTime.setSeconds((Integer) setTimeValue.value);
            setTimeBtn.setBackgroundResource(whiteEnabled ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            setTimeBtn.setTextColor(getResources().getColor(android.R.color.white));
        }

        // Every button is drawn inactive first; the active ones are then redrawn with the solid
        // drawable and white text.
        stopSceneBtn.setBackgroundResource(whiteEnabled ? R.drawable.purple_button: R.drawable.blue_button);
        setTextColorById(view, R.id.txtStop, (whiteEnabled ? getResources().getColor(R.color.white_grey_to_white_click) :  getResources().getColor(android.R.color.white)) );

        upSceneBtn.setBackgroundResource(whiteEnabled ? R.drawable.purple_button: R.drawable.blue_button);
        setTextColorById(view, R.id.txtUp, (whiteEnabled ? getResources().getColor(R.color.white_grey_to_white_click): getResources().getColor(android.R.color.white)) );

        downSceneBtn.setBackgroundResource(whiteEnabled ? R.drawable.purple_button: R.drawable.blue_button);
        setTextColorById(view, R.id.txtDown,  (whiteEnabled ? getResources().getColor(R.color.white_grey_to_white_click) :  getResources().getColor(android.R.color.white)) );

        if((Boolean) upValue.value){
            upSceneBtn.setBackgroundResource(whiteEnabled ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            setTextColorById(view, R.id.txtUp, getResources().getColor(android.R.color.white));
        }
        if((Boolean) downValue.value){
            downSceneBtn.setBackgroundResource(whiteEnabled ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            setTextColorById(view, R.id.txtDown, getResources().getColor(android.R.color.white));
        }
        if((Boolean) stopValue.value){
            stopSceneBtn.setBackgroundResource(whiteEnabled ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            setTextColorById(view, R.id.txtStop, getResources().getColor(android.R.color.white));
        }


        // The set-time listener gets the time holder, its button and the picker.
        setTimeBtn.setOnClickListener(new PowerToggleClick(this, setTimeValue, setTimeBtn, numberPickerSetTime));

        // Each direction listener gets its own holder and button first, then the view and the
        // other two holders and buttons.
        stopSceneBtn.setOnClickListener(new StopUpDownToggleClick(this, stopValue, stopSceneBtn, view,  upValue, downValue, upSceneBtn, downSceneBtn));

        upSceneBtn.setOnClickListener(new UpStopDownToggleClick(this, upValue, upSceneBtn, view, stopValue, downValue, stopSceneBtn, downSceneBtn));

        downSceneBtn.setOnClickListener(new DownStopUpToggleClick(this, downValue, downSceneBtn, view, stopValue,  upValue, stopSceneBtn, upSceneBtn));
    }



    /**
     * Resets the four thermostat mode icons to their off images and hides every mode highlight;
     * setThermostatMode calls this before turning one mode on.
     */
    public final void bindModeImages(View view){
        ((ImageView)view.findViewById(R.id.mode1)).setImageResource(whiteEnabled ? R.drawable.w_termostat_cas_off : R.drawable.cas_off);
        ((ImageView)view.findViewById(R.id.mode2)).setImageResource(whiteEnabled ? R.drawable.w_termostat_odchod_off : R.drawable.oschod_off);
        ((ImageView)view.findViewById(R.id.mode3)).setImageResource(whiteEnabled ? R.drawable.w_termostat_manual_off : R.drawable.manual_off);
        ((ImageView)view.findViewById(R.id.mode4)).setImageResource(whiteEnabled ? R.drawable.w_termostat_zpozdeni_off : R.drawable.zpozdeni_off);
        view.findViewById(R.id.mode1On).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.mode2On).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.mode3On).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.mode4On).setVisibility(View.INVISIBLE);
    }

    /**
     * Resets the four temperature-level icons to their off images; setModeColor calls this before
     * highlighting one level.
     */
    public final void bindTopeniImages(View view){
        ((ImageView)view.findViewById(R.id.mode_min)).setImageResource(whiteEnabled ? R.drawable.w_topeni_minimum_off : R.drawable.topeni_minimum_off);
        ((ImageView)view.findViewById(R.id.mode_att)).setImageResource(whiteEnabled ? R.drawable.w_topeni_utlum_off : R.drawable.topeni_utlum_off);
        ((ImageView)view.findViewById(R.id.mode_normal)).setImageResource(whiteEnabled ? R.drawable.w_topeni_normal_off : R.drawable.topeni_normal_off);
        ((ImageView)view.findViewById(R.id.mode_comfort)).setImageResource(whiteEnabled ? R.drawable.w_topeni_komfort_off : R.drawable.topeni_komfort_off);
    }

    /**
     * Drives a heating/cooling area: a power value, a mode, a level 0..4 and a temperature
     * correction shown on a 0..20 arc.
     */
    public final void bindThermostatView(View view){
        // The schedule supplies the non-cloud temperature labels in setTemperatureLabels.
        final HeatingSchedule heatingSchedule = TempScheduleTable.findByServerId(device.schedule);
        TempScheduleTable.findByServerId(device.secondarySchedule);
        final CircularSeekBar temp =  (CircularSeekBar) view.findViewById(R.id.temp);
        final Drawable oldDrawable = temp.getmThumb();
        final TextView tempValue =  (TextView) view.findViewById(R.id.tempValue);
        final ImageView onOff = (ImageView) view.findViewById(R.id.onOff);

        // The battery indicator is hidden in scene mode.
        final View baterry = view.findViewById(R.id.baterry);
        baterry.setVisibility(View.INVISIBLE);

        // Dashed 3 px background and solid progress strokes, as in the other arcs.
        final Paint arcPaint6 = new Paint();
        arcPaint6.setColor(whiteEnabled ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));
        arcPaint6.setAntiAlias(true);
        arcPaint6.setStyle(Paint.Style.STROKE);
        arcPaint6.setStrokeWidth(3);
        arcPaint6.setPathEffect(new DashPathEffect(new float[]{3, whiteEnabled ? 25 : 30}, 0));


        final Paint progressPaint6 = new Paint();
        progressPaint6.setColor(whiteEnabled ? getResources().getColor(R.color.w_grey) : getResources().getColor(android.R.color.white));
        progressPaint6.setAntiAlias(true);
        progressPaint6.setStyle(Paint.Style.STROKE);
        progressPaint6.setStrokeWidth(3);

        // Range 0..20 with 10 as the midpoint; a correction is stored in half steps around it, and
        // the label starts at 0.0.
        temp.setmMax(20);
        temp.setSmallThumb(false);
        temp.setStartAngle(50);
        temp.setSweepAngle(260);
        temp.setArcRotation(90);
        temp.setTouchInSide(false);
        temp.setmArcPaint(arcPaint6);
        temp.setmProgressPaint(progressPaint6);
        temp.setProgress(10);
        tempValue.setText(String.valueOf(0.0));

        // Defaults: power/on 0, controll 1, mode 2, correction 3. A group named power marks the
        // power value as an integer heat/cool code, while a group named on keeps it Boolean.
        int index = 0;
        int powerIndex = 0;
        int modeIndex = 2;
        int correctionIndex = 3;
        int controllIndex = 1;
        boolean integerPower = false;
        for (SceneSettingsFragment.ActionGroup group : device.groupList){

            if(group.name.equalsIgnoreCase("power") || group.name.equalsIgnoreCase("on")){
                if(group.name.equalsIgnoreCase("power")){
                    powerIndex = index;
                    integerPower = true;
                }else {
                    powerIndex = index;
                }
            }
            if(group.name.equalsIgnoreCase("controll")){
                controllIndex = index;
            }
            if(group.name.equalsIgnoreCase("mode")){
                modeIndex = index;
            }
            if(group.name.equalsIgnoreCase("correction")){
                correctionIndex = index;
            }
            index++;
        }

        // The names cross here: the controll group feeds modeValue, shown by setThermostatMode,
        // and the mode group feeds brightnessValue, the level shown by setModeColor.
        final SceneSettingsFragment.ActionValue onValue = device.groupList.get(powerIndex).values.get(0);
        final SceneSettingsFragment.ActionValue modeValue = device.groupList.get(controllIndex).values.get(0);
        final SceneSettingsFragment.ActionValue brightnessValue = device.groupList.get(modeIndex).values.get(0);
        final SceneSettingsFragment.ActionValue correctionValue = device.groupList.get(correctionIndex).values.get(0);


        // When the power value is null, both the working flag and its integer code come from live
        // device state: cloud devices use the heating and cooling flags, others compare
        // heatingDevices and coolingDevices with the text "[]".
        boolean isWorking = false;
        if(onValue.value == null){
            if(integerPower) {
                onValue.value = 0;

                // Heating alone or both give code 1; cooling alone gives 2. If either flag state
                // is missing, the code stays 0 and isWorking stays false.
                if(device.cloud){
                    if(device.findStateByName("heating") != null && device.findStateByName("cooling") != null) {
                        if (device.findStateByName("heating").flag && !device.findStateByName("cooling").flag) {
                            isWorking = true;
                            onValue.value = 1;
                        }
                        if (device.findStateByName("cooling").flag && !device.findStateByName("heating").flag) {
                            isWorking = true;
                            onValue.value = 2;
                        }

                        if (device.findStateByName("cooling").flag && device.findStateByName("heating").flag) {
                            isWorking = true;
                            onValue.value = 1;
                        }
                    }
                }else {

                    // Here cooling alone gives code 2 but does not count as working, unlike on
                    // cloud devices; with both lists empty the code stays 0.
                    if (!device.heatingDevices.equals("[]") && device.coolingDevices.equals("[]")) {
                        isWorking = true;
                        onValue.value = 1;
                    }
                    if (!device.coolingDevices.equals("[]") && device.heatingDevices.equals("[]")) {
                        isWorking = false;
                        onValue.value = 2;
                    }

                    if (!device.heatingDevices.equals("[]") && !device.coolingDevices.equals("[]")) {
                        isWorking = true;
                        onValue.value = 1;
                    }
                }
            }else {
                // A Boolean power value with nothing stored defaults to off.
                isWorking = false;

                onValue.value = false;
            }
        }else if(onValue.value instanceof String) {
            // A String is parsed to the type chosen by the group name; the working flag is then
            // recomputed the same way, but the parsed power value is kept as it is.
            if(integerPower){
                onValue.value = Integer.parseInt((String) onValue.value);
            }else {
                onValue.value = Boolean.parseBoolean((String) onValue.value);
            }

            if(device.cloud){
                if(device.findStateByName("heating") != null && device.findStateByName("cooling") != null) {
                    if (device.findStateByName("heating").flag && !device.findStateByName("cooling").flag) {
                        isWorking = true;
                    }
                    if (device.findStateByName("cooling").flag && !device.findStateByName("heating").flag) {
                        isWorking = true;
                    }

                    if (device.findStateByName("cooling").flag && device.findStateByName("heating").flag) {
                        isWorking = true;
                    }
                }
            }else {
                if (!device.heatingDevices.equals("[]") && device.coolingDevices.equals("[]")) {
                    isWorking = true;
                }
                if (!device.coolingDevices.equals("[]") && device.heatingDevices.equals("[]")) {
                    isWorking = false;
                }

                if (!device.heatingDevices.equals("[]") && !device.coolingDevices.equals("[]")) {
                    isWorking = true;
                }
            }
        }

        // Power values that were already typed skip both branches above, which leaves isWorking
        // false.
        timedRunning = isWorking;

        // A Boolean power value counts as code 0 for the labels, so t decides between heating and
        // cooling values.
        setTemperatureLabels(view, onValue.value instanceof Integer ? (Integer) onValue.value : 0, heatingSchedule, timedRunning);

        // A null mode defaults to 4, or to 0 when the integer power code is 0 or below.
        if(modeValue.value == null){
            if(onValue.value instanceof Integer) {
                if ((Integer) onValue.value > 0) {
                    modeValue.value = 4;
                } else {
                    modeValue.value = 0;
                }
            }else {
                modeValue.value = 4;
            }
        }else if(modeValue.value instanceof String){
            modeValue.value = Integer.parseInt((String) modeValue.value);
            // Only a mode parsed from a String configures the bar: mode 2 calls
            // setModeEnabled(false, true), any other value (true, false).
            if((Integer)modeValue.value == 2){
                temp.setModeEnabled(false, true);
            }else {
                temp.setModeEnabled(true, false);
            }
        }

        if(brightnessValue.value == null){
            brightnessValue.value = 0;
        }else if(brightnessValue.value instanceof String){
            brightnessValue.value = Integer.parseInt((String) brightnessValue.value);
        }


        // The correction becomes a Double, 0.0 when missing.
        if(correctionValue.value == null){
            correctionValue.value = 0.0;
        }else if(correctionValue.value instanceof String){
            correctionValue.value = Double.parseDouble((String) correctionValue.value);
        }

        // Cloud devices hold it as an integer in hundredths that goes through
        // CommonUtils.toSignedShort before the division by 100.
        if(device.cloud){
            correctionValue.value = (double)CommonUtils.toSignedShort((int) ((double) correctionValue.value)) / 100.0;
        }



        TextView nameView = (TextView) view.findViewById(R.id.deviceName);
        nameView.setText(device.label);

        view.findViewById(R.id.titleActualTemp).setVisibility(View.INVISIBLE);

        temp.setOnSeekArcChangeListener(new ProgramSeekListener(this, modeValue, view, oldDrawable, temp, brightnessValue, onValue, heatingSchedule, tempValue, correctionValue));

        // Modes 3 and 4 place the bar at correction × 2 + 10, truncated to int: −2.5 gives 5 and
        // 1.5 gives 13. Other modes keep the midpoint 10.
        if( ((Integer)modeValue.value) == 3 || ((Integer)modeValue.value) == 4){
            temp.setProgress( (int) (((Double) correctionValue.value)*2.0)+(10));
        }



        // The power icon is drawn off first, then switched on for a true Boolean or a non-zero
        // code.
        view.findViewById(R.id.onOffOn).setVisibility(View.INVISIBLE);

        onOff.setImageResource(whiteEnabled ? R.drawable.w_termostat_on_off_off : R.drawable.on_off_off_heat);

        if(onValue.value instanceof Boolean){
            if((Boolean) onValue.value){
                onOff.setImageResource(whiteEnabled ? R.drawable.w_termostat_on_off_on : R.drawable.on_off_on_heat);
                view.findViewById(R.id.onOffOn).setVisibility(View.VISIBLE);
            }
        }

        // For integer codes the heat/cool marker is also drawn; code 0 leaves it as it is.
        if(onValue.value instanceof Integer){
            if(((Integer) onValue.value) != 0){
                onOff.setImageResource(whiteEnabled ? R.drawable.w_termostat_on_off_on : R.drawable.on_off_on_heat);
                view.findViewById(R.id.onOffOn).setVisibility(View.VISIBLE);
            }
            setHeatCoolModeOn(view, (Integer) onValue.value);
        }

        // The power listener gets every holder it may need to redraw: power, level, mode,
        // correction, the bar and the schedule.
        view.findViewById(R.id.onOffPress).setOnClickListener(new OnOffClickListener(this, onValue, view, onOff, brightnessValue, modeValue, correctionValue, temp, heatingSchedule));

        bindTopeniImages(view);

        // Highlights the stored level and colours the thumb to match.
        setModeColor(view, (Integer) brightnessValue.value, oldDrawable, temp);

        // The four level buttons receive identical arguments and differ only in listener class.
        view.findViewById(R.id.mode_min).setOnClickListener(new ModeOneClickListener(this, view, oldDrawable, temp, brightnessValue, modeValue, correctionValue));

        view.findViewById(R.id.mode_att).setOnClickListener(new ModeTwoClickListener(this, view, oldDrawable, temp, brightnessValue, modeValue, correctionValue));

        view.findViewById(R.id.mode_normal).setOnClickListener(new ModeThreeClickListener(this, view, oldDrawable, temp, brightnessValue, modeValue, correctionValue));

        view.findViewById(R.id.mode_comfort).setOnClickListener(new ModeFourClickListener(this, view, oldDrawable, temp, brightnessValue, modeValue, correctionValue));


        setModeColor(view, (Integer) brightnessValue.value, oldDrawable, temp);
        // Shows the stored mode once the level listeners are in place.
        setThermostatMode(view, (Integer) modeValue.value);


        // The mode buttons get the mode holder and the bar; the first two also get the level and
        // correction holders and the thumb.
        view.findViewById(R.id.mode1Press).setOnClickListener(new ModeZeroClickListener(this, view, oldDrawable, temp, brightnessValue, correctionValue, modeValue));

        view.findViewById(R.id.mode2Press).setOnClickListener(new ProgramModeClickListener(this, temp, view, oldDrawable, brightnessValue, correctionValue, modeValue));

        view.findViewById(R.id.mode3Press).setOnClickListener(new ModeThreeOnlyClickListener(this, view, modeValue, temp));

        view.findViewById(R.id.mode4Press).setOnClickListener(new ModeFourOnlyClickListener(this, view, modeValue, temp));

        // The heat/cool button gets the power holder and the schedule used for the labels.
        view.findViewById(R.id.heatCoolMode).setOnClickListener(new ModeToggleListener(this, onValue, view, heatingSchedule, temp));
    }

    /**
     * Drives a dimmer-like device: a brightness value on a 0..10 arc and, when the device has more
     * than one group, increase and decrease actions with set times on two flipper pages.
     */
    public final void bindTimedView(View view){
        final CircularSeekBar brightness = (CircularSeekBar) view.findViewById(R.id.brightness);
        final TextView brightnessValue = (TextView) view.findViewById(R.id.brightnessValue);

        final NumberPicker numberPickerOnSetTime = (NumberPicker) view.findViewById(R.id.numberPickerTimedOn);
        final NumberPicker numberPickerOffSetTime = (NumberPicker) view.findViewById(R.id.numberPickerTimedOff);

        final Button increaseSetTime = (Button) view.findViewById(R.id.setTimedOn);
        final Button decreaseSetTime = (Button) view.findViewById(R.id.setTimedOff);

        // Storing the flipper enables paging in onClick.
        flipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
        view.findViewById(R.id.bottomButtons).setVisibility(View.GONE);



        // Defaults when a name is not found: brightness 0, increase 1, decrease 2, and the two set
        // times 3 and 4, each accepted in two spellings.
        int index = 0;
        int brightnessIndex = 0;
        int increaseIndex = 1;
        int decreaseIndex = 2;
        int increaseSetIndex = 3;
        int decreaseSetIndex = 4;
        for (SceneSettingsFragment.ActionGroup group : device.groupList){
            if(group.name.equalsIgnoreCase("brightness")){
                brightnessIndex = index;
            }

            if(group.name.equalsIgnoreCase("increase")){
                increaseIndex = index;
            }

            if(group.name.equalsIgnoreCase("decrease")){
                decreaseIndex = index;
            }

            if(group.name.equalsIgnoreCase("increase: set time") || group.name.equalsIgnoreCase("set_increase")){
                increaseSetIndex = index;
            }

            if(group.name.equalsIgnoreCase("decrease: set time") || group.name.equalsIgnoreCase("set_decrease")){
                decreaseSetIndex = index;
            }
            index++;
        }

        // Brightness is read for every device; the increase/decrease controls are only wired when
        // the device has more than one group.
        final SceneSettingsFragment.ActionValue brightnessState = device.groupList.get(brightnessIndex).values.get(0);




        if(device.groupList.size() > 1){
            final SceneSettingsFragment.ActionValue increaseState = device.groupList.get(increaseIndex).values.get(0);
            final SceneSettingsFragment.ActionValue decreaseState = device.groupList.get(decreaseIndex).values.get(0);
            final SceneSettingsFragment.ActionValue increaseSetStateTime = device.groupList.get(increaseSetIndex).values.get(0);
            final SceneSettingsFragment.ActionValue decreaseSetStateTime = device.groupList.get(decreaseSetIndex).values.get(0);


            // Picker limits come from each set-time channel's minInt and maxInt.
            numberPickerOnSetTime.setMinSeconds(increaseSetStateTime.channel.minInt);
            numberPickerOnSetTime.setMaxSeconds(increaseSetStateTime.channel.maxInt);
            numberPickerOffSetTime.setMinSeconds(decreaseSetStateTime.channel.minInt);
            numberPickerOffSetTime.setMaxSeconds(decreaseSetStateTime.channel.maxInt);


            // Increase and decrease end up Boolean; an Integer stored for them is dropped as
            // false.
            if(increaseState.value == null){
                increaseState.value = false;
            }else if(increaseState.value instanceof Integer){
                increaseState.value = false;
            }else if(increaseState.value instanceof String){
                increaseState.value = Boolean.parseBoolean((String) increaseState.value);
            }

            if(decreaseState.value == null){
                decreaseState.value = false;
            }else if(decreaseState.value instanceof Integer){
                decreaseState.value = false;
            }else if(decreaseState.value instanceof String){
                decreaseState.value = Boolean.parseBoolean((String) decreaseState.value);
            }


            // A missing set time starts at its channel's minimum.
            if(increaseSetStateTime.value == null){
                increaseSetStateTime.value = increaseSetStateTime.channel.minInt;
            }else if(increaseSetStateTime.value instanceof String){
                increaseSetStateTime.value = Integer.parseInt((String) increaseSetStateTime.value);
            }

            if(decreaseSetStateTime.value == null){
                decreaseSetStateTime.value = decreaseSetStateTime.channel.minInt ;
            }else if(decreaseSetStateTime.value instanceof String){
                decreaseSetStateTime.value = Integer.parseInt((String) decreaseSetStateTime.value);
            }


            // Only multi-group devices get the next control that leads to the timing page.
            setControlBoxRightText(view, R.string.next);

            TextView topenAutomat =  (TextView) view.findViewById(R.id.timedOnTxt);
            topenAutomat.setText(R.string.actionIncrease);


            TextView closeAutomat =  (TextView) view.findViewById(R.id.timedOffTxt);
            closeAutomat.setText(R.string.actionDecrease);


            increaseSetTime.setText(R.string.actionIncrease);
            decreaseSetTime.setText(R.string.actionDecrease);

            // Active directions get the solid button and white text.
            if((Boolean)decreaseState.value){
                decreaseSetTime.setBackgroundResource(whiteEnabled ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
                decreaseSetTime.setTextColor(getResources().getColor(android.R.color.white));
            }

            if((Boolean)increaseState.value){
                increaseSetTime.setBackgroundResource(whiteEnabled ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
                increaseSetTime.setTextColor(getResources().getColor(android.R.color.white));
            }


            // A picker is only set for a positive time, so a stored 0 leaves it as it is.
            if((Integer)decreaseSetStateTime.value > 0) {
                numberPickerOffSetTime.setSeconds((Integer) decreaseSetStateTime.value);
            }
            if((Integer)increaseSetStateTime.value > 0) {
                numberPickerOnSetTime.setSeconds((Integer) increaseSetStateTime.value);
            }


            // Each picker listener gets its time holder and picker.
            numberPickerOnSetTime.setOnSecondsChangeListener(new SecondsSyncListener(this, increaseSetStateTime, numberPickerOnSetTime));
            numberPickerOffSetTime.setOnSecondsChangeListener(new SecondsSyncListenerAlt(this, decreaseSetStateTime, numberPickerOffSetTime));

            // Each toggle gets its own state, time holder, picker and button first, then the
            // opposite state and button.
            increaseSetTime.setOnClickListener(new DualButtonToggleClick(this, increaseState, increaseSetStateTime, numberPickerOnSetTime, increaseSetTime, decreaseState, decreaseSetTime));
            decreaseSetTime.setOnClickListener(new DualButtonToggleClickAlt(this, decreaseState, decreaseSetStateTime, numberPickerOffSetTime, decreaseSetTime, increaseState, increaseSetTime));
        }




        // Brightness defaults to 0 and a String is parsed as Integer.
        if(brightnessState.value == null){
            brightnessState.value = 0;
        }else if(brightnessState.value instanceof String){
            brightnessState.value = Integer.parseInt((String) brightnessState.value);
        }

        TextView nameView = (TextView) view.findViewById(R.id.deviceName);
        nameView.setText(device.label);

        final Paint arcPaint11 = new Paint();
        arcPaint11.setColor(whiteEnabled ? getResources().getColor(R.color.w_grey) :  getResources().getColor(android.R.color.white));
        arcPaint11.setAntiAlias(true);
        arcPaint11.setStyle(Paint.Style.STROKE);
        arcPaint11.setStrokeWidth(3);
        arcPaint11.setPathEffect(new DashPathEffect(new float[]{3, whiteEnabled ? 25 : 30}, 0));


        final Paint progressPaint11 = new Paint();
        progressPaint11.setColor(whiteEnabled ? getResources().getColor(R.color.w_grey) :  getResources().getColor(android.R.color.white));
        progressPaint11.setAntiAlias(true);
        progressPaint11.setStyle(Paint.Style.STROKE);
        progressPaint11.setStrokeWidth(3);


        brightness.setSmallThumb(false);
        brightness.setStartAngle(50);
        brightness.setSweepAngle(260);
        brightness.setArcRotation(90);
        brightness.setTouchInSide(false);
        brightness.setmArcPaint(arcPaint11);
        brightness.setmProgressPaint(progressPaint11);
        // Ten steps of ten: a stored 57 gives progress 57 / 10 = 5 by integer division, while the
        // label shows the raw 57.
        brightness.setmMax(10);
        brightness.setProgress((Integer) brightnessState.value / 10);
        brightnessValue.setText(String.valueOf(brightnessState.value));



        // The thumb is recoloured only when it is a GradientDrawable.
        Drawable oldDrawableWhiteWhite = brightness.getmThumb();
        if (oldDrawableWhiteWhite instanceof GradientDrawable) {
            ((GradientDrawable) oldDrawableWhiteWhite).setColor( whiteEnabled ? getResources().getColor(R.color.purple) :  Color.WHITE);
        }
        brightness.setmThumb(oldDrawableWhiteWhite);

        // The listener keeps the label and the brightness holder in step with the bar.
        brightness.setOnSeekArcChangeListener(new SeekBarTextListener(this, brightnessValue, brightnessState));
    }

    /**
     * Drives a switch: a Boolean on value and, for multi-group devices, delayed on and delayed off
     * actions with set times.
     */
    public final void bindOnOffView(View view){
        View onOffLayout = view.findViewById(R.id.onOffLayout);
        View automatLayout = view.findViewById(R.id.automatLayout);

        // The plain on/off layout replaces the automat layout.
        automatLayout.setVisibility(View.GONE);
        onOffLayout.setVisibility(View.VISIBLE);

        view.findViewById(R.id.onOffIconLayout).setVisibility(View.VISIBLE);
        final NumberPicker numberPickerOnSetTime = (NumberPicker) view.findViewById(R.id.numberPickerTimedOn);
        final NumberPicker numberPickerOffSetTime = (NumberPicker) view.findViewById(R.id.numberPickerTimedOff);

        final Button increaseSetTime = (Button) view.findViewById(R.id.setTimedOn);
        final Button decreaseSetTime = (Button) view.findViewById(R.id.setTimedOff);

        final Button onBtn = (Button) view.findViewById(R.id.on);
        final Button offBtn = (Button) view.findViewById(R.id.off);


        // Time pickers are shown only when the device has an action keyed timeAction. Their limits
        // come from whichever naming style is present, and the underscore form is applied last, so
        // it wins when both exist.
        if(device.findActionByKey(DeviceChannel.ChannelAction.timeAction) != null){
            if(device.findActionByName("delayed off: set time") != null){
                numberPickerOffSetTime.setMaxSeconds(device.findActionByName("delayed off: set time").maxInt);
                numberPickerOffSetTime.setMinSeconds(device.findActionByName("delayed off: set time").minInt);
            }
            if(device.findActionByName("delayed on: set time") != null){
                numberPickerOnSetTime.setMaxSeconds(device.findActionByName("delayed on: set time").maxInt);
                numberPickerOnSetTime.setMinSeconds(device.findActionByName("delayed on: set time").minInt);
            }
            if(device.findActionByName("set_delayed_off") != null){
                numberPickerOffSetTime.setMaxSeconds(device.findActionByName("set_delayed_off").maxInt);
                numberPickerOffSetTime.setMinSeconds(device.findActionByName("set_delayed_off").minInt);
            }

            if(device.findActionByName("set_delayed_on") != null){
                numberPickerOnSetTime.setMaxSeconds(device.findActionByName("set_delayed_on").maxInt);
                numberPickerOnSetTime.setMinSeconds(device.findActionByName("set_delayed_on").minInt);
            }
            view.findViewById(R.id.timedOnLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.timedOffLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iconImage).setVisibility(View.GONE);
        }else {
            view.findViewById(R.id.timedOnLayout).setVisibility(View.GONE);
            view.findViewById(R.id.timedOffLayout).setVisibility(View.GONE);
            view.findViewById(R.id.iconImage).setVisibility(View.VISIBLE);
        }


        // Defaults when a name is not found: the two set times 0 and 1, delayed on 2, delayed off
        // 3, on 4.
        int index = 0;
        int delayedOnSetTimeActionIndex = 0;
        int delayedOffSetTimeActionIndex = 1;
        int delayedOnActionIndex = 2;
        int delayedOffActionIndex = 3;
        int onOffIndex = 4;
        for (SceneSettingsFragment.ActionGroup group : device.groupList){
            if(group.name.equalsIgnoreCase("delayed on: set time") || group.name.equalsIgnoreCase("set_delayed_on")){
                delayedOnSetTimeActionIndex = index;
            }

            if(group.name.equalsIgnoreCase("delayed off: set time") || group.name.equalsIgnoreCase("set_delayed_off")){
                delayedOffSetTimeActionIndex = index;
            }

            if(group.name.equalsIgnoreCase("delayed on") || group.name.equalsIgnoreCase("delayed_on")){
                delayedOnActionIndex = index;
            }

            if(group.name.equalsIgnoreCase("delayed off") || group.name.equalsIgnoreCase("delayed_off")){
                delayedOffActionIndex = index;
            }
            if(group.name.equalsIgnoreCase("on")){
                onOffIndex = index;
            }
            index++;
        }
        // The on value is normalised to Boolean, null meaning false.
        final SceneSettingsFragment.ActionValue onState = device.groupList.get(onOffIndex).values.get(0);

        if(onState.value == null){
            onState.value = false;
        }else if(onState.value instanceof String){
            onState.value = Boolean.parseBoolean((String) onState.value);
        }

        // The active side gets the solid drawable and white text, the other the plain drawable.
        if((Boolean)onState.value){
            onBtn.setBackgroundResource(whiteEnabled ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            onBtn.setTextColor(getResources().getColor(android.R.color.white));

            offBtn.setBackgroundResource(whiteEnabled ? R.drawable.purple_button : R.drawable.blue_button);
            offBtn.setTextColor(whiteEnabled ? getResources().getColor(R.color.white_grey_to_white_click) : getResources().getColor(android.R.color.white));

        }else {
            onBtn.setBackgroundResource(whiteEnabled ? R.drawable.purple_button : R.drawable.blue_button);
            onBtn.setTextColor(whiteEnabled ? getResources().getColor(R.color.white_grey_to_white_click) :  getResources().getColor(android.R.color.white));

            offBtn.setBackgroundResource(whiteEnabled ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
            offBtn.setTextColor(getResources().getColor(android.R.color.white));
        }


        // Devices with more than one group get the delayed controls; a single-group device only
        // gets plain on/off listeners.
        if(device.groupList.size() > 1){

            final SceneSettingsFragment.ActionValue delayedOnStateTime = device.groupList.get(delayedOnSetTimeActionIndex).values.get(0);
            final SceneSettingsFragment.ActionValue delayedOffStateTime = device.groupList.get(delayedOffSetTimeActionIndex).values.get(0);
            final SceneSettingsFragment.ActionValue delayedOnState = device.groupList.get(delayedOnActionIndex).values.get(0);
            final SceneSettingsFragment.ActionValue delayedOffState = device.groupList.get(delayedOffActionIndex).values.get(0);

            // A null delay time takes the minimum of the matching action under either name; if
            // neither action exists, the time stays null.
            if(delayedOnStateTime.value == null){
                if(device.findActionByName("delayed on: set time") != null){ delayedOnStateTime.value = device.findActionByName("delayed on: set time").minInt; }
                if(device.findActionByName("set_delayed_on") != null){ delayedOnStateTime.value = device.findActionByName("set_delayed_on").minInt; }
            }else if(delayedOnStateTime.value instanceof String){
                delayedOnStateTime.value = Integer.parseInt((String) delayedOnStateTime.value);
            }

            if(delayedOffStateTime.value == null){
                if(device.findActionByName("delayed off: set time") != null){ delayedOffStateTime.value = device.findActionByName("delayed off: set time").minInt; }
                if(device.findActionByName("set_delayed_off") != null){delayedOffStateTime.value = device.findActionByName("set_delayed_off").minInt; }
            }else if(delayedOffStateTime.value instanceof String){
                delayedOffStateTime.value = Integer.parseInt((String) delayedOffStateTime.value);
            }

            // Both delayed flags end up Boolean; an Integer stored for them is dropped as false.
            if(delayedOnState.value == null){
                delayedOnState.value = false;
            }else if(delayedOnState.value instanceof Integer){
                delayedOnState.value = false;
            }else if(delayedOnState.value instanceof String){
                delayedOnState.value = Boolean.parseBoolean((String) delayedOnState.value);
            }

            if(delayedOffState.value == null){
                delayedOffState.value = false;
            }else if(delayedOffState.value instanceof Integer){
                delayedOffState.value = false;
            }else if(delayedOffState.value instanceof String){
                delayedOffState.value = Boolean.parseBoolean((String) delayedOffState.value);
            }

            // Both pickers are loaded with the delay times, which must be Integer by now.
            numberPickerOnSetTime.setSeconds((Integer) delayedOnStateTime.value);
            numberPickerOffSetTime.setSeconds((Integer) delayedOffStateTime.value);

            // An active delayed action overrides the plain state: onState is cleared to null and
            // both on and off are drawn inactive and disabled.
            if((Boolean)delayedOnState.value){
                increaseSetTime.setBackgroundResource(whiteEnabled ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
                increaseSetTime.setTextColor(getResources().getColor(android.R.color.white));

                onState.value = null;

                onBtn.setBackgroundResource(whiteEnabled ? R.drawable.purple_button : R.drawable.blue_button);
                onBtn.setTextColor(whiteEnabled ? getResources().getColor(R.color.white_grey_to_white_click) :  getResources().getColor(android.R.color.white));


                offBtn.setBackgroundResource(whiteEnabled ? R.drawable.purple_button : R.drawable.blue_button);
                offBtn.setTextColor(whiteEnabled ? getResources().getColor(R.color.white_grey_to_white_click) :  getResources().getColor(android.R.color.white));

                offBtn.setEnabled(false);
                onBtn.setEnabled(false);
            }

            // The same override applies for a delayed off.
            if((Boolean)delayedOffState.value){
                decreaseSetTime.setBackgroundResource(whiteEnabled ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
                decreaseSetTime.setTextColor(getResources().getColor(android.R.color.white));

                onState.value = null;

                offBtn.setBackgroundResource(whiteEnabled ? R.drawable.purple_button : R.drawable.blue_button);
                offBtn.setTextColor(whiteEnabled ? getResources().getColor(R.color.white_grey_to_white_click) :  getResources().getColor(android.R.color.white));


                onBtn.setBackgroundResource(whiteEnabled ? R.drawable.purple_button : R.drawable.blue_button);
                onBtn.setTextColor(whiteEnabled ? getResources().getColor(R.color.white_grey_to_white_click) :  getResources().getColor(android.R.color.white));

                onBtn.setEnabled(false);
                offBtn.setEnabled(false);

            }


            // Each picker listener gets its time holder and picker.
            numberPickerOnSetTime.setOnSecondsChangeListener(new SecondsSyncListenerSecond(this, delayedOnStateTime, numberPickerOnSetTime));
            numberPickerOffSetTime.setOnSecondsChangeListener(new PickerValueListener(this, delayedOffStateTime, numberPickerOffSetTime));

            // Each delayed toggle gets its own state, time, picker and button, then the opposite
            // state and button, and finally the plain on value with both plain buttons.
            increaseSetTime.setOnClickListener(new FourButtonToggleClick(this, delayedOnState, delayedOnStateTime, numberPickerOnSetTime, increaseSetTime, delayedOffState, decreaseSetTime, onState, offBtn, onBtn));
            decreaseSetTime.setOnClickListener(new FourButtonToggleClickAlt(this, delayedOffState, delayedOffStateTime, numberPickerOffSetTime, decreaseSetTime, delayedOnState, increaseSetTime, onState, offBtn, onBtn));

            // The on and off listeners receive every delayed holder, picker and button as well as
            // their own value and pair of buttons.
            onBtn.setOnClickListener(new TimerArmClickListener(this, onState, offBtn, onBtn, delayedOnState, delayedOnStateTime, numberPickerOnSetTime, increaseSetTime, delayedOffState, delayedOffStateTime, numberPickerOffSetTime, decreaseSetTime));
            offBtn.setOnClickListener(new TimerCancelClickListener(this, onState, offBtn, onBtn, delayedOnState, delayedOnStateTime, numberPickerOnSetTime, increaseSetTime, delayedOffState, delayedOffStateTime, numberPickerOffSetTime, decreaseSetTime));
        }else {
            // Single-group devices never show the timing layouts, whatever timeAction said above.
            view.findViewById(R.id.timedOnLayout).setVisibility(View.GONE);
            view.findViewById(R.id.timedOffLayout).setVisibility(View.GONE);

            // Only the on value and the two buttons are passed here.
            onBtn.setOnClickListener(new ArmButtonClickListener(this, onState, offBtn, onBtn));
            offBtn.setOnClickListener(new DisarmButtonClickListener(this, onState, offBtn, onBtn));
        }
    }

    public final void bindSafeOnView(final View view){
    }


    /**
     * Casts the found view to TextView, so id must name a TextView inside view.
     */
    public final void setTextColorById(View view, int id, int color){
        ((TextView)view.findViewById(id)).setTextColor(color);
    }

    /**
     * Sets a drawable resource as the background of the child with the given id.
     */
    public final void setBackgroundById(View view, int id, int resource){view.findViewById(id).setBackgroundResource(resource);}

    public final void setSeekBarProgress(CircularSeekBar seekBar, int progress){
        seekBar.setProgress(progress);
    }

    /**
     * Sets the label and icon and routes this area's clicks to onClick; the layout must contain
     * all three ids.
     */
    public final void setControlBoxLeftText(View view, int txt){
        ((TextView) view.findViewById(R.id.controlBoxLeftText)).setText(getString(txt));
        ((ImageView) view.findViewById(R.id.controlBoxLeftImage)).setImageResource(whiteEnabled ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
        view.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    /**
     * Same as the left control; clicks go to the controlBoxRight case in onClick.
     */
    public final void setControlBoxRightText(View view, int txt){
        ((TextView) view.findViewById(R.id.controlBoxRightText)).setText(getString(txt));
        ((ImageView) view.findViewById(R.id.controlBoxRightImage)).setImageResource(whiteEnabled ? R.drawable.w_nastaveni_sipka_doprava : R.drawable.next_btn);
        view.findViewById(R.id.controlBoxRight).setOnClickListener(this);
    }


    /**
     * Fills the four level labels with heating or cooling temperatures; p is the power code and t
     * the working flag. Non-cloud devices take maxTemp or minTemp from the first four steps of
     * heatingSchedule, printed without reformatting.
     */
    public final void setTemperatureLabels(View v, int p, HeatingSchedule heatingSchedule, boolean t){
        // A recorded heatCoolMode replaces p only when p is 0; a non-zero p is kept.
        if(heatCoolMode > 0){
            if(p == 0){
                p = heatCoolMode;
            }
        }

        // heating values are used for mode 1, or for mode 0 while the device is working
        if(device.cloud){
            // Cloud devices read the program_conf state as JSON: main holds one row per level, and
            // the chosen entry, index 1 or 0, is in hundredths. 2150 becomes 21.5 and is shown as
            // "21,5" after the point is swapped for a comma.
            if(device.findStateByName("program_conf") != null){
                try {
                    JSONObject json = new JSONObject(device.findStateByName("program_conf").value);
                    ((TextView) v.findViewById(R.id.minimumTemp)).setText(String.valueOf((double)json.getJSONArray("main").getJSONArray(0).getInt((p == 0 ? t : p == 1) ? 1 : 0) / 100.0).replace(".", ","));
                    ((TextView) v.findViewById(R.id.attentuationTemp)).setText(String.valueOf((double)json.getJSONArray("main").getJSONArray(1).getInt((p == 0 ? t : p == 1) ? 1 : 0) / 100.0).replace(".", ","));
                    ((TextView) v.findViewById(R.id.normalTemp)).setText(String.valueOf((double)json.getJSONArray("main").getJSONArray(2).getInt((p == 0 ? t : p == 1) ? 1 : 0) / 100.0).replace(".", ","));
                    ((TextView) v.findViewById(R.id.comfortTemp)).setText(String.valueOf((double)json.getJSONArray("main").getJSONArray(3).getInt((p == 0 ? t : p == 1) ? 1 : 0) / 100.0).replace(".", ","));
                } catch (Exception e) {
                    // A malformed string, a missing key or a short row lands here; labels set
                    // before the failure keep their new text and the rest keep their old text.
                    e.printStackTrace();
                }
            }
        }else {

            ((TextView) v.findViewById(R.id.minimumTemp)).setText(String.valueOf((p == 0 ? t : p == 1) ? heatingSchedule.temperatureSteps[0].maxTemp : heatingSchedule.temperatureSteps[0].minTemp) + "");
            ((TextView) v.findViewById(R.id.attentuationTemp)).setText(String.valueOf((p == 0 ? t : p == 1) ? heatingSchedule.temperatureSteps[1].maxTemp : heatingSchedule.temperatureSteps[1].minTemp) + "");
            ((TextView) v.findViewById(R.id.normalTemp)).setText(String.valueOf((p == 0 ? t : p == 1) ? heatingSchedule.temperatureSteps[2].maxTemp : heatingSchedule.temperatureSteps[2].minTemp) + "");
            ((TextView) v.findViewById(R.id.comfortTemp)).setText(String.valueOf((p == 0 ? t : p == 1) ? heatingSchedule.temperatureSteps[3].maxTemp : heatingSchedule.temperatureSteps[3].minTemp) + "");
        }
    }

    /**
     * Highlights one of the four level icons for p 1 to 4 and gives the thermostat thumb the
     * matching colour; p 0 gives white, or purple in the white theme, with no icon highlighted.
     */
    public final void setModeColor(View v, int p, Drawable oldDrawable, CircularSeekBar temp){
        bindTopeniImages(v);
        int color = 0;

        // Calling bindTopeniImages first is what turns the previously highlighted level off.
        switch (p){
            case 0 :
                color = whiteEnabled ? getResources().getColor(R.color.purple) : Color.WHITE;
                bindTopeniImages(v);
                break;
            case 1 :
                color = whiteEnabled ? Color.rgb(28, 187, 212) : Color.rgb(0, 192, 243);
                ((ImageView)v.findViewById(R.id.mode_min)).setImageResource(whiteEnabled ? R.drawable.w_topeni_minimum_off2 : R.drawable.topeni_minimum_on);
                break;
            case 2 :
                color = whiteEnabled ? Color.rgb(123, 186, 136) : Color.rgb(147, 162, 108);
                ((ImageView)v.findViewById(R.id.mode_att)).setImageResource(whiteEnabled ? R.drawable.w_topeni_utlum_off2 : R.drawable.topeni_utlum_on);
                break;
            case 3 :
                color = whiteEnabled ? Color.rgb(255, 197, 65) : Color.rgb(245, 134, 60);
                ((ImageView)v.findViewById(R.id.mode_normal)).setImageResource(whiteEnabled ? R.drawable.w_topeni_normal_off2 : R.drawable.topeni_normal_on);
                break;
            case 4 :
                color = whiteEnabled ? Color.rgb(255, 89, 69) : Color.rgb(238, 45, 38);
                ((ImageView)v.findViewById(R.id.mode_comfort)).setImageResource(whiteEnabled ? R.drawable.w_topeni_komfort_off2 : R.drawable.topeni_komfort_on);
                break;
            // Any other p leaves color 0, which Android treats as fully transparent, with all
            // icons off.
            default :
                break;
        }
        // The thumb is recoloured only when it is a GradientDrawable, but it is reassigned to the
        // bar either way.
        if (oldDrawable instanceof GradientDrawable) {
            ((GradientDrawable) oldDrawable).setColor(color);
        }
        temp.setmThumb(oldDrawable);
    }

    /**
     * Resets all modes, then highlights mode 1 to 4; 0 or any other value leaves all four off.
     */
    public final void setThermostatMode(View v, int p){
        bindModeImages(v);
        switch (p){
            case 1 :{
                ((ImageView)v.findViewById(R.id.mode1)).setImageResource(whiteEnabled ? R.drawable.w_termostat_cas_on : R.drawable.cas_on);
                v.findViewById(R.id.mode1On).setVisibility(View.VISIBLE);
                break;
            }
            case 2 :{
                ((ImageView)v.findViewById(R.id.mode2)).setImageResource(whiteEnabled ? R.drawable.w_termostat_odchod_on : R.drawable.oschod_on);
                v.findViewById(R.id.mode2On).setVisibility(View.VISIBLE);
                break;
            }
            case 3 :{
                ((ImageView)v.findViewById(R.id.mode3)).setImageResource(whiteEnabled ? R.drawable.w_termostat_manual_on : R.drawable.manual_on);
                v.findViewById(R.id.mode3On).setVisibility(View.VISIBLE);
                break;
            }
            case 4 :{
                ((ImageView)v.findViewById(R.id.mode4)).setImageResource(whiteEnabled ? R.drawable.w_termostat_zpozdeni_on : R.drawable.zpozdeni_on);
                v.findViewById(R.id.mode4On).setVisibility(View.VISIBLE);
                break;
            }
            default :{
                break;
            }
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, here the main thread during
     * onCreateDialog. Each run of HideRunnable calls this again, giving a flash step every 200 ms;
     * because both fields are overwritten each time, they always refer to the one pending step
     * that onDismiss and onClick remove.
     */
    public final void scheduleHide(View view) {
        handler = new Handler();
        hideTask = new HideRunnable(this, view);
        handler.postDelayed(hideTask, 200);
    }

    /**
     * Shows the red or blue highlight and the active icon for code 1 or 2; any other code leaves
     * the marker as it is.
     */
    public final void setHeatCoolModeOn(View v, int p){
        if(p == 1){
            v.findViewById(R.id.heatCoolModeOn).setVisibility(View.VISIBLE);
            ((ImageView)v.findViewById(R.id.heatCoolModeOn)).setImageResource(whiteEnabled ? R.drawable.w_topeni_stav_vyber_cervena : R.drawable.cerveny_vyber);
            ((ImageView)v.findViewById(R.id.heatCoolModeIcon)).setImageResource(whiteEnabled ? R.drawable.w_topeni_stav_topi_on : R.drawable.stav_topeni_topi_on);
        }
        if(p == 2) {
            v.findViewById(R.id.heatCoolModeOn).setVisibility(View.VISIBLE);
            ((ImageView)v.findViewById(R.id.heatCoolModeOn)).setImageResource(whiteEnabled ? R.drawable.w_topeni_stav_vyber_modra : R.drawable.zvyrazneni_obdelnik_on);
            ((ImageView)v.findViewById(R.id.heatCoolModeIcon)).setImageResource(whiteEnabled ? R.drawable.w_topeni_stav_chladi_on : R.drawable.stav_topeni_chladi_on);
        }
    }
    /**
     * Opposite display for codes 1 and 2: hides the highlight, shows the inactive icon and records
     * the code in heatCoolMode for setTemperatureLabels; other codes change nothing.
     */
    public final void setHeatCoolState(View v, int p){
        if(p == 1){
            v.findViewById(R.id.heatCoolModeOn).setVisibility(View.INVISIBLE);
            ((ImageView)v.findViewById(R.id.heatCoolModeIcon)).setImageResource(whiteEnabled ? R.drawable.w_topeni_stav_topi_off :  R.drawable.stav_topeni_topi_off);
            heatCoolMode = 1;
        }
        if(p == 2){
            v.findViewById(R.id.heatCoolModeOn).setVisibility(View.INVISIBLE);
            ((ImageView)v.findViewById(R.id.heatCoolModeIcon)).setImageResource(whiteEnabled ? R.drawable.w_topeni_stav_chladi_off : R.drawable.stav_topeni_chladi_off);
            heatCoolMode = 2;
        }
    }

    /**
     * Maps 0..1530 onto a cycle of six segments of about 255 steps each: white to magenta, magenta
     * to blue, blue to cyan, cyan to green, green to yellow, yellow to red. Positions above 1530
     * give black. Examples: 0 is (255, 255, 255), 300 is (210, 0, 255), 900 is (0, 255, 120), 1400
     * is (255, 130, 0).
     */
    public int rgbColorAt(int position) {
        int red;
        int blue;
        int green;
        // Here's the function for red:
        if(position < 256) {
            red = 255;
        }
        else if (position < 511) {
            red = 255 - (position % 255);
        }
        else if (position < 766){
            red = 0;
        }
        else if (position < 1021){
            red = 0;
        }
        else if (position < 1276){
            red = position % 1020;
        }
        else if (position < 1531){
            red = 255;
        }
        else{
            red = 0;
        }

        // And for green:
        if(position < 256) {
            green = 255 - position;
        }
        else if (position < 511) {
            green = 0;
        }
        else if (position < 766){
            green = position - 510;
        }
        else if (position < 1021){
            green = 255;
        }
        else if (position < 1276){
            green = 255;
        }
        else if (position < 1531){
            green = 255 - (position % 1275);
        }
        else{
            green = 0;
        }

        // And for blue:
        if(position < 256) {
            blue = 255;
        }
        else if (position < 511) {
            blue = 255;
        }
        else if (position < 766){
            blue = 255;
        }
        else if (position < 1021){
            blue = 255 - (position % 765);
        }
        else if (position < 1276){
            blue = 0;
        }
        else if (position < 1531){
            blue = 0;
        }
        else{
            blue = 0;
        }

        return Color.rgb(red, green, blue);
    }

    /**
     * Linear search over 0..1530 that calls rgbColorAt at most 1531 times and returns the first
     * position that matches, so (255, 255, 255) gives 0.
     */
    public int findColorPosition(int r, int g, int b) {
        // falls back to the last position when no colour matches
        int lastPosition = 0;
        // A colour off the cycle, such as (10, 20, 30), runs the whole loop and ends at 1530,
        // which the bar shows as pure red.
        for(int x = 0; x < 1531; x++) {
            if(rgbColorAt(x) == Color.rgb(r,g,b)){
                return x;
            }
            lastPosition = x;
        }
        return lastPosition;
    }

    /**
     * Inner class rather than static, because run needs the enclosing dialog's getActivity and
     * scheduleHide; it keeps only the view it animates.
     */
    public class HideRunnable implements Runnable {
        private View view;

        public HideRunnable(DeviceDialog thermoDialog, View v){
            view = v;
        }
        @Override
        public void run() {
            // Each step restarts the flash animation and queues the next one, so the loop ends
            // only when the pending callback is removed.
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.flash);
            view.startAnimation(fadeOut);
            scheduleHide(view);
        }
    }

    /**
     * Converts 0..255 to a percent, truncating toward zero: 255 gives 100, 128 gives 50 and 1
     * gives 0.
     */
    public final int toPercent(int brightness){
        return (int) ((((double) brightness) / 255.0) * 100);
    }

    /**
     * Handles only the two control-box areas; every other view has its own listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.controlBoxLeft:
                if(flipper != null) {
                    // On a later page the left control steps back and shows the right control
                    // again, which was hidden when moving forward.
                    if (flipper.getDisplayedChild() > 0) {
                        flipper.showPrevious();
                        dialogView.findViewById(R.id.controlBoxRight).setVisibility(View.VISIBLE);
                    }else {
                        // On the first page it stops the flash loop and cancels, which runs
                        // onCancel and notifies actionListener.
                        if (handler != null && hideTask != null) {
                            (handler).removeCallbacks(hideTask);
                        }

                        getDialog().cancel();
                    }
                }else {
                    // Without a flipper the left control always stops the flash loop and cancels.
                    if (handler != null && hideTask != null) {
                        (handler).removeCallbacks(hideTask);
                    }

                    getDialog().cancel();
                }
                break;
            case R.id.controlBoxRight:
                if(flipper != null) {
                    // The right control only advances from page 0 and then hides itself, so it
                    // never takes the flipper past its second page.
                    if (flipper.getDisplayedChild() == 0) {
                        flipper.showNext();
                        dialogView.findViewById(R.id.controlBoxRight).setVisibility(View.INVISIBLE);
                    }
                }
                break;
        }
    }

}
