/*
 * Turns user movement of the temperature dial into a set-point. While the user drags, it shows the
 * chosen value. On release, it locks the dial through the dialog's pending flag and sends the
 * value, either as a cloud command or as a direct device action. The listeners it creates reach
 * the dialog through its public fragment field.
 */
package d.a.b.m.heatvalve;

import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.CircularSeekBar;

import app.device.Device;
import app.device.DeviceChannel;
import app.network.CloudRequestManager;

public class HeatSeekArcListener implements CircularSeekBar.CircularSeekBarListener {

    public final HeatValveDialog fragment;

    public HeatSeekArcListener(HeatValveDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
        try {
            // Any exception, such as a missing channel, is printed and the shown value stays as it
            // was.
            DeviceChannel action = HeatValveDialog.getDevice(fragment).findActionByKey(DeviceChannel.ChannelAction.requestedTemperatue);
            int range = (int)(action.maxValue - action.minValue);
            int increment = (int)Math.round(range / 100.0 * progress);
            double temp = (action.stepValue * progress);
            // Cloud devices use half-degree steps, so progress 43 shows as "21,5". Otherwise the
            // value is progress times the channel's stepValue.
            if (HeatValveDialog.getDevice(fragment).cloud) temp = progress/2.0;
            HeatValveDialog.getTempSeekBar(fragment).setmProgress(progress);
            TextView value = (TextView) fragment.E().findViewById(R.id.tempValue);
            value.setText(String.valueOf(temp).replace(".", ","));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
        DeviceChannel action = HeatValveDialog.getDevice(fragment).findActionByKey(DeviceChannel.ChannelAction.requestedTemperatue);
        int range = (int)(action.maxValue - action.minValue);
        int increment = (int)Math.round(range * (seekBar.getmProgress() / 100.0));
        double temp = (seekBar.getmProgress() * action.stepValue);
        // Cloud devices send progress times stepInt, cast to int below. Direct devices send the
        // double from the line above.
        if (HeatValveDialog.getDevice(fragment).cloud)
            temp = (seekBar.getmProgress() * action.stepInt);
        HeatValveDialog.setPending(fragment, true);
        // pending was just set to true, so this disables the dial until a listener or
        // PendingResetTask enables it again.
        HeatValveDialog.getTempSeekBar(fragment).setSeekEnabled(!HeatValveDialog.isPending(fragment), false);
        if (HeatValveDialog.getDevice(fragment).cloud) {
            // The channel object is renamed in place before it is sent as a cloud command.
            action.name = "temperature";
            Device.sendCloudCommand(HeatValveDialog.getDevice(fragment), new DeviceChannel[]{action}, new Object[] { (int) temp}, new DeviceRequestSuccessListener(this), new DeviceRequestErrorListener(this));
        } else {
            CloudRequestManager.INSTANCE.sendDeviceAction(HeatValveDialog.getDevice(fragment).deviceNumber, new DeviceChannel[]{action}, new DirectSetSuccessListener(this), new DirectSetErrorListener(this), new Object[]{temp});
        }
    }

}
