/*
 * Shows one light device as two circular seek bars, one for brightness as a percent and one for
 * white balance, plus back, on/off, white and automatic-mode buttons. The enableWhite preference
 * is read before inflation and chooses the layout and many of the colours and drawables used
 * afterwards. Device state comes in through the loader callbacks. Each accepted state goes to
 * updateFromDevice, which turns raw channel values into seek bar positions and then calls
 * updateColors to refresh the label and buttons. Clicks send commands through
 * Device.sendCloudCommand or CloudRequestManager, depending on device.cloud, and the static
 * accessors let separate listener classes read and change the fields.
 */
package app.alarm.ui;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.database.DeviceLoader;
import app.database.DeviceScheduleTable;
import app.device.Device;
import app.device.DeviceChannel;
import app.device.DeviceParameter;
import app.network.CloudRequestManager;
import app.util.Preferences;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import java.util.List;

public class DeviceWhiteFragment extends android.support.v4.app.Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {
    public View rootView;
    public Device device;
    public TextView onOffText, brightnessValue;
    public CircularSeekBar brightnessSeekBar, whiteSeekBar;

    /**
     * automat and plan copy the automat and plan flags of the last state applied in
     * updateFromDevice; the automat click branch relies on both.
     */
    public boolean automat = false;
    public boolean plan = false;
    /**
     * Set by ignoringUpdatesTemporarily and cleared by resumeUpdates; this class itself reads it
     * only through isIgnoreUpdates.
     */
    public boolean ignoreUpdates = false;
    /**
     * Becomes true once the first loader result has been applied, after which unchanged results
     * are skipped.
     */
    public boolean deviceReloaded = false;
    /**
     * Decides the layout, the brightness paints and thumb colour, the back icon and the automat
     * button drawables.
     */
    public boolean whiteEnabled = false;

    /**
     * Snapshot of all scheduled devices, taken when the view is created; the non-cloud automat
     * click checks membership in it.
     */
    public List<Device> devices;

    /**
     * Brightness as a percent from 0 to 100, matching the brightness bar's maximum; white holds
     * the raw whiteBalance value.
     */
    public int brightness;
    public int white;

    public Paint arcPaint, progressPaint;
    public Drawable brightnessThumb, whiteThumb;

    /**
     * These static getters and setters give the separate listener classes access to this
     * fragment's fields; each setter returns the value it stored.
     */
    public static Device getDevice(DeviceWhiteFragment fragment) {
        return fragment.device;
    }

    public static CircularSeekBar getBrightnessSeekBar(DeviceWhiteFragment fragment) {
        return fragment.brightnessSeekBar;
    }

    public static TextView getBrightnessValue(DeviceWhiteFragment fragment) {
        return fragment.brightnessValue;
    }

    public static int getBrightness(DeviceWhiteFragment fragment) {
        return fragment.brightness;
    }

    public static boolean isIgnoreUpdates(DeviceWhiteFragment fragment) {
        return fragment.ignoreUpdates;
    }

    public static CircularSeekBar getWhiteSeekBar(DeviceWhiteFragment fragment) {
        return fragment.whiteSeekBar;
    }

    public static void invokeIgnoringUpdatesTemporarily(DeviceWhiteFragment fragment) {
        fragment.ignoringUpdatesTemporarily();
    }

    public static void invokeResumeUpdates(DeviceWhiteFragment fragment) {
        fragment.resumeUpdates();
    }

    public static int getWhite(DeviceWhiteFragment fragment) {
        return fragment.white;
    }

    public static Drawable getWhiteThumb(DeviceWhiteFragment fragment) {
        return fragment.whiteThumb;
    }

    public static int setBrightness(DeviceWhiteFragment fragment, int brightness) {
        fragment.brightness = brightness;
        return brightness;
    }

    public static int setWhite(DeviceWhiteFragment fragment, int white) {
        fragment.white = white;
        return white;
    }

    public static boolean setIgnoreUpdates(DeviceWhiteFragment fragment, boolean ignoreUpdates) {
        fragment.ignoreUpdates = ignoreUpdates;
        return ignoreUpdates;
    }

    public static Drawable setWhiteThumb(DeviceWhiteFragment fragment, Drawable whiteThumb) {
        fragment.whiteThumb = whiteThumb;
        return whiteThumb;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before inflating, because it selects the layout and is consulted again by
        // setupViews, setupControlBar and updateColors.
        whiteEnabled = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));

        rootView = inflater.inflate(whiteEnabled ? R.layout.white_fragment_white : R.layout.fragment_white, container, false);
        // setupViews reads device.label, so device must already be set when this runs.
        setupViews(rootView);
        devices = DeviceScheduleTable.getAllDevices(Application.getAppContentResolver());
        return rootView;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        // The key matches the one newInstance stores the device under.
        device = (Device) m().getSerializable("device");
    }

    @Override
    public void T() {
        super.T();
        u().a(0);
    }

    @Override
    public void U() {
        super.U();
        u().a(0, null, this);
    }

    /**
     * Serializes the device into a new Bundle under "device", the key that c reads back.
     */
    public static DeviceWhiteFragment newInstance(Device device) {
        DeviceWhiteFragment fragment = new DeviceWhiteFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        fragment.m(args);
        return fragment;
    }

    /**
     * Labels the back control with the given string resource and sends its clicks to onClick; the
     * arrow icon depends on whiteEnabled.
     */
    public final void setupControlBar(View rootView, int backText) {
        TextView txtLeft = (TextView)rootView.findViewById(R.id.controlBoxLeftText);
        txtLeft.setText(a(backText));

        ImageView imgLeft = (ImageView)rootView.findViewById(R.id.controlBoxLeftImage);
        imgLeft.setImageResource(whiteEnabled ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);

        rootView.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    @Override
    public android.support.v4.content.Loader<Object> onCreateLoader(int id, Bundle args) {
        // Ignores id and args and loads by device.deviceNumber, so device must be set before the
        // loader is created.
        return new DeviceLoader(h(), device.deviceNumber);
    }

    @Override
    public void a(android.support.v4.content.Loader<Object> loader, Object data) {
        // Null results are ignored. A result whose states differ always replaces device. An
        // unchanged result is applied only once, on the first delivery, so the views still get
        // filled when nothing differs.
        if(data != null) {
            if(Device.hasDifferentStates(device, (Device)data)) {
                device = (Device)data;
                updateFromDevice();
            } else if(!deviceReloaded) {
                device = (Device)data;
                updateFromDevice();
                deviceReloaded  = true;
            }
        }
    }

    @Override
    public void a(android.support.v4.content.Loader<Object> loader) {

    }

    /**
     * Converts dp to pixels with the display metrics of the Resources from z(); at density 2.0,
     * 105 dp gives 210 px.
     */
    public final float dpToPx(float dp) {
        Resources res = z();

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    public void setupViews(View rootView) {
        setupControlBar(rootView, R.string.back);

        TextView txtTitle = (TextView)rootView.findViewById(R.id.action);
        // Lowercases whatever title text the layout supplies.
        txtTitle.setText(txtTitle.getText().toString().toLowerCase());

        rootView.findViewById(R.id.whiteColor).setOnClickListener(this);
        rootView.findViewById(R.id.onOff).setOnClickListener(this);
        rootView.findViewById(R.id.automat).setOnClickListener(this);

        brightnessValue = (TextView)rootView.findViewById(R.id.brightnessValue);

        TextView title = (TextView)rootView.findViewById(R.id.deviceName);
        title.setText(device.label);

        onOffText = (TextView)rootView.findViewById(R.id.txtOnOff);

        // Dotted track for the brightness arc: 3 px dashes with 25 px gaps in the white layout and
        // 30 px gaps otherwise.
        arcPaint = new Paint();
        arcPaint.setColor(whiteEnabled ? z().getColor(R.color.w_grey) : z().getColor(android.R.color.white));
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3);
        arcPaint.setPathEffect(new DashPathEffect(new float[]{3, whiteEnabled ? 25 : 30}, 0));

        progressPaint = new Paint();
        progressPaint.setColor(whiteEnabled ? z().getColor(R.color.w_grey) : z().getColor(android.R.color.white));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3);

        brightnessSeekBar = (CircularSeekBar)rootView.findViewById(R.id.brightness);
        // Both bars get the same start, sweep and rotation so they line up. This bar runs 0 to
        // 100, the same percent range that brightness holds.
        brightnessSeekBar.setStartAngle(50);
        brightnessSeekBar.setSweepAngle(260);
        brightnessSeekBar.setArcRotation(90);
        brightnessSeekBar.setTouchInSide(true);
        brightnessSeekBar.setmArcPaint(arcPaint);
        brightnessSeekBar.setmProgressPaint(progressPaint);
        brightnessSeekBar.setmMax(100);

        // The thumb is taken from the bar, recoloured only when it is a GradientDrawable, and set
        // back on the bar; other drawable types keep their own colour.
        this.brightnessThumb = brightnessSeekBar.getmThumb();

        if(this.brightnessThumb instanceof GradientDrawable) ((GradientDrawable)this.brightnessThumb).setColor(whiteEnabled ? z().getColor(R.color.purple) : 0xffffffff);

        brightnessSeekBar.setmThumb(this.brightnessThumb);
        brightnessSeekBar.setOnTouchListener(new BrightnessTouchListener(this));
        brightnessSeekBar.setOnSeekArcChangeListener(new BrightnessSeekListener(this));

        // arcPaint and progressPaint are reassigned here, so after setupViews the fields hold the
        // white bar's paints.
        arcPaint = new Paint();
        arcPaint.setColor(z().getColor(android.R.color.white));
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(15);
        // The track is painted with a sweep gradient whose centre is given in dp and converted to
        // pixels.
        arcPaint.setShader(new SweepGradient(dpToPx(105), dpToPx(83), new int[]{0xffe67c30, 0xffe67c30, 0xfff5a840, 0xffe0cc47, 0xffecd65c, 0xfff4efc7, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF}, null));

        progressPaint = new Paint();
        // A transparent progress paint leaves only the gradient track visible.
        progressPaint.setColor(z().getColor(android.R.color.transparent));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(15);

        whiteSeekBar = (CircularSeekBar)rootView.findViewById(R.id.white);
        whiteSeekBar.setStartAngle(50);
        whiteSeekBar.setSweepAngle(260);
        whiteSeekBar.setArcRotation(90);
        whiteSeekBar.setTouchInSide(true);
        whiteSeekBar.setmArcPaint(arcPaint);
        whiteSeekBar.setmProgressPaint(progressPaint);
        // A maximum of 235 matches updateFromDevice, which sets progress to 255 - white - 10, so
        // white values from 10 to 245 span the whole bar.
        whiteSeekBar.setmMax(235);
        whiteSeekBar.setRoundedEdges(true);

        this.whiteThumb = whiteSeekBar.getmThumb();

        if(this.whiteThumb instanceof GradientDrawable) ((GradientDrawable)this.whiteThumb).setColor(0xffffffff);

        whiteSeekBar.setmThumb(this.whiteThumb);
        whiteSeekBar.setOnTouchListener(new WhiteTouchListener(this));
        whiteSeekBar.setOnSeekArcChangeListener(new ClimateFanSeekListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controlBoxLeft:
                if(h() != null) {
                    // On tablets the host, cast to ActivityMainTablet, hides its side content;
                    // elsewhere finish() is called on it. Nothing happens when h() returns null.
                    if(Application.isTablet()) ((ActivityMainTablet)h()).hideSideContent();
                    else h().finish();
                }
                break;
            case R.id.onOff:
                Device.executeAction(device);
                break;
            case R.id.whiteColor:
                // Cloud devices get only the brightness channel set to 255. Other devices get
                // brightness 255 and white balance 10, which puts the white bar at its maximum:
                // 255 - 10 - 10 = 235.
                if(device.cloud) {
                    Device.sendCloudCommand(device, new DeviceChannel[]{
                            device.findActionByKey(DeviceChannel.ChannelAction.brightness)},
                            new Object[]{255}, new WhiteBalanceSuccessListener(this), null);
                } else {
                    CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{
                            device.findActionByKey(DeviceChannel.ChannelAction.brightness),
                            device.findActionByKey(DeviceChannel.ChannelAction.whiteBalance)},
                            255, 10);
                }
                break;
            case R.id.automat:
                // Both branches send the negation of the current automat flag and leave
                // this.automat as it is; the field changes only when updateFromDevice applies new
                // state. Cloud devices need the plan flag, and other devices must be in the
                // devices snapshot; otherwise a toast asks for the device to be added to a
                // schedule.
                if (device.cloud) {
                    if(plan) {
                        DeviceChannel automat = device.findActionByKey(DeviceChannel.ChannelAction.automat);
                        // No command is sent when the device has no automat channel.
                        if(automat != null) Device.sendCloudCommand(device, new DeviceChannel[]{
                                        automat},
                                new Object[]{!this.automat}, null, null);

                    } else {
                        Toast.makeText(h(), a(R.string.need_to_add_dev_to_sched), Toast.LENGTH_LONG).show();
                    }
                } else {
                    if(devices.contains(device)) {
                        DeviceChannel automat = device.findActionByKey(DeviceChannel.ChannelAction.automat);
                        CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{
                                                automat},
                                        !this.automat);
                    } else {
                            Toast.makeText(h(), a(R.string.need_to_add_dev_to_sched), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    public final void updateFromDevice() {
        // Nothing is updated while stateArray is null.
        if(device.stateArray != null) {
            for(DeviceParameter parameter : device.stateArray) {
                switch (parameter.type) {
                    case whiteBalance:
                        // The literal text "null", in any letter case, falls back to 10; any other
                        // text must parse as an integer.
                        if(!parameter.value.equalsIgnoreCase("null")) white = Integer.parseInt(parameter.value);
                        else white = 10;
                        break;
                    case brightness:
                        DeviceChannel brightness = device.findActionByKey(DeviceChannel.ChannelAction.brightness);
                        // Divides the raw value by the channel span and scales it to a percent.
                        // With minInt 0 and maxInt 255, a raw 128 gives 128 / 255 * 100 = 50.2,
                        // which rounds to 50.
                        double multiplier = brightness.maxInt - brightness.minInt;
                        double value = (double)parameter.intValue / multiplier;
                        DeviceWhiteFragment.this.brightness = (int)Math.round(value * 100);
                        break;
                    case automat:
                        this.automat = parameter.flag;
                        break;
                    case plan:
                        this.plan = parameter.flag;
                        break;
                }
            }
            // The bars and label are set only after the whole array has been read, so the order of
            // parameters in stateArray does not matter.
            this.brightnessSeekBar.setProgress(this.brightness);
            this.brightnessValue.setText(String.valueOf(this.brightness));
            // A white value of 10 puts the bar at 235, its maximum, and 245 puts it at 0.
            this.whiteSeekBar.setProgress(255 - this.white - 10);

            updateColors();
        }
    }

    // Blocks the seek bars and re-enables them after 1.5 s
    public final void ignoringUpdatesTemporarily() {
        ignoreUpdates = true;
        // The no-argument Handler is bound to the calling thread's looper, so ResetTouchTask runs
        // on that thread 1500 ms later.
        new Handler().postDelayed(new ResetTouchTask(this), 1500);
    }

    public final void resumeUpdates() {
        // Clears the flag before the two calls, so both pass true as the first argument.
        ignoreUpdates = false;
        brightnessSeekBar.setTouchEnabled(!ignoreUpdates, false);
        whiteSeekBar.setTouchEnabled(!ignoreUpdates, false);
    }

    public final void updateColors() {
        // Returns early when E() yields null, leaving the label and buttons unchanged.
        if(E() == null) return;

        // A brightness of 0 or less shows the on string; any higher value shows the off string.
        if(brightness <= 0) onOffText.setText(a(R.string.on));
        else onOffText.setText(a(R.string.off));

        RelativeLayout automatButton = (RelativeLayout)E().findViewById(R.id.automat);
        // Solid variants are used when automat is on and the plain ones otherwise; purple in the
        // white layout and blue in the other.
        automatButton.setBackgroundResource(automat
                ? whiteEnabled ? R.drawable.purple_solid_button : R.drawable.blue_solid_button
                : whiteEnabled ? R.drawable.purple_button : R.drawable.blue_button);

        TextView automatText = (TextView)E().findViewById(R.id.automatTxt);
        ColorStateList textColor;
        // With automat on the text is always white_color; otherwise the white layout switches to
        // white_grey_to_white_click.
        if(automat) textColor = z().getColorStateList(R.color.white_color);
        else textColor = z().getColorStateList(whiteEnabled ? R.color.white_grey_to_white_click : R.color.white_color);
        automatText.setTextColor(textColor);
    }

    // Thumb color for the given value, one color per band of 8 steps
    public int colorForBrightness(int brightness) {
        int[] colorValues = new int[] {
                0xffe98534,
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
                0xFFFFFFFF,
                0xFFFFFFFF
        };

        int color = 0;

        // Index 0 takes any value below 9, negatives included. Each middle index i takes i*8 to
        // (i+1)*8 inclusive, and a shared boundary goes to the lower index: 16 picks index 1 and
        // 50 picks index 6. Anything above 232 falls through to the last entry, so the initial 0
        // is never returned.
        for(int i = 0; i < colorValues.length; i++) {
            if(i == 0) {
                if(brightness >= 9) continue;
            } else if(i < colorValues.length - 1) {
                if(brightness < i * 8 || brightness > (i + 1) * 8) continue;
            }

            color = colorValues[i];
            break;
        }

        return color;
    }
}
