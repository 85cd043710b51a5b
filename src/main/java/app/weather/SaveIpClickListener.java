/*
 * Validates and saves the GIOM connection form. The address field goes into giom.unit, and the
 * port field, once it parses as an integer, into giom.code. Together with the timezone chosen
 * through the picker, unit and timezone must be non-empty before "unit:code" is stored under
 * "ipaddress" and the timezone under "giomElan" in preferences. Every failure path shows a toast
 * and writes nothing to preferences.
 */
package app.weather;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.weather.ActivityWeatherSettings;

import app.util.Preferences;

public class SaveIpClickListener implements View.OnClickListener {

    public final ActivityWeatherSettings.WeatherGroupAdapter owner;
    public final EditText ipField;
    public final EditText giomField;

    public SaveIpClickListener(ActivityWeatherSettings.WeatherGroupAdapter owner, EditText ipField, EditText giomField) {
        this.owner = owner;
        this.ipField = ipField;
        this.giomField = giomField;
    }

    @Override
    public void onClick(View v) {
        if (owner.settings.giom != null) {
            // The address is copied into the settings object before any check, so it stays there
            // even when the save is then rejected.
            owner.settings.giom.unit = ipField.getText().toString();

            if (TextUtils.isEmpty(giomField.getText().toString())) {
                Toast.makeText(owner.settings, R.string.error_during_save, Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Validate that the port is a number
                try {
                    Integer.parseInt(giomField.getText().toString());
                } catch (Exception ex) {
                    Toast.makeText(owner.settings, R.string.insertNumber, Toast.LENGTH_SHORT).show();
                    return;
                }
                owner.settings.giom.code = Integer.parseInt(giomField.getText().toString());
            }

            // Because code is an int, its string form is never empty, so this check turns on unit
            // and timezone.
            if (TextUtils.isEmpty(owner.settings.giom.unit) || TextUtils.isEmpty("" + owner.settings.giom.code) || TextUtils.isEmpty(owner.settings.giom.timezone)) {
                Toast.makeText(owner.settings, R.string.error_during_save, Toast.LENGTH_SHORT).show();
            } else {
                // For unit "host" and port 3000 this stores "host:3000".
                String res = owner.settings.giom.unit + ":" + owner.settings.giom.code;
                Preferences.INSTANCE.writeString("ipaddress", res);
                Preferences.INSTANCE.writeString("giomElan", owner.settings.giom.timezone);
                Toast.makeText(owner.settings, R.string.saved, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(owner.settings, R.string.error_during_save, Toast.LENGTH_SHORT).show();
        }
    }
}
