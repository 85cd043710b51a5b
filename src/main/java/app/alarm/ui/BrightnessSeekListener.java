/*
 * Handles drags on the brightness seek bar of a DeviceWhiteFragment. While the user drags, it
 * snaps the bar to the channel's step size and shows the raw percentage. On release it turns the
 * bar position into a stepped channel value and locks both seek bars. It then sends the value
 * through the cloud for cloud devices, or through CloudRequestManager together with the inverted
 * white balance otherwise.
 */
package app.alarm.ui;

import cz.dratemex.ihcmarf.view.CircularSeekBar;

import app.device.Device;
import app.device.DeviceChannel;
import app.network.CloudRequestManager;

public class BrightnessSeekListener implements CircularSeekBar.CircularSeekBarListener {
  public final DeviceWhiteFragment fragment;
  public BrightnessSeekListener(final DeviceWhiteFragment fragment) {
    this.fragment = fragment;
  }
  @Override
  public void onProgressChanged(final CircularSeekBar seekBar, final int progress,
      final boolean fromUser) {
    // Maps the 0–100 percent onto the channel span, drops the part below a whole step and maps
    // back. For example, min 0, max 255, step 5 and progress 50 give round(127.5) = 128;
    // subtracting 128 % 5 = 3 leaves 125, and 125 / 255 * 100 truncates to 49.
    DeviceChannel chan = DeviceWhiteFragment.getDevice(fragment).findActionByKey(DeviceChannel.ChannelAction.brightness);
    double step = chan.stepInt;
    double maxValue = Math.round((double) (chan.maxInt - chan.minInt)
        * ((double) progress / 100D));
    double remainder = maxValue % step;
    int converted = (int) ((double) (int) (maxValue - remainder)
        / (double) (chan.maxInt - chan.minInt) * 100D);
    DeviceWhiteFragment.getBrightnessSeekBar(fragment).setmProgress(converted);
    // The label shows the unsnapped progress, so in that example it reads 50 while the bar sits at
    // 49.
    DeviceWhiteFragment.getBrightnessValue(fragment).setText(String.valueOf(progress));
  }
  @Override
  public void onStopTrackingTouch(final CircularSeekBar seekBar) {
    DeviceChannel chan = DeviceWhiteFragment.getDevice(fragment).findActionByKey(DeviceChannel.ChannelAction.brightness);
    double step = chan.stepInt;
    double maxValue = Math.round((double) (chan.maxInt - chan.minInt)
        * ((double) DeviceWhiteFragment.getBrightnessSeekBar(fragment).getmProgress() / 100D));
    double remainder = maxValue % step;
    DeviceWhiteFragment.setBrightness(fragment, (int) (maxValue - remainder));
    if (DeviceWhiteFragment.getBrightness(fragment) > 255) DeviceWhiteFragment.setBrightness(fragment, 255);

    // Setting the flag first makes both setTouchEnabled calls receive false, which disables touch
    // on the two bars until something clears the flag.
    DeviceWhiteFragment.setIgnoreUpdates(fragment, true);
    DeviceWhiteFragment.getWhiteSeekBar(fragment).setTouchEnabled((!DeviceWhiteFragment.isIgnoreUpdates(fragment)), false);
    DeviceWhiteFragment.getBrightnessSeekBar(fragment).setTouchEnabled((!DeviceWhiteFragment.isIgnoreUpdates(fragment)), false);
    if (DeviceWhiteFragment.getDevice(fragment).cloud) {
      Device.sendCloudCommand(DeviceWhiteFragment.getDevice(fragment), new DeviceChannel[] {
        DeviceWhiteFragment.getDevice(fragment).findActionByKey(DeviceChannel.ChannelAction.brightness)
      }, new Object[] { DeviceWhiteFragment.getBrightness(fragment) },
          new ControllerCallback(this), new ErrorToastListener(this));
    } else {
      CloudRequestManager.INSTANCE.sendDeviceAction(DeviceWhiteFragment.getDevice(fragment).deviceNumber,
          new DeviceChannel[] {
            DeviceWhiteFragment.getDevice(fragment).findActionByKey(DeviceChannel.ChannelAction.brightness),
            DeviceWhiteFragment.getDevice(fragment).findActionByKey(DeviceChannel.ChannelAction.whiteBalance)
          },
          new ResponseSuccessListener(this), new ErrorToastListener2(this),
          new Object[] { DeviceWhiteFragment.getBrightness(fragment), 255 - DeviceWhiteFragment.getWhite(fragment) });
    }
  }
  @Override
  public void onStartTrackingTouch(final CircularSeekBar seekBar) {}
}
