/*
 * On click, loads the selected devices of type "rf" from the database and offers them as "ip:port"
 * strings in a string picker fragment. The choice goes to a GiomPickerCallback bound to this
 * listener, which writes it into valueView and into the GIOM settings of the adapter's activity.
 */
package app.weather;

import android.view.View;
import android.widget.TextView;

import cz.dratemex.ihcmarf.weather.ActivityWeatherSettings;

import app.device.Device2;
import app.database.ElanDao;
import app.picker.StringPickerFragment;
import app.callback.ActionHandler;

import java.util.List;

public class GiomPickerClickListener implements View.OnClickListener {

    public final ActivityWeatherSettings.WeatherGroupAdapter owner;
    public final TextView valueView;

    public GiomPickerClickListener(ActivityWeatherSettings.WeatherGroupAdapter owner, TextView valueView) {
        this.owner = owner;
        this.valueView = valueView;
    }

    @Override
    public void onClick(View v) {
        List<Device2> list = ElanDao.getSelectedByElanType("rf");
        String[] array = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // A device with host h and port 80 is listed as "h:80", in the order the database
            // returns the devices.
            array[i] = list.get(i).ip + ":" + list.get(i).port;
        }
        StringPickerFragment picker = StringPickerFragment.newInstance(array, ActionHandler.ActionKey.elanList);
        picker.setCallback(new GiomPickerCallback(this));
        picker.show(owner.settings.getSupportFragmentManager(), "picker");
    }
}
