package cz.dratemex.ihcmarf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ViewFlipper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import app.ui.RoomsFragment;
import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAdvancedSettings;
import cz.dratemex.ihcmarf.activity.ActivityAppLogin;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.activity.ActivityRoomMain;
import cz.dratemex.ihcmarf.activity.ActivitySettings;
import cz.dratemex.ihcmarf.activity.ActivityStart;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.view.RoomView;
import elan.StandInElan;

import org.json.JSONArray;
import org.json.JSONException;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Runs the app under Robolectric the way the system would: starts ActivityStart, then each activity
 * and service that the app itself starts, and lets the main looper and the clock run while the app
 * talks to the network.
 */
public class AppDriver {

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<Class<?>, Integer> lastStartIds = new HashMap<>();
    /** The screens in the order they were started. */
    public final List<Class<?>> launched = new ArrayList<>();
    private final boolean verbose;

    public AppDriver(boolean verbose) {
        this.verbose = verbose;
        // each run is a new process: the preferences singleton must not keep an earlier run's store
        Preferences.INSTANCE.prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getPackageName() + "_pref", 0);
        Preferences.INSTANCE.editor = Preferences.INSTANCE.prefs.edit();
    }

    /** The eLAN search goes to this machine, over a Wi-Fi whose address the system knows. */
    public static void searchHere() {
        System.setProperty("elan.search.address", "127.0.0.1");
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0x000000ff;
        Shadows.shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    public Activity start() {
        // Android's HttpURLConnection sends PATCH (the app's cloud requests use it), the JVM's takes it in the place of TRACE
        try {
            Field methods = HttpURLConnection.class.getDeclaredField("methods");
            methods.setAccessible(true);
            Collections.replaceAll(Arrays.asList((String[]) methods.get(null)), "TRACE", "PATCH");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        launch(new Intent(RuntimeEnvironment.getApplication(), ActivityStart.class));
        return current();
    }

    /**
     * A first start: from ActivityStart through the loading screen to the sign-in screen, into the
     * setup guide and its form for adding an eLAN by hand, which it fills in and saves.
     */
    public void openElanForm() {
        start();
        runUntil(ActivityAppLogin.class, 5000);
        click(R.id.signIn);
        runUntil(ActivityApplicationGuide.class, 3000);
        click(R.id.leftButton);
        click(R.id.leftButton);
    }

    public void fillElanForm(String name, String address, String port, String user, String password) {
        type(R.id.ipName, name);
        type(R.id.ipAddress, address);
        type(R.id.ipPort, port);
        type(R.id.username, user);
        type(R.id.password, password);
        click(R.id.saveFromGuide);
        run(1000);
    }

    /**
     * In the guide's list of eLANs: selects the first one, downloads its configuration, and goes
     * through the guide's pages to the main screen.
     */
    public void finishGuide() {
        ListView list;
        long listed = System.currentTimeMillis() + 20000;
        do {
            run(100);
            list = current().findViewById(R.id.fragmentContent).findViewById(android.R.id.list);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
        } while (list.getChildCount() == 0 && System.currentTimeMillis() < listed);
        click(list.getChildAt(0).findViewById(R.id.container));
        click(R.id.fragmentContent, R.id.rightButton);
        ViewFlipper pages = current().findViewById(R.id.viewFlipper);
        long end = System.currentTimeMillis() + 30000;
        while (pages.getDisplayedChild() < 2 && System.currentTimeMillis() < end) {
            run(200);
        }
        while (pages.getDisplayedChild() < pages.getChildCount() - 1 && System.currentTimeMillis() < end) {
            click(R.id.rightButton);
        }
        run(5000);
    }

    /**
     * A first start signed in to the stand-in eLAN: the form filled with its port, the eLAN listed in the
     * guide, the guide finished; tells whether it was listed and the main screen (a tablet's on a tablet) came within the given time.
     */
    public boolean signIn(StandInElan elan, long millis) {
        openElanForm();
        fillElanForm("Home", "127.0.0.1", String.valueOf(elan.getPort()), "admin", "elkoep");
        boolean listed = until(() -> ((ListView) current().findViewById(R.id.fragmentContent)
                .findViewById(android.R.id.list)).getCount() > 0, 30000);
        finishGuide();
        return listed && runUntil(cz.dratemex.ihcmarf.common.Application.isTablet() ? ActivityMainTablet.class : ActivityMain.class, millis);
    }

    public Activity current() {
        return activities.get(activities.size() - 1).get();
    }

    /** Lets the app run for about the given time, starting what it starts on the way. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            startPending();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the current activity is of the given class, or the time is up. */
    public boolean runUntil(Class<? extends Activity> screen, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!screen.isInstance(current()) && System.currentTimeMillis() < end) {
            run(100);
        }
        return screen.isInstance(current());
    }

    /** A condition on what the app shows or a stand-in holds; asking it may throw. */
    public interface Check {
        boolean holds() throws Exception;
    }

    /** Runs until the condition holds, or the time is up; tells whether it holds. A failure to ask it fails at once. */
    public boolean until(Check condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!holds(condition) && System.currentTimeMillis() < end) {
            run(200);
        }
        return holds(condition);
    }

    private static boolean holds(Check condition) {
        try {
            return condition.holds();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The condition, taken as not holding yet while asking it fails. */
    public static Check failingAsNotYet(Check condition) {
        return () -> {
            try {
                return condition.holds();
            } catch (Exception e) {
                return false;
            }
        };
    }

    /** Clicks the view of the given id that the screen shows, as a user would. */
    public void click(int id) {
        View shown = shown(id);
        click(shown != null ? shown : current().findViewById(id));
    }

    /** The view of the given id that the screen shows, or null. */
    public View shown(int id) {
        return findShown(current().getWindow().getDecorView(), id);
    }

    /** The first view, the given one or one inside it (depth first), that passes the test, or null. */
    public static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view of the given id inside the view that is shown, or null. */
    public static View findShown(View view, int id) {
        return find(view, v -> v.getId() == id && v.isShown());
    }

    /** The first list inside the view, or null. */
    public static ListView findList(View view) {
        return (ListView) find(view, v -> v instanceof ListView);
    }

    /** The view of the given id in the latest dialog, which must have it. */
    public View dialogView(int id) {
        View view = ShadowDialog.getLatestDialog().findViewById(id);
        assertNotNull(view);
        return view;
    }

    /** The shown tile of a device, or null. */
    public View tile(String device) {
        return tile(current().getWindow().getDecorView(), device);
    }

    private static View tile(View view, String device) {
        return find(view, v -> {
            TextView name = v.getId() == R.id.relativeLayout && v.isShown() ? v.findViewById(R.id.deviceItemText) : null;
            return name != null && device.equals(name.getText().toString());
        });
    }

    /** The title of the main screen's page. */
    public String title() {
        return ((TextView) current().findViewById(R.id.actual)).getText().toString();
    }

    /** Lays the list out, so that its rows are its children. */
    public static void layout(ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
    }

    /** Clicks the entry at the position of the list of the given id. */
    public void clickItem(int listId, int position) {
        ListView list = current().findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        run(300);
    }

    /** Clicks the entry of the list of the given id that shows the given text. */
    public void clickItem(int listId, String text) {
        ListView list = current().findViewById(listId);
        int position = shownPosition(list, text);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        run(200);
    }

    /** The position of the row of the laid-out list that shows the given text, whatever its case. */
    public static int shownPosition(ListView list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            for (String shown : allTexts(list.getChildAt(i))) {
                if (shown.equalsIgnoreCase(text)) {
                    return i;
                }
            }
        }
        throw new AssertionError("no entry " + text);
    }

    /** The position of the entry of the list whose row has the given text, or -1. */
    public static int position(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (allTexts(list.getAdapter().getView(i, null, list)).contains(label)) {
                return i;
            }
        }
        return -1;
    }

    /** Clicks the entry of the list whose row has the given text. */
    public void clickItem(ListView list, String label) {
        int at = position(list, label);
        assertTrue(label, at >= 0);
        clickItem(list, at);
    }

    /** Clicks the entry at the position of the list, with the id its adapter gives it. */
    public void clickItem(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        run(300);
    }

    /** Picks the entry whose row has the given text in the list of the latest dialog, a light one, where the text must read dark. */
    public void pickInDialog(String label) {
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        int at = position(list, label);
        assertTrue(label, at >= 0);
        TextView shown = labelled(list.getAdapter().getView(at, null, list), label);
        assertTrue(label + " is drawn dark", Color.luminance(shown.getCurrentTextColor()) < 0.5f);
        clickItem(list, at);
    }

    private static TextView labelled(View view, String label) {
        return (TextView) find(view, v -> v instanceof TextView && label.equals(String.valueOf(((TextView) v).getText())));
    }

    /** Ticks the device in the device picker of a schedule's form, and confirms it. */
    public void pickScheduleDevice(String device) {
        click(R.id.device_schedule);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView devices = findList(picker.getWindow().getDecorView());
        devices.getAdapter().getView(position(devices, device), null, devices).findViewById(R.id.rLayout).performClick();
        picker.findViewById(R.id.right).performClick();
        run(300);
    }

    /** Picks the entry of the given text in the shown list dialog, as a user's tap would. */
    public void pickEntry(String entry) {
        ListView items = findList(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                run(300);
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /** All the texts inside the view, shown or not. */
    public static List<String> allTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText() != null) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(allTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Opens a group of the expandable list with a click on it, unless it is open. */
    public void expand(ExpandableListView list, int group) {
        if (!list.isGroupExpanded(group)) {
            clickItem(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
        }
        assertTrue(list.isGroupExpanded(group));
    }

    /** Clicks the view of the given id in a child row of the expandable list. */
    public void clickChild(ExpandableListView list, int group, int child, int id) {
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        row.findViewById(id).performClick();
        run(300);
    }

    /** A time schedule's add button: a block on Monday from one full hour to another in the mode of the given row. */
    public void addTimeBlock(int from, int to, int mode) {
        click(R.id.add);
        Dialog block = ShadowDialog.getLatestDialog();
        block.findViewById(R.id.selectDay).performClick();
        run(300);
        clickItem(findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()), 0);
        pickHours(block, R.id.selectFrom, from);
        pickHours(block, R.id.selectTo, to);
        ExpandableListView modes = block.findViewById(R.id.list);
        clickChild(modes, 0, mode, R.id.selectMode);
        block.findViewById(R.id.save).performClick();
        run(300);
    }

    /** A block dialog's time field of the given id, moved on by whole hours with its picker's up arrow. */
    public void pickHours(Dialog block, int field, int hours) {
        block.findViewById(field).performClick();
        run(300);
        Dialog picker = ShadowDialog.getLatestDialog();
        for (int i = 0; i < hours; i++) {
            tap(picker.findViewById(R.id.pickerHourTop));
        }
        picker.findViewById(R.id.save).performClick();
        run(300);
    }

    /** From the main screen through its side menu to the settings. */
    public void openSettings() {
        click(R.id.sideMenuBtn);
        click(R.id.settingsBtn);
        assertTrue(runUntil(ActivitySettings.class, 5000));
    }

    /** From the main screen through settings and Advanced settings to the screen of the entry with the given text. */
    public void advancedSetting(int entry, Class<? extends Activity> screen) {
        openSettings();
        clickItem(R.id.settingsList, current().getString(R.string.advanced_settings));
        assertTrue(runUntil(ActivityAdvancedSettings.class, 5000));
        clickItem(R.id.settingsList, current().getString(entry));
        assertTrue(runUntil(screen, 5000));
    }

    /** The minutes a day's time blocks, as the eLAN keeps them, add up to. */
    public static int minutes(JSONArray day) throws JSONException {
        int minutes = 0;
        for (int i = 0; i < day.length(); i++) {
            minutes += day.getJSONObject(i).getInt("duration");
        }
        return minutes;
    }

    /** Scrolls the view into sight as a user would, and fails unless it is shown with a size a finger can reach. */
    private void reach(View view) {
        ListView list = view.isShown() ? null : holding(current().getWindow().getDecorView(), view);
        if (list != null && list.getAdapter() != null) {
            list.setSelection(headerPosition(list, view));
            run(50);
        }
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        run(50);
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " is shown", view.isShown());
        assertTrue(name + " is " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
    }

    /** The list of the screen that has the view as a header or footer (or a row), or null. */
    private static ListView holding(View root, View view) {
        return (ListView) find(root, v -> v instanceof ListView && v != view && v.findViewById(view.getId()) == view);
    }

    /** The position of the list's header that is the view; a footer's (the last) otherwise. */
    private static int headerPosition(ListView list, View view) {
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            if (list.getAdapter().getView(i, null, list) == view) {
                return i;
            }
        }
        return list.getCount() - 1;
    }

    /** A finger held a second on the middle of the given block of a week's view, as a long press, and lifted. */
    public void hold(View week, RectF block) {
        long now = SystemClock.uptimeMillis();
        week.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, block.centerX(), block.centerY(), 0));
        run(1000);
        week.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, block.centerX(), block.centerY(), 0));
        run(300);
    }

    /** A short press on a picker's arrow. */
    public void tap(View view) {
        reach(view);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        run(200);
    }

    /** The rooms page's view of the main screen. */
    public RoomView roomView() {
        assertTrue(runUntil(ActivityMain.class, 10000));
        for (Object page : ActivityMain.getPagerAdapter((ActivityMain) current()).menuItems) {
            if (page instanceof RoomsFragment) {
                return ((RoomsFragment) page).roomView;
            }
        }
        throw new AssertionError("no rooms page");
    }

    /** Touches a room's circle on the rooms page, as a finger would, lets the view draw and waits for the room's screen. */
    public void openRoom(String label) {
        RoomView view = roomView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        int index = -1;
        for (int i = 0; i < view.rooms.size(); i++) {
            if (view.rooms.get(i).label.equals(label)) {
                index = i;
            }
        }
        RectF circle = view.hitRects.get(index);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, circle.centerX(), circle.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, circle.centerX(), circle.centerY(), 0));
        view.draw(canvas);
        assertTrue(runUntil(ActivityRoomMain.class, 10000));
    }

    /** A quick swipe across the view: to the left (to what comes next) or to the right. */
    public void fling(View view, boolean left) {
        long now = SystemClock.uptimeMillis();
        float from = left ? 900 : 100;
        float to = left ? 100 : 900;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, to, 300, 0));
        run(300);
    }

    /** Clicks the view of the given id inside the view of the id {@code within}. */
    public void click(int within, int id) {
        click(current().findViewById(within).findViewById(id));
    }

    public void click(View view) {
        reach(view);
        view.performClick();
        run(200);
    }

    /** A long press on the view, as a user's finger would give it. */
    public void longPress(View view) {
        reach(view);
        view.performLongClick();
        run(200);
    }

    /** Types into the field of the given id that the screen shows, as a user can only type there. */
    public void type(int id, String text) {
        View field = shown(id);
        assertNotNull("no field shown", field);
        reach(field);
        ((EditText) field).setText(text);
    }

    public String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts that the current screen shows. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(current().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && !(view instanceof EditText)) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private void startPending() {
        finishDone();
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent service;
        while ((service = app.getNextStoppedService()) != null) {
            stopService(service);
        }
        while ((service = app.getNextStartedService()) != null) {
            startService(service);
        }
        Intent next;
        while ((next = app.getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                launch(next);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = services.get(type);
            if (controller != null && stoppedBySelf(controller)) {
                // Android destroys a service that stopped itself, and starts a new instance for the next intent
                controller.destroy();
                controller = null;
            }
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
                lastStartIds.put(type, 0);
            }
            int startId = lastStartIds.get(type) + 1;
            lastStartIds.put(type, startId);
            controller.withIntent(intent).startCommand(0, startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void stopService(Intent intent) {
        try {
            ServiceController<? extends Service> controller = services.remove(Class.forName(intent.getComponent().getClassName()));
            if (controller != null) {
                controller.destroy();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** stopSelf(id) stops a service only when id is its latest start, stopSelf() always. */
    private boolean stoppedBySelf(ServiceController<? extends Service> controller) {
        ShadowService shadow = Shadows.shadowOf(controller.get());
        int id = shadow.getStopSelfId();
        return shadow.isStoppedBySelf() && (id == 0 || id == lastStartIds.get(controller.get().getClass()));
    }

    /** Destroys the screens that finished; when the top one did, the one below comes back. */
    private void finishDone() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (i < activities.size() && activities.get(i).get().isFinishing()) {
                boolean top = i == activities.size() - 1;
                destroy(i, top);
                if (top && !activities.isEmpty()) {
                    activities.get(activities.size() - 1).resume();
                }
            }
        }
    }

    private void destroy(int index, boolean resumed) {
        ActivityController<? extends Activity> controller = activities.remove(index);
        if (resumed) {
            controller.pause();
        }
        controller.stop().destroy();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            boolean topResumed = true;
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                int existing = activities.size() - 1;
                while (existing >= 0 && activities.get(existing).get().getClass() != type) {
                    existing--;
                }
                if (existing >= 0) {
                    // the screens above the existing one close; it gets the intent (single top) or starts anew
                    while (activities.size() - 1 > existing) {
                        destroy(activities.size() - 1, topResumed);
                        topResumed = false;
                    }
                    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        activities.get(existing).newIntent(intent);
                        if (!topResumed) {
                            activities.get(existing).resume();
                        }
                        return;
                    }
                    destroy(existing, topResumed);
                    topResumed = false;
                }
            }
            if (!activities.isEmpty() && topResumed) {
                activities.get(activities.size() - 1).pause();
            }
            activities.add(Robolectric.buildActivity(type, intent).setup());
            launched.add(type);
            if (verbose) {
                System.out.println("== screen: " + type.getSimpleName());
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
