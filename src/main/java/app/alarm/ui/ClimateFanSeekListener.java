/*
 * Handles drags on the white seek bar of a DeviceWhiteFragment. While the user drags, it stores
 * the white value as progress plus 10 and recolors the bar's thumb to match. On release it
 * recomputes the white value and a stepped brightness from the brightness bar, then locks both
 * bars. For cloud devices it sends only the white balance; otherwise it sends brightness plus
 * white balance.
 */
package app.alarm.ui;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

import app.device.Device;
import app.device.DeviceChannel;
import app.network.CloudRequestManager;

public class ClimateFanSeekListener implements CircularSeekBar.CircularSeekBarListener {
  public final DeviceWhiteFragment climate;
  public ClimateFanSeekListener(final DeviceWhiteFragment fragment) {
    this.climate = fragment;
  }
  @Override
  public void onProgressChanged(final CircularSeekBar seekBar, final int progress,
      final boolean fromUser) {
    int color = climate.colorForBrightness(progress);
    // The white value is offset by 10, so progress 0 stores 10 and progress 40 stores 50.
    DeviceWhiteFragment.setWhite(climate, progress + 10);
    DeviceWhiteFragment.setWhiteThumb(climate, DeviceWhiteFragment.getWhiteSeekBar(climate).getmThumb());
    // Only ShapeDrawable and GradientDrawable thumbs are recolored; any other drawable is set back
    // unchanged.
    if (DeviceWhiteFragment.getWhiteThumb(climate) instanceof ShapeDrawable)
      ((ShapeDrawable) DeviceWhiteFragment.getWhiteThumb(climate)).getPaint().setColor(color);
    else if (DeviceWhiteFragment.getWhiteThumb(climate) instanceof GradientDrawable)
      ((GradientDrawable) DeviceWhiteFragment.getWhiteThumb(climate)).setColor(color);
    DeviceWhiteFragment.getWhiteSeekBar(climate).setmThumb(DeviceWhiteFragment.getWhiteThumb(climate));
  }
  @Override
  public void onStopTrackingTouch(final CircularSeekBar seekBar) {
    DeviceWhiteFragment.setWhite(climate, DeviceWhiteFragment.getWhiteSeekBar(climate).getmProgress() + 10);
    DeviceChannel chan =
        DeviceWhiteFragment.getDevice(climate).findActionByKey(DeviceChannel.ChannelAction.brightness);
    double step = chan.stepInt;
    // Uses the same step snapping as BrightnessSeekListener: span 255, step 5 and a bar at 50 give
    // 128 - 3 = 125. Unlike that listener, no 255 cap follows.
    double maxValue = Math.round((double) (chan.maxInt - chan.minInt)
        * ((double) DeviceWhiteFragment.getBrightnessSeekBar(climate).getmProgress() / 100D));
    double remainder = maxValue % step;
    DeviceWhiteFragment.setBrightness(climate, (int) (maxValue - remainder));
    // Setting the flag first makes both setTouchEnabled calls pass false, disabling touch on both
    // bars.
    DeviceWhiteFragment.setIgnoreUpdates(climate, true);
    DeviceWhiteFragment.getWhiteSeekBar(climate).setTouchEnabled((!DeviceWhiteFragment.isIgnoreUpdates(climate)), false);
    DeviceWhiteFragment.getBrightnessSeekBar(climate).setTouchEnabled((!DeviceWhiteFragment.isIgnoreUpdates(climate)), false);
    // White is sent inverted as 255 minus the stored value, so progress 40 (white 50) goes out as
    // 205.
    if (DeviceWhiteFragment.getDevice(climate).cloud) {
      Device.sendCloudCommand(DeviceWhiteFragment.getDevice(climate), new DeviceChannel[] {
        DeviceWhiteFragment.getDevice(climate).findActionByKey(DeviceChannel.ChannelAction.whiteBalance)
      }, new Object[] { 255 - DeviceWhiteFragment.getWhite(climate) }, new ClimateModeSuccessListener(this),
          new ClimateModeErrorListener(this));
    } else {
      CloudRequestManager.INSTANCE.sendDeviceAction(DeviceWhiteFragment.getDevice(climate).deviceNumber,
          new DeviceChannel[] {
            DeviceWhiteFragment.getDevice(climate).findActionByKey(DeviceChannel.ChannelAction.brightness),
            DeviceWhiteFragment.getDevice(climate).findActionByKey(
                DeviceChannel.ChannelAction.whiteBalance)
          },
          new ClimateSettingSuccessListener(this), new ClimateSettingErrorListener(this),
          new Object[] { DeviceWhiteFragment.getBrightness(climate), 255 - DeviceWhiteFragment.getWhite(climate) });
    }
  }
  @Override
  public void onStartTrackingTouch(final CircularSeekBar seekBar) {}
}
