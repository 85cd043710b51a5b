/*
 * Volley success callback for the non-cloud RGB and brightness command from ColorSeekListener; it
 * passes that listener's fragment to ColorPickerFragment.startUpdating.
 */
package app.alarm.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class ColorSuccessListener implements Response.Listener<JSONObject> {
  public final ColorSeekListener light;
  public ColorSuccessListener(final ColorSeekListener light) {
    this.light = light;
  }
  @Override
  public void onResponse(final JSONObject response) {
    ColorPickerFragment.startUpdating(light.light);
  }
}
