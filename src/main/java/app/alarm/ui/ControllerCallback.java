/*
 * Volley listener that, when a JSON reply arrives, passes the held brightness listener's fragment
 * to DeviceWhiteFragment.invokeIgnoringUpdatesTemporarily.
 */
package app.alarm.ui;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * BrightnessSeekListener callback - passes the response on to the listener's fragment
 */
public class ControllerCallback implements Response.Listener<JSONObject> {
	public final BrightnessSeekListener controller;
	
	public ControllerCallback(final BrightnessSeekListener controller) {
		this.controller = controller;
	}
	
	@Override
	public void onResponse(final JSONObject response) {
		// The response body is never read; only its arrival triggers this call.
		DeviceWhiteFragment.invokeIgnoringUpdatesTemporarily(controller.fragment);
	}
}
