/*
 * Volley success callback that follows a successful reply with a second cloud command on the
 * fragment's device, setting its whiteBalance channel to a fixed value.
 */
package app.alarm.ui;

import com.android.volley.Response;

import org.json.JSONObject;

import app.device.Device;
import app.device.DeviceChannel;

public class WhiteBalanceSuccessListener implements Response.Listener<JSONObject> {
  public final DeviceWhiteFragment fragment;
  public WhiteBalanceSuccessListener(final DeviceWhiteFragment fragment) {
    this.fragment = fragment;
  }
  /**
   * The response body is never read, so any successful reply triggers the follow-up command.
   */
  @Override
  public void onResponse(final JSONObject response) {
    // sends a white balance of 10 through the cloud, without listeners
    Device.sendCloudCommand(DeviceWhiteFragment.getDevice(fragment), new DeviceChannel[] {
      DeviceWhiteFragment.getDevice(fragment).findActionByKey(DeviceChannel.ChannelAction.whiteBalance)
    }, new Object[] { 10 }, null, null);
  }
}
