/*
 * On a successful JSON response, has the settings activity post its settings with the label "giom
 * 3000" and its current weatherUrl; the response body itself is ignored.
 */
package app.weather;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.weather.ActivityWeatherSettings;

import org.json.JSONObject;

public class GiomResponseListener implements Response.Listener<JSONObject> {
    public final ActivityWeatherSettings settings;

    public GiomResponseListener(ActivityWeatherSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onResponse(JSONObject response) {
        settings.postSettings("giom 3000", settings.weatherUrl);
    }
}
