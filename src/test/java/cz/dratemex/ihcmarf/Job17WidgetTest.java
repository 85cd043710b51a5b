package cz.dratemex.ihcmarf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAdvancedSettings;
import cz.dratemex.ihcmarf.widget.ActivityWidget;
import cz.dratemex.ihcmarf.widget.ActivityWidgetSettings;
import cz.dratemex.ihcmarf.widget.WidgetRemoteViewService;
import elan.StandInElan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 17: devices and a scene chosen for the home-screen widget, its rows, and a row's click. */
@RunWith(RobolectricTestRunner.class)
public class Job17WidgetTest {

    private StandInElan elan;
    private ElanApi api;
    private final AppDriver app = new AppDriver(false);

    @Before
    public void startElan() throws Exception {
        elan = StandInElan.start(0);
        api = new ElanApi(elan);
    }

    @After
    public void stopElan() {
        elan.stop();
    }

    @Test
    public void chosenDevicesAndSceneAreTheWidgetsRows() throws Exception {
        assertTrue(app.signIn(elan, 10000));

        app.openSettings();
        app.clickItem(R.id.settingsList, 5);
        assertTrue(app.runUntil(ActivityAdvancedSettings.class, 5000));
        app.clickItem(R.id.settingsList, 6);
        assertTrue(app.runUntil(ActivityWidgetSettings.class, 5000));

        // two devices and the scene, shown by their labels
        assertTrue(app.until(() -> row(0, "Ceiling light") != null && row(0, "Wall lamp") != null, 30000));
        expand(0);
        row(0, "Ceiling light").performClick();
        row(0, "Wall lamp").performClick();
        expand(1);
        assertTrue(app.until(() -> row(1, "Evening") != null, 30000));
        row(1, "Evening").performClick();
        app.click(R.id.save);
        assertTrue(app.current().isFinishing() || !(app.current() instanceof ActivityWidgetSettings));

        // the widget placed on the home screen: its rows come from the factory of its service
        Context context = RuntimeEnvironment.getApplication();
        int widgetId = Shadows.shadowOf(AppWidgetManager.getInstance(context)).createWidget(ActivityWidget.class, R.layout.widget);
        Intent adapter = new Intent(context, WidgetRemoteViewService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService service = Robolectric.buildService(WidgetRemoteViewService.class, adapter).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(adapter);
        factory.onCreate();
        factory.onDataSetChanged();
        List<String> labels = new ArrayList<>();
        int ceiling = -1;
        for (int i = 0; i < factory.getCount(); i++) {
            String label = text(factory.getViewAt(i), R.id.deviceName);
            labels.add(label);
            if (label.equals("Ceiling light")) {
                ceiling = i;
            }
        }
        assertEquals(3, labels.size());
        assertTrue(labels.containsAll(List.of("Ceiling light", "Wall lamp", "Evening")));

        // a tap on the light's row: the launcher sends the template's broadcast with the row's fill-in
        assertFalse(api.state("10001").getBoolean("on"));
        context.sendBroadcast(new Intent(context, ActivityWidget.class).setAction(ActivityWidget.ACTION_DEVICE_CLICK)
                .putExtra(ActivityWidget.WIDGET_TAG, ceiling).putExtra("position", ceiling));
        assertTrue(app.until(() -> api.state("10001").optBoolean("on"), 30000));
    }

    private String text(RemoteViews views, int id) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View row = views.apply(RuntimeEnvironment.getApplication(), parent);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The check box of a row of the widget settings list with the given text, or null. */
    private View row(int group, String label) {
        ExpandableListView list = app.current().findViewById(R.id.widgetList);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            View box = adapter.getChildView(group, i, false, null, list).findViewById(R.id.deviceTextCheck);
            if (label.equals(((TextView) box).getText().toString())) {
                return box;
            }
        }
        return null;
    }

    private void expand(int group) {
        ExpandableListView list = app.current().findViewById(R.id.widgetList);
        if (!list.isGroupExpanded(group)) {
            int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
            list.performItemClick(list.getExpandableListAdapter().getGroupView(group, false, null, list), flat, group);
        }
        app.run(300);
    }
}
