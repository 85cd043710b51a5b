/*
 * Volley error callback for the non-cloud brightness and white-balance command from
 * ClimateFanSeekListener: it calls DeviceWhiteFragment.invokeResumeUpdates on that listener's
 * fragment, then shows a short device-communication-failed toast.
 */
package app.alarm.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class ClimateSettingErrorListener implements Response.ErrorListener {
  public final ClimateFanSeekListener climate;
  public ClimateSettingErrorListener(final ClimateFanSeekListener climate) {
    this.climate = climate;
  }
  @Override
  public void onErrorResponse(final VolleyError error) {
    DeviceWhiteFragment.invokeResumeUpdates(climate.climate);
    Toast.makeText(Application.getInstance(), R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();
  }
}
