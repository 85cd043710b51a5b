package cz.dratemex.ihcmarf;

import android.app.Dialog;
import android.widget.ExpandableListView;
import android.widget.ListView;

import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAdvancedSettings;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;
import cz.dratemex.ihcmarf.activity.ActivitySettings;
import cz.dratemex.ihcmarf.weather.ActivityWeatherSettings;
import elan.StandInElan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Job9WeatherTest {

    private StandInElan elan;
    private final AppDriver app = new AppDriver(false);

    @Before
    public void startElan() throws Exception {
        elan = StandInElan.start(0);
    }

    @After
    public void stopElan() {
        elan.stop();
    }

    @Test
    public void coordinatesAreSavedAndTheWeatherShown() {
        assertTrue(app.signIn(elan, 20000));

        // the weather page is switched on among the other settings
        app.advancedSetting(R.string.misc, ActivityOthersSettings.class);
        app.click(R.id.showWeather);
        app.current().onBackPressed();
        assertTrue(app.runUntil(ActivityAdvancedSettings.class, 5000));

        app.clickItem(R.id.settingsList, app.current().getString(R.string.weather));
        assertTrue(app.runUntil(ActivityWeatherSettings.class, 5000));
        ExpandableListView groups = app.current().findViewById(R.id.list);
        AppDriver.layout(groups);
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        app.run(200);
        AppDriver.layout(groups);

        // coordinates without an eLAN are not saved
        app.type(R.id.latitude, "49.19");
        app.type(R.id.longtitude, "16.61");
        app.click(R.id.save);
        assertEquals(app.current().getString(R.string.error_during_save), app.lastToast());
        assertEquals("", Preferences.INSTANCE.readString("openWeatherMapElan"));

        app.click(R.id.selectElan);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView eLans = AppDriver.findList(picker.getWindow().getDecorView());
        String address = "127.0.0.1:" + elan.getPort();
        assertEquals(address, eLans.getAdapter().getItem(0));
        eLans.performItemClick(null, 0, 0);
        app.run(200);

        // a latitude that is no number is refused
        app.type(R.id.latitude, "north");
        app.click(R.id.save);
        assertEquals(app.current().getString(R.string.insertNumber), app.lastToast());
        assertEquals("", Preferences.INSTANCE.readString("lat"));

        app.type(R.id.latitude, "49,19");
        app.click(R.id.save);
        assertEquals(app.current().getString(R.string.saved), app.lastToast());
        assertEquals("49.19", Preferences.INSTANCE.readString("lat"));
        assertEquals(address, Preferences.INSTANCE.readString("openWeatherMapElan"));

        // used: the eLAN gets the coordinates and the main screen's weather page shows its weather
        app.click(R.id.choose);
        assertTrue(app.until(() -> Preferences.INSTANCE.readString("WEATHER_API").contains("Brno"), 25000));
        assertTrue(Preferences.INSTANCE.readString("WEATHER_API").contains("\\\"lat\\\":49.19"));
        assertTrue(Preferences.INSTANCE.readString("WEATHER_API").contains("\\\"lon\\\":16.61"));

        // another place: the eLAN answers with that place's weather
        app.type(R.id.latitude, "59.91");
        app.type(R.id.longtitude, "10.75");
        app.click(R.id.save);
        app.click(R.id.choose);
        assertTrue(app.until(() -> Preferences.INSTANCE.readString("WEATHER_API").contains("Oslo"), 25000));
        assertTrue(Preferences.INSTANCE.readString("WEATHER_API").contains("\\\"lat\\\":59.91"));
        app.click(R.id.controlBoxLeft);
        assertTrue(app.runUntil(ActivityAdvancedSettings.class, 5000));
        app.current().onBackPressed();
        assertTrue(app.runUntil(ActivitySettings.class, 5000));
        app.current().onBackPressed();
        assertTrue(app.runUntil(ActivityMain.class, 5000));
        String title = app.current().getString(R.string.weather).toUpperCase();
        for (int i = 0; i < 5 && !title.equals(app.title()); i++) {
            app.click(R.id.nextRight);
        }
        assertEquals(title, app.title());
        assertTrue(app.until(() -> app.texts().contains("Oslo, NO"), 25000));
        assertTrue(app.texts().toString(), app.texts().contains("12.0°") || app.texts().contains("12,0°"));
        // feels like: the wind chill of 12.0° and 3.5 m/s, taken in km/h
        assertTrue(app.texts().toString(), app.texts().contains("10.7°") || app.texts().contains("10,7°"));
    }

}
