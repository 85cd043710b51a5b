/*
 * Validates and saves the OpenWeather location form. Latitude text goes into openWeather.icon and
 * longitude into openWeather.description, and together with the picker-set timezone all three must
 * be non-empty. Both coordinates must then parse as doubles once decimal commas become points.
 * Only then are they stored as "lat" and "lon", with the timezone as "openWeatherMapElan", in
 * preferences, and the "saved" toast is shown.
 */
package app.weather;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.weather.ActivityWeatherSettings;

import app.util.Preferences;

public class SaveLocationClickListener implements View.OnClickListener {

    public final ActivityWeatherSettings.WeatherGroupAdapter owner;
    public final EditText latField;
    public final EditText lonField;

    public SaveLocationClickListener(ActivityWeatherSettings.WeatherGroupAdapter owner, EditText latField, EditText lonField) {
        this.owner = owner;
        this.latField = latField;
        this.lonField = lonField;
    }

    @Override
    public void onClick(View v) {
        if (owner.settings.openWeather != null) {
            // The raw field text is written into the settings object before any check, so a
            // rejected entry still replaces the previous in-memory values.
            owner.settings.openWeather.icon = latField.getText().toString();
            owner.settings.openWeather.description = lonField.getText().toString();
            if (TextUtils.isEmpty(owner.settings.openWeather.icon) || TextUtils.isEmpty(owner.settings.openWeather.description) || TextUtils.isEmpty(owner.settings.openWeather.timezone)) {
                Toast.makeText(owner.settings, R.string.error_during_save, Toast.LENGTH_SHORT).show();
            } else {
                // Accept a decimal comma as well
                if (owner.settings.openWeather.icon.contains(",")) {
                    // For example "50,08" becomes "50.08"; replace changes every comma, so "1,2,3"
                    // becomes "1.2.3" and then fails to parse.
                    owner.settings.openWeather.icon = owner.settings.openWeather.icon.replace(",", ".");
                }
                if (owner.settings.openWeather.description.contains(",")) {
                    owner.settings.openWeather.description = owner.settings.openWeather.description.replace(",", ".");
                }
                // Parsing only validates; the stored strings keep their text as typed, apart from
                // the comma swap.
                try {
                    Double.parseDouble(owner.settings.openWeather.icon);
                    Double.parseDouble(owner.settings.openWeather.description);
                } catch (Exception ex) {
                    Toast.makeText(owner.settings, R.string.insertNumber, Toast.LENGTH_SHORT).show();
                    return;
                }
                Preferences.INSTANCE.writeString("lat", owner.settings.openWeather.icon);
                Preferences.INSTANCE.writeString("lon", owner.settings.openWeather.description);
                Preferences.INSTANCE.writeString("openWeatherMapElan", owner.settings.openWeather.timezone);
                Toast.makeText(owner.settings, R.string.saved, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(owner.settings, R.string.error_during_save, Toast.LENGTH_SHORT).show();
        }
    }
}
