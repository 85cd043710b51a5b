/*
 * Volley error callback tied to a SeekListener: it passes that listener's owner to
 * ColorPickerFragment.stopUpdating and shows a short device-communication-failed toast, the same
 * handling BrightnessErrorListener gives.
 */
package app.alarm.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class SettingErrorListener implements Response.ErrorListener {
  public final SeekListener listener;
  public SettingErrorListener(final SeekListener listener) {
    this.listener = listener;
  }
  @Override
  public void onErrorResponse(final VolleyError error) {
    ColorPickerFragment.stopUpdating(listener.owner);
    Toast.makeText(Application.getInstance(), R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();
  }
}
