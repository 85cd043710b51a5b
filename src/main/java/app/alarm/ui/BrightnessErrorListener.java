/*
 * Volley error callback for a cloud brightness command from ColorSeekListener: it passes that
 * listener's fragment to ColorPickerFragment.stopUpdating, then shows a short
 * device-communication-failed toast.
 */
package app.alarm.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class BrightnessErrorListener implements Response.ErrorListener {
  public final ColorSeekListener light;
  public BrightnessErrorListener(final ColorSeekListener light) {
    this.light = light;
  }
  @Override
  public void onErrorResponse(final VolleyError error) {
    ColorPickerFragment.stopUpdating(light.light);
    Toast.makeText(Application.getInstance(), R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();
  }
}
