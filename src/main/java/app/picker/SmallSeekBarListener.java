/*
 * Links a small circular seek bar to a device's brightness. While the user drags, paging in the
 * room activity's pager is turned off so the gesture moves the bar instead of the page. On
 * release, paging is restored and the bar's value is sent to the cloud. The request depends on the
 * device's detected cloud type: RGB devices resend their current red, green and blue with the
 * brightness, white devices resend their white balance, and any other type sends brightness alone.
 */
package app.picker;

import android.util.Log;

import app.device.Device;
import app.device.DeviceChannel;
import app.device.DeviceParameter;
import app.network.CloudRequestManager;
import cz.dratemex.ihcmarf.activity.ActivityRoomMain;
import cz.dratemex.ihcmarf.view.CircularSeekBarSmall;

public class SmallSeekBarListener implements CircularSeekBarSmall.CircularSeekBarListener {

    public final CircularSeekBarSmall seekBar;
    public final Device device;
    public final RoomDetailAdapter owner;

    public SmallSeekBarListener(RoomDetailAdapter owner, CircularSeekBarSmall parent, Device device){
        this.owner = owner;
        this.seekBar = parent;
        this.device = device;
    }

    @Override
    public void onProgressChanged(CircularSeekBarSmall circularSeekBar, int progress, boolean fromUser) {

        // Mirrors each change into mProgress, which onStopTrackingTouch reads as the value to
        // send.
        seekBar.setmProgress(progress);
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBarSmall circularSeekBar){
        Log.d("TRACK", "STOP");

        ((ActivityRoomMain) owner.context).pager.setPagingEnabled(true);

        if(Device.detectCloudType(device).equals(Device.DeviceType.rgb)){
            DeviceChannel action = device.findActionByKey(DeviceChannel.ChannelAction.brightness);

            Math.round((action.maxInt - action.minInt)*(seekBar.getmProgress() / 100.0));

            int brightnessInPerc = seekBar.getmProgress();
            // The bar's percentage is sent as is, so a bar left at 40 sends 40.
            int value = brightnessInPerc;
            seekBar.setProgress(value);

            // Colours come from the device's current state, so only brightness changes while the
            // other channels are resent unchanged.
            int redValue = device.findStateByKey(DeviceParameter.ParamType.red).intValue;
            int greenValue = device.findStateByKey(DeviceParameter.ParamType.green).intValue;
            int blueValue = device.findStateByKey(DeviceParameter.ParamType.blue).intValue;

            // Channel order red, green, blue, brightness must match the order of the values that
            // follow.
            CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.red), device.findActionByKey(DeviceChannel.ChannelAction.green), device.findActionByKey(DeviceChannel.ChannelAction.blue), device.findActionByKey(DeviceChannel.ChannelAction.brightness)}, redValue, greenValue, blueValue, value);


        }else if(Device.detectCloudType(device).equals(Device.DeviceType.white)) {
            DeviceChannel action = device.findActionByKey(DeviceChannel.ChannelAction.brightness);

            Math.round((action.maxInt - action.minInt)*(seekBar.getmProgress() / 100.0));

            int brightnessInPerc = seekBar.getmProgress();
            int value = brightnessInPerc;
            seekBar.setProgress(value);

            // White balance is stored as text and parsed here, so a non-numeric value throws
            // NumberFormatException before anything is sent.
            int whiteBalance = Integer.parseInt(device.findStateByKey(DeviceParameter.ParamType.whiteBalance).value);

            // Brightness comes first, then white balance, matching the two values passed.
            CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.brightness), device.findActionByKey(DeviceChannel.ChannelAction.whiteBalance)}, value, whiteBalance);
        }else {
            int value = seekBar.getmProgress();
            CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, new DeviceChannel[]{device.findActionByKey(DeviceChannel.ChannelAction.brightness)}, value);
        }
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBarSmall circularSeekBar){
        Log.d("TRACK", "START");

        ((ActivityRoomMain) owner.context).pager.setPagingEnabled(false);

    }
}
