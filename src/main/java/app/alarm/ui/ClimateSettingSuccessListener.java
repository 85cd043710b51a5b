/*
 * Volley success callback for the non-cloud brightness and white-balance command from
 * ClimateFanSeekListener; it calls DeviceWhiteFragment.invokeIgnoringUpdatesTemporarily on that
 * listener's fragment.
 */
package app.alarm.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class ClimateSettingSuccessListener implements Response.Listener<JSONObject> {
  public final ClimateFanSeekListener climate;
  public ClimateSettingSuccessListener(final ClimateFanSeekListener climate) {
    this.climate = climate;
  }
  @Override
  public void onResponse(final JSONObject response) {
    DeviceWhiteFragment.invokeIgnoringUpdatesTemporarily(climate.climate);
  }
}
