/*
 * Volley success callback tied to a SeekListener; it passes that listener's owner to
 * ColorPickerFragment.startUpdating and does not read the response.
 */
package app.alarm.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class SettingSuccessListener implements Response.Listener<JSONObject> {
  public final SeekListener listener;
  public SettingSuccessListener(final SeekListener listener) {
    this.listener = listener;
  }
  @Override
  public void onResponse(final JSONObject response) {
    ColorPickerFragment.startUpdating(listener.owner);
  }
}
