/*
 * On each broadcast it receives, logs a warning-level "Weather updated" message and has the
 * weather fragment redraw through updateWeather, ignoring the intent's contents.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WeatherUpdatedReceiver extends BroadcastReceiver {
    public final WeatherFragment fragment;

    public WeatherUpdatedReceiver(WeatherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w("weatherFinished", "Weather updated");
        fragment.updateWeather();
    }
}
