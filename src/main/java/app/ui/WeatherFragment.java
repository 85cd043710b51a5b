/*
 * Shows weather stored as JSON on a selected device. U picks the first selected device with a
 * non-empty passphrase, parses that JSON into a WeatherData and calls updateWeather, which fills
 * the text views, wind icon and temperature bar that a() looks up, so a() has to run first. U also
 * registers weatherReceiver for "LOADING_WEATHER_FINISHED" and queues a WeatherPollTask five
 * seconds later. T unregisters that receiver and cancels the pending task, so U and T must stay
 * paired.
 */
package app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.VerticalSeekBar;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.database.ElanDao;
import app.device.Device2;
import app.device.WeatherData;
import app.util.Preferences;

public class WeatherFragment extends android.support.v4.app.Fragment {

    public TextView tempText;
    public TextView cityText;
    public TextView humidityText;
    public ImageView windDirectionIcon;
    public TextView pressureText;
    public TextView windSpeedText;
    public TextView feelsLikeText;
    /**
     * Gives one decimal place and at least one integer digit, e.g. 0.46 becomes "0.5" and 12
     * becomes "12.0".
     */
    public DecimalFormat tempFormat = new DecimalFormat("#0.0");
    public Device2 device;
    public WeatherData weather;
    public JSONObject weatherJson;
    public ImageView tempUpIcon;
    public ImageView tempDownIcon;
    public String dataSource = "network";
    public String cachedSource = "";
    public VerticalSeekBar temperatureBar;
    public ViewSwitcher viewSwitcher;
    public boolean whiteTheme = false;
    public Activity activity;

    public Handler refreshHandler;
    public Runnable refreshRunnable;

    /**
     * Built with a reference to this fragment; it is registered from U until T.
     */
    public BroadcastReceiver weatherReceiver = new WeatherUpdatedReceiver(this);

    public WeatherFragment() {
    }

    public static Activity getHostActivity(WeatherFragment fragment) {
        return fragment.activity;
    }

    public static Handler getRefreshHandler(WeatherFragment fragment) {
        return fragment.refreshHandler;
    }

    @Override
    public void T() {
        super.T();
        // Must match the registration in U, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        h().unregisterReceiver(weatherReceiver);
        if(refreshHandler != null && refreshRunnable != null) {
            // Cancels the queued poll so it cannot fire after T.
            refreshHandler.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    public void U() {
        super.U();
        h().registerReceiver(weatherReceiver, new IntentFilter("LOADING_WEATHER_FINISHED"));
        // Reuses an existing WeatherData, so values parsed earlier stay in place if the parse
        // below fails.
        if(weather == null) {
            weather = new WeatherData();
        }

        List<Device2> devices = ElanDao.getSelectedList(false);

        if(devices.size() > 0) {
            // Takes the first selected device whose passphrase is non-empty, since that field
            // carries the weather JSON; if none matches, device keeps any value from an earlier
            // call.
            for (Device2 devTemp : devices) {
                if(!TextUtils.isEmpty(devTemp.passphrase)) {
                    device = devTemp;
                    break;
                }
            }
        }

        if(device != null) {
            // Reloads the device by rowId so the JSON is read from the stored row.
            device = ElanDao.getById(device.rowId);
            try {
                weatherJson = new JSONObject(device.passphrase);
                // An empty object "{}" skips parsing and leaves the previous values.
                if(weatherJson.length() > 0) {
                    weather.parse(weatherJson);
                }
            } catch (JSONException ee) {
                // Malformed JSON is only logged; updateWeather still runs and shows whatever
                // weather already held.
                ee.printStackTrace();
            }
            updateWeather();
        }

        // Runs even when no device was found, so the poll is queued either way.
        scheduleRefresh();
    }

    public void updateWeather() {
        if(weather == null) {return;}
        // Repeats U's lookup, so a call made while device is still null can pick one up.
        if(device == null) {
            List<Device2> devices = ElanDao.getSelectedList(false);
            if(devices.size() > 0) {
                for (Device2 devTemp : devices) {
                    if(!TextUtils.isEmpty(devTemp.passphrase)) {
                        device = devTemp;
                        break;
                    }
                }
            }
        }
        if(device != null) {
            device = ElanDao.getById(device.rowId);
            try {
                weatherJson = new JSONObject(device.passphrase);
                if(weatherJson.length() > 0) {
                    weather.parse(weatherJson);
                }
            } catch (JSONException ee) {
                ee.printStackTrace();
            }
        }
        // Wind chill index from temperature and wind speed
        double feelsLike = 13.12 + 0.6215*weather.tempKelvin - 11.37 * Math.pow(weather.windSpeed * 3.6, 0.16) + 0.3965* weather.tempKelvin * Math.pow(weather.windSpeed * 3.6, 0.16);

        if(weather.source != null) {
            // Only the two source strings below write to the views; a null or any other source
            // leaves the display as it was.
            switch (weather.source) {
                case "api.openweathermap.org":
                    tempText.setText(tempFormat.format(weather.tempKelvin) + "°");
                    // The wind term multiplies m/s by 3.6 to get km/h; e.g. 0° with 10 m/s gives
                    // 36 km/h, 36^0.16 ≈ 1.774, so 13.12 − 11.37 × 1.774 ≈ −7.05, shown as
                    // "-7.1°".
                    feelsLikeText.setText(tempFormat.format(feelsLike) + "°");
                    pressureText.setText(weather.pressure + " hpa");
                    windSpeedText.setText((weather.windSpeed) + " m/s");
                    windDirectionIcon.setRotation((int) weather.windDeg);
                    humidityText.setText(weather.humidity + " %");
                    // With the bar's 0 to 80 range, the +30 offset maps −30° to 50° onto it; e.g.
                    // 21.7° casts to 21 and sets progress 51.
                    temperatureBar.setProgressAndThumb((int) weather.tempKelvin + 30);
                    cityText.setText(weather.cityName + ", " + weather.country);
                    // The label replaces the text set above only when both parts are null.
                    if (weather.cityName == null && weather.country == null) {
                        cityText.setText(a(R.string.unknownLatLon));
                    }
                    break;
                case "giom 3000":
                    // This source shows the temperature unformatted and reads windDirection and
                    // relativeHumidity in place of windDeg and humidity.
                    tempText.setText(weather.tempKelvin + "°");
                    feelsLikeText.setText(tempFormat.format(feelsLike) + "°");
                    pressureText.setText(weather.pressure + " hpa");
                    windSpeedText.setText((weather.windSpeed) + " m/s");
                    windDirectionIcon.setRotation(weather.windDirection);
                    humidityText.setText(weather.relativeHumidity + " %");
                    temperatureBar.setProgressAndThumb((int) weather.tempKelvin + 30);
                    // The city line is hidden for this source, and nothing in this class shows it
                    // again.
                    cityText.setVisibility(View.GONE);
                    break;
                default:
            }
        }
    }

    public void scheduleRefresh() {
        // Removing the old runnable first keeps repeated calls from queuing two polls at once.
        if(refreshHandler != null && refreshRunnable != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
        // A Handler created this way uses the calling thread's Looper, so the task runs on that
        // thread.
        refreshHandler = new Handler();
        refreshRunnable = new WeatherPollTask(this);
        // Posts the task a single time, 5000 ms from now.
        refreshHandler.postDelayed(refreshRunnable, 5 * 1000L);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v;
        // The preference picks between two layouts, and both must contain every view id looked up
        // below.
        whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
        if(whiteTheme){
            v = inflater.inflate(R.layout.white_fragment_weather, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_weather, container, false);
        }
        activity = h();

        viewSwitcher = (ViewSwitcher) v.findViewById(R.id.viewSwitcher);
        // Moves the switcher to its next child once, when the view is created.
        viewSwitcher.showNext();

        cityText = (TextView) v.findViewById(R.id.city);
        tempText = (TextView) v.findViewById(R.id.temp);
        feelsLikeText = (TextView) v.findViewById(R.id.tempComputerText);
        humidityText = (TextView) v.findViewById(R.id.humidity);
        windSpeedText = (TextView) v.findViewById(R.id.speed);
        pressureText = (TextView) v.findViewById(R.id.pressure);
        windDirectionIcon = (ImageView) v.findViewById(R.id.windDegree);
        tempUpIcon = (ImageView) v.findViewById(R.id.tempUp);
        tempDownIcon = (ImageView) v.findViewById(R.id.tempDown);
        temperatureBar = (VerticalSeekBar) v.findViewById(R.id.temperatureBar);

        // A starting progress of 30 matches the +30 offset in updateWeather, so the thumb begins
        // at 0°; disabling the bar keeps the user from dragging it.
        temperatureBar.setMax(80);
        temperatureBar.setEnabled(false);
        temperatureBar.setProgress(30);

        ImageView tempBarImg = (ImageView) v.findViewById(R.id.tempBarImg);
        // Sets the bar to exactly the intrinsic height of tempBarImg's drawable.
        int height = tempBarImg.getDrawable().getIntrinsicHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) temperatureBar.getLayoutParams();
        params.height = height;
        temperatureBar.setLayoutParams(params);

        return v;
    }
}
