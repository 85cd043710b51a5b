/*
 * On a successful JSON response, has the settings activity post its settings with the label
 * "api.openweathermap.org" and its current weatherUrl; the response body is ignored.
 */
package app.weather;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.weather.ActivityWeatherSettings;

import org.json.JSONObject;

public class OpenWeatherResponseListener implements Response.Listener<JSONObject> {
    public final ActivityWeatherSettings settings;

    public OpenWeatherResponseListener(ActivityWeatherSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onResponse(JSONObject response) {
        settings.postSettings("api.openweathermap.org", settings.weatherUrl);
    }
}
