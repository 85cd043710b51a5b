/*
 * Listens to the fragment's circular brightness seek bar. While the bar moves, it mirrors progress
 * onto the bar and a label and recolours the thumb. When the user lets go, it turns progress into
 * brightness, locks the bar and sends the value to the device. Progress counts tenths, so
 * brightness is progress times 10. Results come back through the Progress* listeners, which reach
 * the fragment through this handler's dialog field.
 */
package app.alarm.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import app.device.Device;
import app.device.DeviceChannel;
import app.network.CloudRequestManager;

public class SeekBarChangeHandler implements CircularSeekBar.CircularSeekBarListener {
    public final LightPickerFragment dialog;

    public SeekBarChangeHandler(LightPickerFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
        // Mirror the new progress onto the seek bar and its value label, then recolor the thumb
        LightPickerFragment.getBrightnessSeekBar(dialog).setmProgress(progress);
        // The label shows brightness rather than raw progress: progress 7 displays "70".
        LightPickerFragment.getBrightnessValueText(dialog).setText(String.valueOf(progress * 10));
        LightPickerFragment.setThumbDrawable(dialog, LightPickerFragment.getBrightnessSeekBar(dialog).getmThumb());
        // Only a GradientDrawable thumb is recoloured: purple in white mode and white otherwise.
        // Other drawable types keep their colour.
        if (LightPickerFragment.getThumbDrawable(dialog) instanceof GradientDrawable) {
            ((GradientDrawable) LightPickerFragment.getThumbDrawable(dialog)).setColor(LightPickerFragment.isWhiteMode(dialog) ? dialog.getResources().getColor(R.color.purple) : Color.WHITE);
        }
        // The recoloured drawable is set back on the bar so it is the thumb the bar uses.
        LightPickerFragment.getBrightnessSeekBar(dialog).setmThumb(LightPickerFragment.getThumbDrawable(dialog));
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
        // Brightness is taken from the bar's stored progress, capped at 100: progress 12 gives
        // 120, which becomes 100.
        LightPickerFragment.setBrightness(dialog, LightPickerFragment.getBrightnessSeekBar(dialog).getmProgress() * 10);
        if (LightPickerFragment.getBrightness(dialog) > 100) {
            LightPickerFragment.setBrightness(dialog, 100);
        }
        // Setting the lock first makes setTouchEnabled receive false, so the bar ignores touch
        // while the request is pending.
        LightPickerFragment.setSeekBarLocked(dialog, true);
        LightPickerFragment.getBrightnessSeekBar(dialog).setTouchEnabled(!LightPickerFragment.isSeekBarLocked(dialog), false);
        // Cloud devices go through Device.sendCloudCommand; others go through CloudRequestManager
        // by device number, with the value array passed last.
        if (LightPickerFragment.getDevice(dialog).cloud) {
            Device.sendCloudCommand(
                    LightPickerFragment.getDevice(dialog),
                    new DeviceChannel[]{LightPickerFragment.getDevice(dialog).findActionByKey(DeviceChannel.ChannelAction.brightness)},
                    new Object[]{LightPickerFragment.getBrightness(dialog)},
                    new ProgressSyncSuccessListener(this),
                    new ProgressSyncErrorListener(this)
            );
        } else {
            CloudRequestManager.INSTANCE.sendDeviceAction(
                    LightPickerFragment.getDevice(dialog).deviceNumber,
                    new DeviceChannel[]{LightPickerFragment.getDevice(dialog).findActionByKey(DeviceChannel.ChannelAction.brightness)},
                    new ProgressDirectSuccessListener(this),
                    new ProgressDirectErrorListener(this),
                    new Object[]{LightPickerFragment.getBrightness(dialog)}
            );
        }
    }
}
