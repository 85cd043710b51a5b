/*
 * Reacts to the hue seek bar of a ColorPickerFragment. While the thumb moves, it turns the
 * progress into a colour and paints the thumb with it. When the touch ends, it splits that colour
 * into red, green and blue, locks both seek bars and sends the colour to the device. Cloud devices
 * get the three colour channels through Device.sendCloudCommand. Other devices get the colour plus
 * a scaled brightness through CloudRequestManager.sendDeviceAction, whose outcome goes to
 * ResponseListener or ErrorListener.
 */
package app.alarm.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;

import app.device.Device;
import app.device.DeviceChannel;
import app.network.CloudRequestManager;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

public class SeekListener implements CircularSeekBar.CircularSeekBarListener {
    public final ColorPickerFragment owner;

    public SeekListener(ColorPickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekArc, int progress, boolean fromUser) {
        // The colour is stored first, so both the thumb and the later onStopTrackingTouch use the
        // same value.
        ColorPickerFragment.setCurrentColor(owner, owner.hueToColor(progress));

        ColorPickerFragment.setRgbThumb(owner, ColorPickerFragment.getRgbSeekBar(owner).getmThumb());

        // Only ShapeDrawable and GradientDrawable thumbs are recoloured; the thumb is then set
        // back on the bar.
        if(ColorPickerFragment.getRgbThumb(owner) instanceof ShapeDrawable) ((ShapeDrawable) ColorPickerFragment.getRgbThumb(owner)).getPaint().setColor(ColorPickerFragment.getCurrentColor(owner));
        else if(ColorPickerFragment.getRgbThumb(owner) instanceof GradientDrawable) ((GradientDrawable) ColorPickerFragment.getRgbThumb(owner)).setColor(ColorPickerFragment.getCurrentColor(owner));

        ColorPickerFragment.getRgbSeekBar(owner).setmThumb(ColorPickerFragment.getRgbThumb(owner));
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekArc) {

    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekArc) {
        ColorPickerFragment.setRed(owner, Color.red(ColorPickerFragment.getCurrentColor(owner)));
        ColorPickerFragment.setBlue(owner, Color.blue(ColorPickerFragment.getCurrentColor(owner)));
        ColorPickerFragment.setGreen(owner, Color.green(ColorPickerFragment.getCurrentColor(owner)));

        DeviceChannel brightness = ColorPickerFragment.getDevice(owner).findActionByKey(DeviceChannel.ChannelAction.brightness);

        // Turns the brightness percent into a raw channel value rounded down to a multiple of
        // stepInt. With a span of 255, 50 percent and a step of 5, this gives 127.5, which rounds
        // to 128; subtracting 128 % 5 = 3 leaves 125. Only the non-cloud branch sends this value.
        double multiplier = brightness.maxInt - brightness.minInt;
        double calcBrightness = ColorPickerFragment.getBrightnessPercent(owner) / 100.0;
        double brightnessValue = Math.round(multiplier * calcBrightness);
        brightnessValue -= brightnessValue % brightness.stepInt;

        // Touch stays off on both bars until the updating flag is cleared again, as
        // EnableControlsTask does, so no second drag starts while a command is pending.
        ColorPickerFragment.setUpdating(owner, true);
        ColorPickerFragment.getRgbSeekBar(owner).setTouchEnabled(!ColorPickerFragment.isUpdating(owner), false);
        ColorPickerFragment.getBrightnessSeekBar(owner).setTouchEnabled(!ColorPickerFragment.isUpdating(owner), false);

        if(ColorPickerFragment.getDevice(owner).cloud) {
            Device.sendCloudCommand(ColorPickerFragment.getDevice(owner), new DeviceChannel[]{
                            ColorPickerFragment.getDevice(owner).findActionByKey(DeviceChannel.ChannelAction.red),
                            ColorPickerFragment.getDevice(owner).findActionByKey(DeviceChannel.ChannelAction.green),
                            ColorPickerFragment.getDevice(owner).findActionByKey(DeviceChannel.ChannelAction.blue)},
                    new Object[]{ColorPickerFragment.getRed(owner), ColorPickerFragment.getGreen(owner), ColorPickerFragment.getBlue(owner)},
                    new SettingSuccessListener(this), new SettingErrorListener(this));
        } else {
            CloudRequestManager.INSTANCE.sendDeviceAction(ColorPickerFragment.getDevice(owner).deviceNumber, new DeviceChannel[]{
                    ColorPickerFragment.getDevice(owner).findActionByKey(DeviceChannel.ChannelAction.red),
                    ColorPickerFragment.getDevice(owner).findActionByKey(DeviceChannel.ChannelAction.green),
                    ColorPickerFragment.getDevice(owner).findActionByKey(DeviceChannel.ChannelAction.blue),
                    ColorPickerFragment.getDevice(owner).findActionByKey(DeviceChannel.ChannelAction.brightness)}, new ResponseListener(this), new ErrorListener(this), ColorPickerFragment.getRed(owner), ColorPickerFragment.getGreen(owner), ColorPickerFragment.getBlue(owner), (int)brightnessValue);
        }
    }
}
