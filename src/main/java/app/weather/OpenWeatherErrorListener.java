/*
 * Volley error listener that reacts only to HTTP 401. It shows the admin-privileges-required toast
 * when the 401 has no body, or when the body, decoded as Latin-1 text, parses to error code 2;
 * every other error passes silently.
 */
package app.weather;

import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.weather.ActivityWeatherSettings;

import app.util.CommonUtils;
import app.network.CloudRequestManager;

public class OpenWeatherErrorListener implements Response.ErrorListener {
    public final ActivityWeatherSettings settings;

    public OpenWeatherErrorListener(ActivityWeatherSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response != null && response.statusCode == 401) {
            if (response.data != null) {
                String jsonError = CommonUtils.bytesToLatin1String(response.data);
                // A 401 whose body carries any other code shows nothing.
                if (CloudRequestManager.parseErrorCode(jsonError) == 2) {
                    Toast.makeText(Application.getInstance(), R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(Application.getInstance(), R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
