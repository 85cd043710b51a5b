package cz.dratemex.ihcmarf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// a phone tall enough for the placeholder views of the main screen to leave room for its pages
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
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
        app.click(R.id.settingsBtn);
        assertTrue(app.runUntil(ActivitySettings.class, 5000));
        clickItem(R.id.settingsList, app.current().getString(R.string.advanced_settings));
        assertTrue(app.runUntil(ActivityAdvancedSettings.class, 5000));
        clickItem(R.id.settingsList, app.current().getString(R.string.misc));
        assertTrue(app.runUntil(ActivityOthersSettings.class, 5000));
        app.click(R.id.showWeather);
        app.current().onBackPressed();
        assertTrue(app.runUntil(ActivityAdvancedSettings.class, 5000));

        clickItem(R.id.settingsList, app.current().getString(R.string.weather));
        assertTrue(app.runUntil(ActivityWeatherSettings.class, 5000));
        ExpandableListView groups = app.current().findViewById(R.id.list);
        layout(groups);
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        app.run(200);
        layout(groups);

        // coordinates without an eLAN are not saved
        type(R.id.latitude, "49.19");
        type(R.id.longtitude, "16.61");
        app.click(R.id.save);
        assertEquals(app.current().getString(R.string.error_during_save), app.lastToast());
        assertEquals("", Preferences.INSTANCE.readString("openWeatherMapElan"));

        app.click(R.id.selectElan);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView eLans = findList(picker.getWindow().getDecorView());
        String address = "127.0.0.1:" + elan.getPort();
        assertEquals(address, eLans.getAdapter().getItem(0));
        eLans.performItemClick(null, 0, 0);
        app.run(200);

        // a latitude that is no number is refused
        type(R.id.latitude, "north");
        app.click(R.id.save);
        assertEquals(app.current().getString(R.string.insertNumber), app.lastToast());
        assertEquals("", Preferences.INSTANCE.readString("lat"));

        type(R.id.latitude, "49,19");
        app.click(R.id.save);
        assertEquals(app.current().getString(R.string.saved), app.lastToast());
        assertEquals("49.19", Preferences.INSTANCE.readString("lat"));
        assertEquals(address, Preferences.INSTANCE.readString("openWeatherMapElan"));

        // used: the eLAN gets the coordinates and the main screen's weather page shows its weather
        app.click(R.id.choose);
        assertTrue(app.until(() -> Preferences.INSTANCE.readString("WEATHER_API").contains("Brno"), 25000));
        assertTrue(Preferences.INSTANCE.readString("WEATHER_API").contains("\\\"lat\\\":49.19"));
        assertTrue(Preferences.INSTANCE.readString("WEATHER_API").contains("\\\"lon\\\":16.61"));
        app.click(R.id.controlBoxLeft);
        assertTrue(app.runUntil(ActivityAdvancedSettings.class, 5000));
        app.current().onBackPressed();
        assertTrue(app.runUntil(ActivitySettings.class, 5000));
        app.current().onBackPressed();
        assertTrue(app.runUntil(ActivityMain.class, 5000));
        String title = app.current().getString(R.string.weather).toUpperCase();
        for (int i = 0; i < 5 && !title.equals(title()); i++) {
            app.click(R.id.nextRight);
        }
        assertEquals(title, title());
        assertTrue(app.until(() -> app.texts().contains("Brno, CZ"), 25000));
        assertTrue(app.texts().toString(), app.texts().contains("15.0°") || app.texts().contains("15,0°"));
    }

    private String title() {
        return ((TextView) app.current().findViewById(R.id.actual)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) app.current().findViewById(id)).setText(text);
    }

    /** Clicks the entry of a list that shows the given text. */
    private void clickItem(int listId, String text) {
        ListView list = app.current().findViewById(listId);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (texts.stream().anyMatch(text::equalsIgnoreCase)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                app.run(200);
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    private static void layout(ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
