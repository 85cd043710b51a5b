/*
 * Runnable that clears the fragment's ignore-updates flag. Because each bar's touch state is set
 * to the negation of that flag, this re-enables touch on both the brightness and white seek bars.
 */
package app.alarm.ui;

public class ResetTouchTask implements Runnable {
  public final DeviceWhiteFragment fragment;
  public ResetTouchTask(final DeviceWhiteFragment fragment) {
    this.fragment = fragment;
  }
  @Override
  public void run() {
    DeviceWhiteFragment.setIgnoreUpdates(fragment, false);
    DeviceWhiteFragment.getBrightnessSeekBar(fragment).setTouchEnabled((!DeviceWhiteFragment.isIgnoreUpdates(fragment)), false);
    DeviceWhiteFragment.getWhiteSeekBar(fragment).setTouchEnabled((!DeviceWhiteFragment.isIgnoreUpdates(fragment)), false);
  }
}
