package app.alarm.ui;

import com.android.volley.Response;

import org.json.JSONObject;

import app.device.Device;
import app.device.DeviceChannel;

/**
 * Listens for a response and then sends the delayed_on action
 * to the device of the given fragment
 */
public class DelayedOnListener implements Response.Listener<JSONObject> {
	public final BoolDeviceFragment fragment;
	
	public DelayedOnListener(final BoolDeviceFragment activity) {
		this.fragment = activity;
	}
	
	@Override
	public void onResponse(final JSONObject response) {
		Device.sendCloudCommand(BoolDeviceFragment.getDevice(fragment), new DeviceChannel[]{BoolDeviceFragment.getDevice(fragment).findActionByName("delayed_on")}, new Object[]{true}, null, null);
	}
}
