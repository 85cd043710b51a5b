/*
 * Drives a device control screen with two circular seek bars: one for brightness in percent, and
 * one for a color position from 0 to 1530 along a white, magenta, blue, cyan, green, yellow and
 * red path. newInstance stores the Device in a bundle under "device" and c reads it back. The view
 * is built according to the white-theme preference. Device objects delivered to a(loader, data) go
 * through applyDeviceState, which copies their parameters into fields and moves the bars and
 * buttons. Demo and automat clicks go out as a cloud command or through CloudRequestManager,
 * depending on device.cloud, and the static accessors give the listener classes the private state.
 */
package app.alarm.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import app.network.CloudRequestManager;
import app.device.Device;
import app.device.DeviceChannel;
import app.device.DeviceParameter;
import app.database.DeviceScheduleTable;
import app.database.loader.DeviceListLoader;
import app.util.Preferences;

import java.util.List;

/**
 * The fragment is its own click listener and its own loader callback receiver, so onCreateLoader
 * and both a(loader, ...) methods serve the loader id 0 passed in U.
 */
public class ColorPickerFragment extends android.support.v4.app.Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {

    private TextView brightnessValueText;

    private CircularSeekBar brightnessSeekBar;
    private CircularSeekBar rgbSeekBar;

    private Drawable brightnessThumb;
    private Drawable rgbThumb;

    /**
     * Brightness on a 0 to 100 scale, the same range as the brightness bar's max. It is shown as
     * text and compared with 0 to choose the on/off label.
     */
    private int brightnessPercent;
    /**
     * demoOn, planEnabled and automatOn are written only by applyDeviceState. onClick sends the
     * negation of demoOn or automatOn and leaves the flag itself for the next delivered state to
     * update.
     */
    private boolean demoOn;
    private boolean planEnabled;
    private boolean automatOn = false;
    /**
     * Color at the rgb bar position derived from red, green and blue. U paints the rgb thumb with
     * it.
     */
    private int currentColor;
    /**
     * Raw channel values from the device state, not clamped here. findColorIndex matches them only
     * when they lie on the hueToColor path.
     */
    private int red;
    private int green;
    private int blue;
    /**
     * Set by startUpdating, cleared by stopUpdating, and read by the helper classes through
     * isUpdating.
     */
    private boolean updating = false;
    /**
     * Devices from the schedule table. The non-cloud automat branch of onClick allows the toggle
     * only when this list contains the device.
     */
    private List<Device> devices;
    /**
     * Becomes true once the first loader delivery has been applied, so later deliveries with
     * unchanged states are skipped.
     */
    private boolean deviceSwitched = false;
    private TextView deviceNameText;
    private TextView onOffText;
    private boolean whiteTheme = false;
    private Device device;

    /**
     * These fields first hold the brightness bar's paints and are then reassigned in setupViews to
     * new paints for the rgb bar.
     */
    private Paint arcPaint;
    private Paint progressPaint;

    // static accessors for the helper classes in this package
    public static Drawable getBrightnessThumb(ColorPickerFragment fragment) {
        return fragment.brightnessThumb;
    }

    public static CircularSeekBar getBrightnessSeekBar(ColorPickerFragment fragment) {
        return fragment.brightnessSeekBar;
    }

    public static int getRed(ColorPickerFragment fragment) {
        return fragment.red;
    }

    public static int getGreen(ColorPickerFragment fragment) {
        return fragment.green;
    }

    public static int getBlue(ColorPickerFragment fragment) {
        return fragment.blue;
    }

    public static int getCurrentColor(ColorPickerFragment fragment) {
        return fragment.currentColor;
    }

    public static Drawable getRgbThumb(ColorPickerFragment fragment) {
        return fragment.rgbThumb;
    }

    public static boolean isWhiteTheme(ColorPickerFragment fragment) {
        return fragment.whiteTheme;
    }

    public static Device getDevice(ColorPickerFragment fragment) {
        return fragment.device;
    }

    public static TextView getBrightnessValueText(ColorPickerFragment fragment) {
        return fragment.brightnessValueText;
    }

    public static int getBrightnessPercent(ColorPickerFragment fragment) {
        return fragment.brightnessPercent;
    }

    public static boolean isUpdating(ColorPickerFragment fragment) {
        return fragment.updating;
    }

    public static CircularSeekBar getRgbSeekBar(ColorPickerFragment fragment) {
        return fragment.rgbSeekBar;
    }

    public static void startUpdating(ColorPickerFragment fragment) {
        fragment.startUpdating();
    }

    public static void stopUpdating(ColorPickerFragment fragment) {
        fragment.stopUpdating();
    }

    /**
     * Each setter returns the value it stored, so a helper can assign it and use it in the same
     * expression.
     */
    public static Drawable setBrightnessThumb(ColorPickerFragment fragment, Drawable thumb) {
        fragment.brightnessThumb = thumb;
        return thumb;
    }

    public static int setGreen(ColorPickerFragment fragment, int green) {
        fragment.green = green;
        return green;
    }

    public static int setBlue(ColorPickerFragment fragment, int blue) {
        fragment.blue = blue;
        return blue;
    }

    public static int setCurrentColor(ColorPickerFragment fragment, int color) {
        fragment.currentColor = color;
        return color;
    }

    public static int setBrightnessPercent(ColorPickerFragment fragment, int percent) {
        fragment.brightnessPercent = percent;
        return percent;
    }

    public static int setRed(ColorPickerFragment fragment, int red) {
        fragment.red = red;
        return red;
    }

    public static Drawable setRgbThumb(ColorPickerFragment fragment, Drawable thumb) {
        fragment.rgbThumb = thumb;
        return thumb;
    }

    public static boolean setUpdating(ColorPickerFragment fragment, boolean updating) {
        fragment.updating = updating;
        return updating;
    }

    /**
     * The device goes into the bundle under key "device", which c reads back.
     */
    public static ColorPickerFragment newInstance(Device dev) {
        ColorPickerFragment cp = new ColorPickerFragment();
        Bundle b = new Bundle();
        b.putSerializable("device", dev);
        cp.m(b);
        return cp;
    }

    @Override
    public void c( Bundle savedInstanceState) {
        super.c(savedInstanceState);
        // Cast back from the bundle entry written by newInstance. setupViews dereferences
        // device.label, so device must already be set when the view is built.
        device = (Device) m().getSerializable("device");
    }

    @Override
    public void T() {
        super.T();
        // Uses loader id 0, the same id that U passes together with this fragment as callbacks.
        u().a(0);
    }

    @Override
    public void U() {
        super.U();
        // Passes id 0, no arguments and this fragment, whose onCreateLoader builds a
        // DeviceListLoader for the current device number.
        u().a(0, null, this);
        try {
            // Recolors both thumbs. The brightness thumb is purple in the white theme and opaque
            // white otherwise, since -1 is 0xFFFFFFFF. The rgb thumb takes currentColor as last
            // set by applyDeviceState or setCurrentColor. Any exception is printed and swallowed,
            // so this method still returns normally.
            brightnessThumb = brightnessSeekBar.getmThumb();
            if (brightnessThumb instanceof GradientDrawable) {
                ((GradientDrawable) brightnessThumb).setColor(whiteTheme ? z().getColor(R.color.purple) : -1); // for changing brightness thumb color
            }
            brightnessSeekBar.setmThumb(brightnessThumb);

            rgbThumb = rgbSeekBar.getmThumb();
            if (rgbThumb instanceof GradientDrawable) {
                ((GradientDrawable) rgbThumb).setColor(currentColor); // for changing rgb thumb color
            }
            rgbSeekBar.setmThumb(rgbThumb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startUpdating() {
        updating = true;
        // The Handler binds to the calling thread's looper, and EnableControlsTask runs 1500 ms
        // later. Meanwhile updating stays true until stopUpdating or setUpdating changes it.
        new Handler().postDelayed(new EnableControlsTask(this), 1500L);
    }

    private void stopUpdating() {
        updating = false;
        // Because updating was just cleared, both bars get setTouchEnabled(true, false), which
        // turns touch back on.
        brightnessSeekBar.setTouchEnabled(!updating, false);
        rgbSeekBar.setTouchEnabled(!updating, false);
    }

    @Override
    public View a( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // The theme is read first because the layout choice and every paint and drawable set in
        // setupViews depend on it.
        whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
        View layout =  whiteTheme ? inflater.inflate(R.layout.white_color_picker_dialog2, container, false) : inflater.inflate(R.layout.color_picker_dialog2, container, false);
        setupViews(layout);


        // Loaded after setupViews. Only onClick reads it.
        devices = DeviceScheduleTable.getAllDevices(Application.getAppContentResolver());
        return layout;
    }


    public void setupViews(View layout) {
        // The back box gets the back string and a theme-dependent arrow image, and its click is
        // routed to onClick.
        setControlBoxTitle(layout, R.string.back);
        ((TextView) layout.findViewById(R.id.action)).setText(((TextView) layout.findViewById(R.id.action)).getText().toString().toLowerCase());
        layout.findViewById(R.id.circus).setOnClickListener(this);
        layout.findViewById(R.id.onOff).setOnClickListener(this);
        layout.findViewById(R.id.automat).setOnClickListener(this);
        brightnessValueText = (TextView) layout.findViewById(R.id.brightnessValue);
        deviceNameText = (TextView) layout.findViewById(R.id.deviceName);
        deviceNameText.setText(device.label);

        onOffText = (TextView) layout.findViewById(R.id.txtOnOff);

        arcPaint = new Paint();
        arcPaint.setColor(whiteTheme ? z().getColor(R.color.w_grey) : z().getColor(android.R.color.white));
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3);
        // The brightness track is dashed: 3 px dashes separated by 25 px gaps in the white theme
        // and 30 px gaps otherwise.
        arcPaint.setPathEffect(new DashPathEffect(new float[]{3, whiteTheme ? 25 : 30}, 0));

        progressPaint = new Paint();

        progressPaint.setColor(whiteTheme ? z().getColor(R.color.w_grey) : z().getColor(android.R.color.white));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3);

        brightnessSeekBar = (CircularSeekBar) layout.findViewById(R.id.brightness);
        // The arc starts at 50 degrees and spans 260, leaving a 100 degree gap, and the whole arc
        // is turned by 90 degrees. The rgb bar uses the same geometry.
        brightnessSeekBar.setStartAngle(50);
        brightnessSeekBar.setSweepAngle(260);
        brightnessSeekBar.setArcRotation(90);
        brightnessSeekBar.setTouchInSide(true);

        brightnessSeekBar.setmArcPaint(arcPaint);
        brightnessSeekBar.setmProgressPaint(progressPaint);

        // A max of 100 lets the progress equal brightnessPercent directly.
        brightnessSeekBar.setmMax(100);

        brightnessThumb = brightnessSeekBar.getmThumb();
        if (brightnessThumb instanceof GradientDrawable) {
            ((GradientDrawable) brightnessThumb).setColor(whiteTheme ? z().getColor(R.color.purple) : -1); // for changing brightness thumb color
        }
        brightnessSeekBar.setmThumb(brightnessThumb);

        // Both listeners receive this fragment and work through the static accessors above.
        brightnessSeekBar.setOnTouchListener(new BrightnessTouchListener(this));

        brightnessSeekBar.setOnSeekArcChangeListener(new ColorSeekListener(this));

        //RGB
        arcPaint = new Paint();
        // From here on arcPaint and progressPaint hold the rgb bar's paints.
        arcPaint.setColor(z().getColor(android.R.color.white));
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(15);

        // The gradient is centered at 103 dp by 83 dp, converted to pixels. Its colors follow the
        // order hueToColor walks, from white through magenta, blue, cyan, green and yellow to red,
        // with white and red doubled at the ends.
        Shader shader = new SweepGradient(dpToPx(103), dpToPx(83), new int[]{Color.WHITE, Color.WHITE, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED, Color.RED}, null);
        arcPaint.setShader(shader);


        progressPaint = new Paint();
        // The transparent progress paint keeps the progress stroke invisible, so the gradient
        // track stays in view.
        progressPaint.setColor(z().getColor(android.R.color.transparent));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(15);

        rgbSeekBar = (CircularSeekBar) layout.findViewById(R.id.rgb);
        rgbSeekBar.setStartAngle(50);
        rgbSeekBar.setSweepAngle(260);
        rgbSeekBar.setArcRotation(90);
        rgbSeekBar.setTouchInSide(true);

        rgbSeekBar.setmArcPaint(arcPaint);
        rgbSeekBar.setmProgressPaint(progressPaint);

        // 255 * 6 = 1530 is the last position hueToColor maps onto its path, so every bar position
        // has a color.
        rgbSeekBar.setmMax(255 * 6);

        rgbSeekBar.setRoundedEdges(true);

        rgbThumb = rgbSeekBar.getmThumb();
        // The thumb starts white, the color of position 0.
        if (rgbThumb instanceof GradientDrawable) {
            ((GradientDrawable) rgbThumb).setColor(-1); // for changing rgb thumb color
        }
        rgbSeekBar.setmThumb(rgbThumb);

        rgbSeekBar.setOnTouchListener(new RgbTouchListener(this));

        rgbSeekBar.setOnSeekArcChangeListener(new SeekListener(this));
    }

    private void setControlBoxTitle( View layout,  int textId) {
        ((TextView) layout.findViewById(R.id.controlBoxLeftText)).setText(a(textId));
        ((ImageView) layout.findViewById(R.id.controlBoxLeftImage)).setImageResource(whiteTheme ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
        // The back box shares onClick with the other buttons.
        layout.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    @Override
    public void onClick( View v) {
        switch (v.getId()) {
            case R.id.circus:
                // Nothing is sent if the device has no action named demo. A cloud device gets a
                // cloud command, and any other device gets a silent request by device number.
                if (device.findActionByName("demo") != null) {
                    if (device.cloud) {
                        Device.sendCloudCommand(device, new DeviceChannel[]{device.findActionByName("demo")}, new Object[]{!demoOn}, null, null);
                    } else {
                        CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{device.findActionByName("demo")}, !demoOn);
                    }
                }
                break;

            case R.id.automat:
                if (device.cloud) {
                    // For cloud devices the toggle needs the plan flag from the device state;
                    // otherwise a toast asks the user to add the device to a schedule.
                    if (planEnabled) {
                        DeviceChannel action = device.findActionByKey(DeviceChannel.ChannelAction.automat);
                        if (action != null) {
                            Device.sendCloudCommand(device, new DeviceChannel[]{action}, new Object[]{!automatOn}, null, null);
                        }
                    } else {
                        Toast.makeText(h(), a(R.string.need_to_add_dev_to_sched), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Non-cloud devices must instead be in the schedule list loaded when the view
                    // was created. contains compares entries with Device.equals.
                    if (devices.contains(device)) {
                        DeviceChannel action = device.findActionByKey(DeviceChannel.ChannelAction.automat);
                        CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{action}, !automatOn);
                    } else {
                        Toast.makeText(h(), a(R.string.need_to_add_dev_to_sched), Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.onOff:
                // Device.executeAction decides what the on/off button does for this device.
                Device.executeAction(device);
                break;

            case R.id.controlBoxLeft:
                // Nothing happens when h() returns null. On a tablet the side content of
                // ActivityMainTablet is hidden; otherwise h().finish() is called.
                if (h() != null) {
                    if (Application.isTablet()) {
                        ((ActivityMainTablet) h()).hideSideContent();
                    } else {
                        h().finish();
                    }
                }
                break;

            default:
                break;
        }
    }


    public void applyDeviceState() {
        // A device without a state array leaves all fields and views as they were.
        DeviceParameter[] parameters = device.stateArray;
        if (parameters == null)
            return;

        for (DeviceParameter pr : parameters) {
            // Parameters of other types are ignored. When a type appears more than once, the last
            // one wins.
            switch (pr.type) {
                case automat:
                    automatOn = pr.flag;
                    break;
                case demo:
                    demoOn = pr.flag;
                    break;
                case red:
                    red = pr.intValue;
                    break;
                case green:
                    green = pr.intValue;
                    break;
                case blue:
                    blue = pr.intValue;
                    break;
                case plan:
                    planEnabled = pr.flag;
                    break;
                case brightness:
                    DeviceChannel dc = device.findActionByKey(DeviceChannel.ChannelAction.brightness);
                    // Scales the raw value by the width of the brightness channel's range. For
                    // example, 128 with min 0 and max 255 gives 128 / 255 * 100 = 50.2, rounded to
                    // 50. A brightness parameter requires the device to have a brightness channel.
                    brightnessPercent = (int) Math.round(((double) pr.intValue / (dc.maxInt - dc.minInt)) * 100);
                    break;
            }
        }
        brightnessValueText.setText(String.valueOf(brightnessPercent));

        // Mapping red, green and blue to a bar position and back snaps the color onto the gradient
        // path. (0, 90, 255) is found at 600 and stays as it is, while a color not on the path
        // ends at position 1530 and becomes red.
        currentColor = hueToColor(findColorIndex(red, green, blue));
        brightnessSeekBar.setProgress(brightnessPercent);
        // Repeats the same scan of up to 1531 positions, this time to move the rgb bar.
        rgbSeekBar.setProgress(findColorIndex(red, green, blue));
        refreshButtons();
    }

    private void refreshButtons() {
        // While E() returns null no view is touched, but the fields keep their new values.
        if (E() == null) return;
        {
            // nastaveni tlacitka demo cirkus
            if (demoOn) {
                E().findViewById(R.id.circus).setBackgroundResource(whiteTheme ? R.drawable.purple_solid_button : R.drawable.blue_solid_button);
                ((TextView) E().findViewById(R.id.circusTxt)).setTextColor(Color.WHITE);
            } else {
                E().findViewById(R.id.circus).setBackgroundResource(whiteTheme ? R.drawable.purple_button : R.drawable.blue_button);
                ((TextView) E().findViewById(R.id.circusTxt)).setTextColor(whiteTheme ? z().getColorStateList(R.color.white_grey_to_white_click) : z().getColorStateList(R.color.white_color));
            }
        }

        // change value text
        if (brightnessPercent <= 0) {
            // Shown while brightness is 0 or less; the else branch shows the off string.
            onOffText.setText(a(R.string.on));
        } else {
            onOffText.setText(a(R.string.off));
        }
        // nastaveni tlacitka automat
        ((RelativeLayout) E().findViewById(R.id.automat)).setBackgroundResource(automatOn ? (whiteTheme ? R.drawable.purple_solid_button : R.drawable.blue_solid_button) : (whiteTheme ? R.drawable.purple_button : R.drawable.blue_button));
        ((TextView) E().findViewById(R.id.automatTxt)).setTextColor(automatOn ? z().getColorStateList(R.color.white_color) : (whiteTheme ? z().getColorStateList(R.color.white_grey_to_white_click) : z().getColorStateList(R.color.white_color)));
    }

    @Override
    public android.support.v4.content.Loader<Object> onCreateLoader(int id, Bundle args) {
        // The loader is keyed by the device number of the device held when the loader is created.
        return new DeviceListLoader(h(), device.deviceNumber);
    }

    @Override
    public void a(android.support.v4.content.Loader<Object> loader, Object data) {
        if (data != null) {
            // A delivery whose states differ from the current device replaces it and is applied.
            // An equal delivery is applied only the first time, so the screen gets filled even
            // when the loaded state matches the bundled device.
            if (Device.hasDifferentStates(device, (Device) data)) {
                device = (Device) data;
                applyDeviceState();
            } else {
                if (!deviceSwitched) {
                    device = (Device) data;
                    applyDeviceState();
                    deviceSwitched = true;
                }
            }
        }
    }

    @Override
    public void a(android.support.v4.content.Loader<Object> loader) {
    }

    private float dpToPx(float dp) {
        Resources r = z();
        // Multiplies by the display density; for example, 103 dp at density 2.0 is 206 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    // maps a position of the rgb seek bar (0 - 1530) to a color of its gradient
    public int hueToColor(int hue) {
        // r and b start at 0 and 255, and each band of about 255 positions moves one channel. For
        // example, 600 falls in the band 511 to 765, so g = 600 - 510 = 90, giving (0, 90, 255).
        // 1100 gives r = 1100 % 1020 = 80, g = 255, b = 0. Anything above 1530 gives black.
        int r = 0, g, b = 255;

        if (hue < 256) {
            g = 255 - hue;
            r = 255;
        } else if (hue < 511) {
            r = 255 - (hue % 255);
            g = 0;
        } else if (hue < 766) {
            g = hue - 510;
        } else if (hue < 1021) {
            b = 255 - (hue % 765);
            g = 255;
        } else {
            if (hue < 1276) {
                r = hue % 1020;
                g = 255;
            } else if (hue < 1531) {
                g = 255 - (hue % 1275);
                r = 255;
            } else {
                g = 0;
            }
            b = 0;
        }

        return Color.rgb(r, g, b);
    }

    // finds the seek bar position of the given color, the last position if there is none
    public int findColorIndex( int r,  int g,  int b) {
        Log.d("updateColor", "Update color running...");
        int last = 0;
        // The first matching position wins, so magenta, which is produced at both 255 and 510,
        // maps to 255. Without a match the loop leaves last at 1530. Each call logs one debug line
        // and compares up to 1531 colors.
        for (int k = 0; k < 1531; k++) {
            if (hueToColor(k) == Color.rgb(r, g, b)) {
                return k;
            }
            last = k;
        }
        return last;
    }
}
