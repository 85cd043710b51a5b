/*
 * Fills the public fields from a JSON object whose "source" string selects one of two key layouts.
 * Without a source key, or with another source, only source is assigned. Fields that the chosen
 * layout does not read keep their previous or default values. Each required key is read with a get
 * call, so a missing one throws JSONException partway through, leaving earlier fields already
 * written.
 */
package app.device;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherData implements Serializable {
    public String source;
    public double tempKelvin;
    public double pressure;
    public int humidity;
    public int sunrise;
    public int sunset;
    public double windSpeed;
    public double windDeg;
    public String weather;
    public String coord;
    public String cityName;
    public String country;

    //giom data
    public int code;
    public String unit;
    public String timezone;
    public int windGust;
    public int windDirection;
    public String description;
    public String icon;
    public double windChill;
    public double sysTemp;
    public double relativeHumidity;
    public double absoluteHumidity;

    public void parse(JSONObject weatherData) throws JSONException {
        if (weatherData.has("source")) {
            source = weatherData.getString("source");
            switch (source) {
                case "api.openweathermap.org": {
                    // 273.15 is subtracted from the temp reading, so 293.15 is stored as 20.0.
                    tempKelvin = weatherData.getDouble("temp") - 273.15;
                    pressure = weatherData.getDouble("pressure");
                    humidity = weatherData.getInt("humidity");
                    sunrise = weatherData.getInt("sunrise");
                    sunset = weatherData.getInt("sunset");
                    //optional wind
                    if (!weatherData.isNull("wind")) {
                        JSONObject wind = weatherData.getJSONObject("wind");
                        windSpeed = wind.getDouble("speed");
                        if (wind.has("deg")) {
                            windDeg = wind.getDouble("deg");
                        }
                    }
                    weather = weatherData.getString("weather");
                    coord = weatherData.getString("coord");
                    cityName = weatherData.getString("name");
                    country = weatherData.getString("country");
                    break;
                }
                case "giom 3000":
                    // Here temp is stored exactly as received, with no 273.15 offset. Direction
                    // and gust go into the integer fields windDirection and windGust rather than
                    // windDeg.
                    tempKelvin = weatherData.getDouble("temp");
                    pressure = weatherData.getDouble("pressure");
                    windSpeed = weatherData.getDouble("wind speed");
                    windDirection = weatherData.getInt("wind direction");
                    windGust = weatherData.getInt("wind gust");
                    windChill = weatherData.getDouble("wind chill");
                    sysTemp = weatherData.getDouble("systemp");
                    relativeHumidity = weatherData.getDouble("relative humidity");
                    absoluteHumidity = weatherData.getDouble("absolute humidity");
                    break;
            }
        }
    }
}
