/*
 * Runs one automatic brightness step for a LightPickerFragment. It rebuilds brightness from the
 * seek bar and moves it 10 up or down. If the result stays within 0 to 100, it locks the bar,
 * sends the value to the device and schedules the fragment's hide runnable. Throttled* listeners
 * hold this runnable so they can reach the dialog again.
 */
package app.alarm.ui;

import app.device.Device;
import app.device.DeviceChannel;
import app.network.CloudRequestManager;

public class AutoStepRunnable implements Runnable {
    public final LightPickerFragment dialog;
    /**
     * Direction of the step: true adds 10 and false subtracts 10.
     */
    public final boolean increase;

    public AutoStepRunnable(LightPickerFragment dialog, boolean increase) {
        this.dialog = dialog;
        this.increase = increase;
    }

    @Override
    public void run() {
        // Step the brightness by 10 in the chosen direction and send it while it stays in range
        LightPickerFragment.setBrightness(dialog, LightPickerFragment.getBrightnessSeekBar(dialog).getmProgress() * 10);
        if (increase) {
            LightPickerFragment.setBrightness(dialog, LightPickerFragment.getBrightness(dialog) + 10);
        } else {
            LightPickerFragment.setBrightness(dialog, LightPickerFragment.getBrightness(dialog) - 10);
        }
        // Out-of-range steps are dropped without effect: progress 10 stepping up gives 110, and
        // progress 0 stepping down gives -10, so nothing is locked, sent or scheduled.
        if ((increase && LightPickerFragment.getBrightness(dialog) <= 100) || (!increase && LightPickerFragment.getBrightness(dialog) >= 0)) {
            if (LightPickerFragment.getBrightness(dialog) > 100) {
                LightPickerFragment.setBrightness(dialog, 100);
            }
            if (LightPickerFragment.getBrightness(dialog) < 0) {
                LightPickerFragment.setBrightness(dialog, 0);
            }
            // The flag is set before touch is toggled because setTouchEnabled reads it back, which
            // leaves the bar untouchable while the command is pending.
            LightPickerFragment.setSeekBarLocked(dialog, true);
            LightPickerFragment.getBrightnessSeekBar(dialog).setTouchEnabled(!LightPickerFragment.isSeekBarLocked(dialog), false);
            // Cloud devices go through Device.sendCloudCommand; others go through
            // CloudRequestManager by device number.
            if (LightPickerFragment.getDevice(dialog).cloud) {
                Device.sendCloudCommand(
                        LightPickerFragment.getDevice(dialog),
                        new DeviceChannel[]{LightPickerFragment.getDevice(dialog).findActionByKey(DeviceChannel.ChannelAction.brightness)},
                        new Object[]{LightPickerFragment.getBrightness(dialog)},
                        new ThrottledSyncSuccessListener(this),
                        new ThrottledSyncErrorListener(this)
                );
            } else {
                CloudRequestManager.INSTANCE.sendDeviceAction(
                        LightPickerFragment.getDevice(dialog).deviceNumber,
                        new DeviceChannel[]{LightPickerFragment.getDevice(dialog).findActionByKey(DeviceChannel.ChannelAction.brightness)},
                        new ThrottledDirectSuccessListener(this),
                        new ThrottledDirectErrorListener(this),
                        new Object[]{LightPickerFragment.getBrightness(dialog)}
                );
            }
            // The hide runnable runs 2000 ms later on the fragment's handler and is posted only
            // after a send was issued.
            LightPickerFragment.getHandler(dialog).postDelayed(LightPickerFragment.getHideRunnable(dialog), 2000L);
        }
    }
}
