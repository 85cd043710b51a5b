/*
 * Handles drags on the brightness seek bar of a ColorPickerFragment. While the user drags, it
 * recolors the thumb for the current theme, snaps the bar to the brightness channel's step and
 * shows the raw percentage. On release it stores the stepped brightness, capped at 255, and locks
 * the RGB and brightness bars. It sends the brightness alone for cloud devices, or together with
 * the current red, green and blue values otherwise.
 */
package app.alarm.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import app.device.Device;
import app.device.DeviceChannel;
import app.network.CloudRequestManager;

public class ColorSeekListener implements CircularSeekBar.CircularSeekBarListener {
  public final ColorPickerFragment light;
  public ColorSeekListener(final ColorPickerFragment fragment) {
    this.light = fragment;
  }
  @Override
  public void onProgressChanged(final CircularSeekBar seekBar, final int progress,
      final boolean fromUser) {
    ColorPickerFragment.setBrightnessThumb(light, ColorPickerFragment.getBrightnessSeekBar(light).getmThumb());
    // Only a GradientDrawable thumb is recolored: the purple color resource under the white theme,
    // plain white otherwise.
    if (ColorPickerFragment.getBrightnessThumb(light) instanceof GradientDrawable)
        ((GradientDrawable) ColorPickerFragment.getBrightnessThumb(light)).setColor(
            ColorPickerFragment.isWhiteTheme(light) ? light.z().getColor(R.color.purple) : Color.WHITE);
    ColorPickerFragment.getBrightnessSeekBar(light).setmThumb(ColorPickerFragment.getBrightnessThumb(light));
    DeviceChannel chan =
        ColorPickerFragment.getDevice(light).findActionByKey(DeviceChannel.ChannelAction.brightness);
    double step = chan.stepInt;
    // Snaps progress to the channel step. For example, min 0, max 100, step 10 and progress 37
    // give round(37) = 37, remainder 7 and value 30, which converts back to 30 percent; the label
    // below still shows 37.
    double maxValue = Math.round((double) (chan.maxInt - chan.minInt)
        * ((double) progress / 100D));
    // A stepInt of 0 makes the double remainder NaN, and the int casts then turn the result into
    // 0.
    double remainder = maxValue % step;
    int converted = (int) ((double) (int) (maxValue - remainder)
        / (double) (chan.maxInt - chan.minInt) * 100D);
    ColorPickerFragment.getBrightnessSeekBar(light).setmProgress(converted);
    ColorPickerFragment.getBrightnessValueText(light).setText(String.valueOf(progress));
  }
  @Override
  public void onStopTrackingTouch(final CircularSeekBar seekBar) {
    DeviceChannel chan =
        ColorPickerFragment.getDevice(light).findActionByKey(DeviceChannel.ChannelAction.brightness);
    double step = chan.stepInt;
    double maxValue = Math.round((double) (chan.maxInt - chan.minInt)
        * ((double) ColorPickerFragment.getBrightnessSeekBar(light).getmProgress() / 100D));
    double remainder = maxValue % step;
    ColorPickerFragment.setBrightnessPercent(light, (int) (maxValue - remainder));
    // The cap applies after snapping, so even a channel span above 255 never sends more than 255.
    if (ColorPickerFragment.getBrightnessPercent(light) > 255) ColorPickerFragment.setBrightnessPercent(light, 255);

    // Setting the flag first makes both setTouchEnabled calls pass false, disabling touch on the
    // RGB and brightness bars.
    ColorPickerFragment.setUpdating(light, true);
    ColorPickerFragment.getRgbSeekBar(light).setTouchEnabled((!ColorPickerFragment.isUpdating(light)), false);
    ColorPickerFragment.getBrightnessSeekBar(light).setTouchEnabled((!ColorPickerFragment.isUpdating(light)), false);
    if (ColorPickerFragment.getDevice(light).cloud) {
      Device.sendCloudCommand(ColorPickerFragment.getDevice(light), new DeviceChannel[] {
        chan
      }, new Object[] { ColorPickerFragment.getBrightnessPercent(light) }, new BrightnessSuccessListener(this),
          new BrightnessErrorListener(this));
    } else {
      // The local path resends the whole color: red, green and blue from the fragment plus the new
      // brightness, with the value order matching the channel order.
      CloudRequestManager.INSTANCE.sendDeviceAction(ColorPickerFragment.getDevice(light).deviceNumber,
          new DeviceChannel[] {
            ColorPickerFragment.getDevice(light).findActionByKey(DeviceChannel.ChannelAction.red),
            ColorPickerFragment.getDevice(light).findActionByKey(DeviceChannel.ChannelAction.green),
            ColorPickerFragment.getDevice(light).findActionByKey(DeviceChannel.ChannelAction.blue),
            ColorPickerFragment.getDevice(light).findActionByKey(DeviceChannel.ChannelAction.brightness)
          },
          new ColorSuccessListener(this), new ColorErrorListener(this),
          new Object[] { ColorPickerFragment.getRed(light), ColorPickerFragment.getGreen(light),
              ColorPickerFragment.getBlue(light), ColorPickerFragment.getBrightnessPercent(light) });
    }
  }
  @Override
  public void onStartTrackingTouch(final CircularSeekBar seekBar) {}
}
