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
        if (ActivityWeatherSettings.getOpenWeather(owner.settings) != null) {
            ActivityWeatherSettings.getOpenWeather(owner.settings).latitude = latField.getText().toString();
            ActivityWeatherSettings.getOpenWeather(owner.settings).longitude = lonField.getText().toString();
            if (TextUtils.isEmpty(ActivityWeatherSettings.getOpenWeather(owner.settings).latitude) || TextUtils.isEmpty(ActivityWeatherSettings.getOpenWeather(owner.settings).longitude) || TextUtils.isEmpty("" + ActivityWeatherSettings.getOpenWeather(owner.settings).elan)) {
                Toast.makeText(owner.settings, R.string.error_during_save, Toast.LENGTH_SHORT).show();
            } else {
                // Accept a decimal comma as well
                if (ActivityWeatherSettings.getOpenWeather(owner.settings).latitude.contains(",")) {
                    ActivityWeatherSettings.getOpenWeather(owner.settings).latitude = ActivityWeatherSettings.getOpenWeather(owner.settings).latitude.replace(",", ".");
                }
                if (ActivityWeatherSettings.getOpenWeather(owner.settings).longitude.contains(",")) {
                    ActivityWeatherSettings.getOpenWeather(owner.settings).longitude = ActivityWeatherSettings.getOpenWeather(owner.settings).longitude.replace(",", ".");
                }
                try {
                    Double.parseDouble(ActivityWeatherSettings.getOpenWeather(owner.settings).latitude);
                    Double.parseDouble(ActivityWeatherSettings.getOpenWeather(owner.settings).longitude);
                } catch (Exception ex) {
                    Toast.makeText(owner.settings, R.string.insertNumber, Toast.LENGTH_SHORT).show();
                    return;
                }
                Preferences.INSTANCE.writeString("lat", ActivityWeatherSettings.getOpenWeather(owner.settings).latitude);
                Preferences.INSTANCE.writeString("lon", ActivityWeatherSettings.getOpenWeather(owner.settings).longitude);
                Preferences.INSTANCE.writeString("openWeatherMapElan", ActivityWeatherSettings.getOpenWeather(owner.settings).elan);
                Toast.makeText(owner.settings, R.string.saved, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(owner.settings, R.string.error_during_save, Toast.LENGTH_SHORT).show();
        }
    }
}
