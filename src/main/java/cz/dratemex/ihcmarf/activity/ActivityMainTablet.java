/*
 * Runs the tablet main screen. A left menu of tabs switches a central area between a swipeable
 * pager of rooms and single fragments for scenes, cameras, alarm, intercom, weather and energy,
 * while a side panel shows the battery list or a per-device detail fragment in place of the menu.
 * onCreate picks the white or default layout, wires the buttons and opens the rooms tab. onResume
 * registers twelve broadcast receivers, starts services and the connection monitor, and onPause
 * stops the monitor and unregisters those receivers. Every screen switch clears the fragment
 * manager first, and selectTab must run before updateBatteryVisibility, because the battery bar
 * can appear only while currentTab is the rooms tab.
 */
package cz.dratemex.ihcmarf.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.view.CustomViewPager;

import app.ui.ServiceAwareActivity;
import app.ui.TabletRefreshReceiver;
import app.ui.TabletDialogDismissReceiver;
import app.ui.NoopTabletReceiver;
import app.ui.OpenElanClickListener;
import app.ui.OpenSettingsClickListener;
import app.ui.RateClickListener;
import app.ui.PagerTouchListener;
import app.ui.DismissClickListener;
import app.ui.EnergyOverviewFragment;
import app.ui.DontShowAgainClickListener;
import app.ui.ExitDialogListener;
import app.ui.AlarmStatusReceiver;
import app.ui.ExitConfirmListener;
import app.ui.RoomPageChangeListener;
import app.ui.TimeSyncTask;
import cz.dratemex.ihcmarf.scenes.FragScenes;
import app.ui.SipContactsFragment;
import app.ui.MainTabletRefreshReceiver;
import app.ui.MainTabletReloadReceiver;
import app.ui.TabletInstallBeginReceiver;
import app.ui.WeatherFragment;
import app.ui.InstallationEndReceiver;
import app.ui.InstallErrorReceiver2;
import app.ui.AlarmFragment;
import app.ui.TabletUnauthorizedReceiver;
import app.ui.TabletConnectedReceiver;
import app.ui.TabletRefreshReceiver2;
import app.camera.ui.CameraListFragment;
import app.util.AppConfig;
import app.util.ManualViewer;
import app.util.Preferences;
import app.util.CommonUtils;
import app.alarm.ui.GateFragment;
import app.alarm.ui.HeatModeFragment;
import app.alarm.ui.LightPickerFragment;
import app.alarm.ui.BatteryListFragment;
import app.alarm.ui.ShuttersFragment;
import app.alarm.ui.BoolDeviceFragment;
import app.alarm.ui.DeviceWhiteFragment;
import app.alarm.ui.ColorPickerFragment;
import app.alarm.ui.ClimateFragment;
import d.a.b.m.heatvalve.HeatValveDialog;
import app.device.DeviceParameter;
import app.device.DeviceChannel2;
import app.device.Device;
import app.device.Device2;
import app.device.Room;
import app.database.DeviceTable;
import app.database.RoomTable;
import app.database.ElanDao;
import app.database.CameraTable;
import app.database.ChannelEvents;
import app.picker.DevicePagerAdapter2;
import app.network.ConnectionMonitor;
import app.network.UpdateChecker;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.linphone.LinphoneService;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallStats;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneContent;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneEvent;
import org.linphone.core.LinphoneFriend;
import org.linphone.core.LinphoneFriendList;
import org.linphone.core.LinphoneInfoMessage;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.PublishState;
import org.linphone.core.SubscriptionState;

/**
 * Activity displayed on tablets.
 */
public class ActivityMainTablet extends ServiceAwareActivity implements View.OnClickListener, LinphoneCoreListener, ConnectionMonitor.ConnectionStateListener, View.OnLongClickListener {
    // Menu constants
    public static int roomsPage = 0;
    /**
     * Tab indexes used as currentTab values. selectTab switches on the same numbers 0 to 6, plus 7
     * for settings, which has no constant here. They are mutable statics, so every instance sees
     * the same values.
     */
    public static int scenePage = 1;
    public static int cameraPage = 2;
    public static int alarmPage = 3;
    public static int intercomPage = 4;
    public static int weatherPage = 5;
    public static int energyPage = 6;
    // Animations
    public Animation slideLeftAnim;
    /**
     * Both slide animations are loaded in onCreate from anim_left and anim_right; no method in
     * this class starts them.
     */
    public Animation slideRightAnim;
    // Background checking of ELAN connections
    public ConnectionMonitor sipHelper;
    // Room pager
    public int counter = 0;
    /**
     * Number of rooms last loaded by setupPager, which is also the number of page dots it builds.
     */
    public int pageCount = 0;
    /**
     * Rooms from RoomTable.getAll, in the order the pager, dots and labels use. The field is null
     * until setupPager first runs.
     */
    public List<Room> pageList;
    /**
     * onClick compares against this to skip reopening the tab already shown, and
     * updateBatteryVisibility hides the battery bar unless it equals roomsPage.
     */
    public int currentTab = roomsPage;
    public List<String> disconnectedNames = new ArrayList<>();
    public String currentPageName;
    /**
     * Index of the room the pager starts on, chosen by label in setupPager.
     */
    public int currentPageIndex;
    /**
     * Holds one indicator dot per room and is emptied and refilled on every setupPager call.
     */
    public LinearLayout dotsLayout;
    /**
     * Assigned only by a setupPager call that finds rooms, and set back to null by clearPager when
     * a non-room screen is opened.
     */
    public CustomViewPager pager;
    public DevicePagerAdapter2 pagerAdapter;
    // ELAN status
    public LinearLayout elanStatusBar;
    public TextView elanStatusText;
    /**
     * Clickable bar that onClick answers by opening the battery list in the side panel.
     */
    public LinearLayout batteryStatusBar;
    public RelativeLayout alarmBar;
    public TextView alarmText;
    /**
     * Read once in onCreate from preferences. It picks the layout and every on/off icon and colour
     * set, so a change takes effect only when the activity is created again.
     */
    public boolean whiteTheme = false;
    /**
     * Each receiver is built with this activity, registered in onResume for one action and
     * unregistered in onPause. For example, batteryReceiver listens for battery_notification and
     * loadingFinishedReceiver for loadingFinished.
     */
    public BroadcastReceiver detectorReceiver = new AlarmStatusReceiver(this);
    public BroadcastReceiver batteryReceiver = new MainTabletRefreshReceiver(this);
    public BroadcastReceiver cloudUpdateReceiver = new MainTabletReloadReceiver(this);
    public BroadcastReceiver installBeginReceiver = new TabletInstallBeginReceiver(this);
    public BroadcastReceiver installEndReceiver = new InstallationEndReceiver(this);
    public BroadcastReceiver installErrorReceiver = new InstallErrorReceiver2(this);
    public BroadcastReceiver unauthorizedReceiver = new TabletUnauthorizedReceiver(this);
    public BroadcastReceiver connectedReceiver = new TabletConnectedReceiver(this);
    public BroadcastReceiver loadingFinishedReceiver = new TabletRefreshReceiver2(this);
    public BroadcastReceiver elanApiOldReceiver = new TabletRefreshReceiver(this);
    public BroadcastReceiver elanApiNotOldReceiver = new TabletDialogDismissReceiver(this);
    public BroadcastReceiver appApiOldReceiver = new NoopTabletReceiver(this);
    // For checking of API version
    public AtomicBoolean updateDialogShown = new AtomicBoolean(false);
    /**
     * Last dialog built by showUpdateDialog; null until the first one is shown, and handed out by
     * getUpdateDialog.
     */
    public AlertDialog updateDialog = null;

    /**
     * Within this class only onResume assigns it, so isActive reports whether some instance has
     * resumed.
     */
    public static ActivityMainTablet instance;
    /**
     * True once instance has been assigned; it does not check which activity instance that is.
     */
    public static final boolean isActive(){
        return instance!=null;
    }

    /**
     * The static helpers below take the activity explicitly. They return its views, flags and room
     * list, or run its refresh methods, for callers that hold a reference to it.
     */
    public static TextView getAlarmText(ActivityMainTablet tablet) {
        return tablet.alarmText;
    }

    public static RelativeLayout getAlarmBar(ActivityMainTablet tablet) {
        return tablet.alarmBar;
    }

    public static boolean isWhiteTheme(ActivityMainTablet tablet) {
        return tablet.whiteTheme;
    }

    /**
     * Recomputes battery bar visibility. The bar stays hidden unless the rooms tab is selected.
     */
    public static void refreshBatteryBar(ActivityMainTablet tablet) {
        tablet.updateBatteryVisibility();
    }

    /**
     * Rebuilds the disconnected-ELAN bar from ElanDao.getCloudSelected.
     */
    public static void refreshElanStatusBar(ActivityMainTablet tablet) {
        tablet.updateElanStatusBar();
    }

    /**
     * Rewrites the pref_update_available preference from the currently selected ELANs.
     */
    public static void refreshUpdateFlag(ActivityMainTablet tablet) {
        tablet.checkForUpdates();
    }

    /**
     * Opens the update dialog only if updateDialogShown is still false.
     */
    public static void openUpdateDialog(ActivityMainTablet tablet) {
        tablet.showUpdateDialog();
    }

    public static AlertDialog getUpdateDialog(ActivityMainTablet tablet) {
        return tablet.updateDialog;
    }

    public static AtomicBoolean getUpdateDialogFlag(ActivityMainTablet tablet) {
        return tablet.updateDialogShown;
    }

    /**
     * Untyped view of pageList, which is null until setupPager has loaded rooms.
     */
    public static List getRooms(ActivityMainTablet tablet) {
        return tablet.pageList;
    }

    public static LinearLayout getDotsLayout(ActivityMainTablet tablet) {
        return tablet.dotsLayout;
    }

    /**
     * showContentArea runs first, so the pager is torn down and the fragment manager cleared
     * before a fresh app.ui.AlarmFragment is instantiated for R.id.content.
     */
    public void showAlarmScreen() {
        showContentArea();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.b(R.id.content, Fragment.instantiate(this, AlarmFragment.class.getName()));
        ft.a();
    }

    /**
     * Fragment placed in R.id.sidecontent. showSideFragment or openDetail set it, and
     * hideSideContent sets it back to null.
     */
    public Fragment sideFragment;

    /**
     * Puts the battery list into the side panel. The panel and the left menu share one space, so
     * showSideContent hides the menu. If newInstance yields null, the panel is hidden instead.
     */
    public void showSideFragment() {
        sideFragment = BatteryListFragment.newInstance();

        if (sideFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.b(R.id.sidecontent, sideFragment);
            ft.a();
            showSideContent();
        } else {
            hideSideContent();
        }
    }

    /**
     * Same sequence as showAlarmScreen, with CameraListFragment in R.id.content.
     */
    public void showCameraScreen() {
        showContentArea();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.b(R.id.content, Fragment.instantiate(this, CameraListFragment.class.getName()));
        ft.a();
    }

    /**
     * Same sequence as showAlarmScreen, with EnergyOverviewFragment in R.id.content.
     */
    public void showEnergyScreen() {
        showContentArea();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.b(R.id.content, Fragment.instantiate(this, EnergyOverviewFragment.class.getName()));
        ft.a();
    }

    /**
     * Same sequence as showAlarmScreen, with SipContactsFragment in R.id.content.
     */
    public void showIntercomScreen() {
        showContentArea();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.b(R.id.content, Fragment.instantiate(this, SipContactsFragment.class.getName()));
        ft.a();
    }

    /**
     * Reverse of showSideContent: the left menu returns and the side panel is hidden. When a side
     * fragment exists it goes into a transaction and the field is cleared, so a second call
     * touches only visibility.
     */
    public void hideSideContent() {
        findViewById(R.id.leftMenu).setVisibility(View.VISIBLE);
        findViewById(R.id.sidecontent).setVisibility(View.GONE);

        if (sideFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.c(sideFragment);
            ft.a();
            ft.a(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            sideFragment = null;
        }
    }

    /**
     * Only toggles visibility; callers place their fragment in R.id.sidecontent before calling.
     * onBackPressed treats a hidden left menu as the sign that this panel is open.
     */
    public void showSideContent() {
        findViewById(R.id.leftMenu).setVisibility(View.GONE);
        findViewById(R.id.sidecontent).setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be known before setContentView because it picks between the white and
        // default layouts, and every findViewById below depends on that choice.
        whiteTheme = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));
        setContentView(whiteTheme ? R.layout.white_activity_main_tablet : R.layout.activity_main_tablet);

        slideLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_left);
        slideRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_right);

        // All eight menu buttons route to onClick, which dispatches on the view id.
        findViewById(R.id.roomsBtn).setOnClickListener(this);
        findViewById(R.id.sceneBtn).setOnClickListener(this);
        findViewById(R.id.camBtn).setOnClickListener(this);
        findViewById(R.id.alarmBtn).setOnClickListener(this);
        findViewById(R.id.intercomBtn).setOnClickListener(this);
        findViewById(R.id.weatherBtn).setOnClickListener(this);
        findViewById(R.id.energyBtn).setOnClickListener(this);
        findViewById(R.id.settingsBtn).setOnClickListener(this);

        elanStatusBar = (LinearLayout) findViewById(R.id.elanStatusBar);
        elanStatusText = (TextView) findViewById(R.id.elanStatusBarTxt);

        // Layout id is spelled baterryStatusBar here and in onClick; both must match the layout.
        batteryStatusBar = (LinearLayout) findViewById(R.id.baterryStatusBar);
        batteryStatusBar.setOnClickListener(this);

        alarmBar = (RelativeLayout) findViewById(R.id.alarmBar);
        alarmText = (TextView) findViewById(R.id.alarmTxt);
        // Mute button; onClick stops the alarm, stores the mute preference and hides alarmBar.
        findViewById(R.id.mute).setOnClickListener(this);

        // Counts launches and may show the rating dialog before the tabs are set up.
        handleRatingPrompt();
        // In cloud builds the sign-out control is always configured, and the login control only
        // while CLOUD_CONNECTED is false.
        if (AppConfig.cloudBuild) {
            setSignOutButton();
            if (!Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
                setLoginButton();
            }
        }
        // Hides unavailable tabs and spreads the button weights before the first tab is
        // highlighted.
        updateMenuButtons();

        // selectTab sets currentTab before showRoomsScreen builds the pager, matching the order
        // onClick uses.
        selectTab(roomsPage);
        showRoomsScreen();
    }

    /**
     * Uses the SharedPreferences file named after the package. While the stored count is 9 or less
     * it is incremented and committed. Once it exceeds 9, the dialog appears on every launch until
     * RATING_DONE_KEY is true. Example: after ten launches the stored value is 10, so the eleventh
     * launch reads 10 and shows the dialog. The local counter shadows the counter field.
     */
    public final void handleRatingPrompt() {
        int counter = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt(AppConfig.RATING_LAUNCH_COUNT_KEY, 0);

        if (counter > 9) {
            // A true RATING_DONE_KEY ends the prompt for good, and in this branch the count is no
            // longer increased.
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean(AppConfig.RATING_DONE_KEY, false)) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialDialog);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_rating, null);
            builder.b(dialogView);
            AlertDialog dialog = builder.c();
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The dialog object exists before the button listeners are attached, because each
            // listener is given it.
            setupRatingDialog(dialogView, dialog);
        } else {
            counter++;
            // commit writes synchronously, so the new count is on disk before onCreate continues.
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt(AppConfig.RATING_LAUNCH_COUNT_KEY, counter).commit();
        }
    }

    /**
     * Loads rooms and rebuilds the pager, the dots and the three room-name labels. With no rooms
     * the whole body is skipped, so pager, adapter and dots keep whatever state they had.
     */
    public final void setupPager() {
        pageList = RoomTable.getAll();
        if (pageList.size() > 0) {
            // currentPageName is the first room's label, and the loop keeps the last index
            // carrying that label. So duplicate labels move the start page: labels [Hall, Kitchen,
            // Hall] give currentPageIndex 2.
            currentPageName = pageList.get(0).label;
            for (int i=0; i < pageList.size(); i++) {
                if (pageList.get(i).label.equals(currentPageName)) {
                    currentPageIndex = i;
                }
            }
            pageCount = pageList.size();
            // A new adapter is created on every call. showRoomsScreen has already run
            // clearFragments, so the pages from the previous adapter have been cleared.
            pagerAdapter = new DevicePagerAdapter2(getSupportFragmentManager());

            pager = (CustomViewPager) findViewById(R.id.fragmentPager);
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(currentPageIndex);

            dotsLayout = (LinearLayout) findViewById(R.id.slideTecky);
            // Old dots are removed because setupPager runs again each time the rooms tab is
            // reopened.
            dotsLayout.removeAllViews();

            List<ImageView> tecky = new ArrayList<ImageView>();
            // Tags run in reverse, from pageCount - 1 down to 0, and each dot is inserted at index
            // 0 below, which flips the order back. For three rooms the list holds tags [2, 1, 0]
            // and the layout ends as [0, 1, 2], so the dot at position i carries tag i.
            for (int i = 0; i <= pageCount - 1; i++) {
                tecky.add(new ImageView(this));
                tecky.get(i).setTag(pageCount - 1 - i);
            }

            // Every dot gets a fixed width of 50; LinearLayout.LayoutParams takes raw pixels here,
            // not density-independent units.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    50, LinearLayout.LayoutParams.WRAP_CONTENT);
            for (ImageView element : tecky) {
                // Tags are boxed Integers, so equals against the autoboxed index matches only the
                // dot for currentPageIndex, which gets the on image of the current theme.
                if (element.getTag().equals(currentPageIndex)) {
                    element.setImageResource(whiteTheme ? R.drawable.w_tecky_stranky_on : R.drawable.tecky_stranky_on);
                } else {
                    element.setImageResource(whiteTheme ? R.drawable.w_tecky_stranky_off : R.drawable.tecky_stranky_off);
                }

                dotsLayout.addView(element, 0, params);
            }

            final TextView actual = (TextView) findViewById(R.id.actual);
            final TextView nextLeft = (TextView) findViewById(R.id.nextLeft);
            final TextView nextRight = (TextView) findViewById(R.id.nextRight);
            // The middle label shows the current room and the side labels its neighbours, all
            // uppercased; a side with no neighbour is blank. With rooms [A, B, C] and index 0:
            // middle A, left empty, right B.
            actual.setText(pageList.get(currentPageIndex).label.toUpperCase());
            if (currentPageIndex > 0) {
                nextLeft.setText(pageList.get(currentPageIndex - 1).label.toUpperCase());
            }else {
                nextLeft.setText("");
            }
            if (currentPageIndex < pageList.size()-1) {
                nextRight.setText(pageList.get(currentPageIndex + 1).label.toUpperCase());
            }else {
                nextRight.setText("");
            }

            if(currentPageIndex == -1){
                if(pageList.size() > 0)
                    nextLeft.setText(pageList.get(pageList.size() - 1).label.toUpperCase());
                else
                    nextLeft.setText("");
            }

            pager.a(new RoomPageChangeListener(this, actual, tecky, params, nextLeft, nextRight));

            pager.setOnTouchListener(new PagerTouchListener(this));
        }
    }

    /**
     * Starts from 8, one share per menu button, and subtracts one for each optional tab hidden.
     * Cameras hide when CameraTable.count2 is below 1. Intercom hides when SIP is off or the cloud
     * is connected, energy when no RFPM is selected or the cloud is connected. Alarm hides when
     * its preference is off, and weather when disabled or the cloud is connected.
     */
    public final void updateMenuButtons() {
        int weight = 8;

        // Each optional button is made visible again before its test, so a button hidden by an
        // earlier call comes back once its condition clears. This matters because onResume calls
        // this method on every return.
        findViewById(R.id.camBtn).setVisibility(View.VISIBLE);
        if (CameraTable.count2() < 1) {
            weight--;
            findViewById(R.id.camBtn).setVisibility(View.GONE);
        }

        findViewById(R.id.intercomBtn).setVisibility(View.VISIBLE);
        if (!Preferences.INSTANCE.readBoolean(getString(R.string.sipkey)) || Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
            weight--;
            findViewById(R.id.intercomBtn).setVisibility(View.GONE);
        }

        findViewById(R.id.energyBtn).setVisibility(View.VISIBLE);
        if (ElanDao.getSelectedRfpm() == null || Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
            weight--;
            findViewById(R.id.energyBtn).setVisibility(View.GONE);
        }

        findViewById(R.id.alarmBtn).setVisibility(View.VISIBLE);
        if (!Preferences.INSTANCE.readBoolean(getString(R.string.alarmKey))) {
            weight--;
            findViewById(R.id.alarmBtn).setVisibility(View.GONE);
        }

        findViewById(R.id.weatherBtn).setVisibility(View.VISIBLE);
        if (!Preferences.INSTANCE.readBoolean(getString(R.string.enableWeather)) || Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
            weight--;
            findViewById(R.id.weatherBtn).setVisibility(View.GONE);
        }

        //Evenly managed weights
        float weightSize = 100f / (float) weight;
        // Rooms, scenes and settings are never hidden, so the weight ends between 3 and 8 and the
        // division never divides by zero. Example: no cameras and weather off leave 6, so each
        // button gets 100 / 6 ≈ 16.67. Hidden buttons also receive the weight but take no space
        // while GONE.
        setButtonWeight(R.id.roomsBtn, weightSize);
        setButtonWeight(R.id.sceneBtn, weightSize);
        setButtonWeight(R.id.camBtn, weightSize);
        setButtonWeight(R.id.alarmBtn, weightSize);
        setButtonWeight(R.id.intercomBtn, weightSize);
        setButtonWeight(R.id.weatherBtn, weightSize);
        setButtonWeight(R.id.energyBtn, weightSize);
        setButtonWeight(R.id.settingsBtn, weightSize);
    }

    /**
     * The weight changes only when the view sits in a LinearLayout; setLayoutParams is called
     * again so the new weight is applied in the next layout pass.
     */
    public final void setButtonWeight(int id, float w) {
        if (findViewById(id).getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams parmsImg = (LinearLayout.LayoutParams) findViewById(id).getLayoutParams();
            parmsImg.weight = w;
            findViewById(id).setLayoutParams(parmsImg);
        }
    }

    /**
     * Reverse of showContentArea: clears fragments, hides the content frame, shows the pager
     * container and rebuilds the pager from RoomTable each time.
     */
    public void showRoomsScreen() {
        clearFragments();
        findViewById(R.id.content).setVisibility(View.GONE);
        findViewById(R.id.pagerLayout).setVisibility(View.VISIBLE);
        setupPager();
    }

    /**
     * Gathers every fragment the support manager reports into a single transaction. A null list is
     * skipped, and so are null entries in it.
     */
    public final void clearFragments() {
        if (getSupportFragmentManager().getFragments() != null) {
            List<Fragment> frl = getSupportFragmentManager().getFragments();

            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            for (Fragment f : frl) {
                if (f != null) {
                    trans.c(f);
                }
            }
            trans.a();
            getSupportFragmentManager().getFragments().size();
        }
    }

    /**
     * Runs at the start of every non-room screen switch. clearPager also calls clearFragments, so
     * the new fragment is created only after the old pages have gone.
     */
    public final void showContentArea() {
        findViewById(R.id.content).setVisibility(View.VISIBLE);
        findViewById(R.id.pagerLayout).setVisibility(View.GONE);
        clearPager();
    }

    /**
     * Drops the pager's child views and both references, so the next setupPager looks up the pager
     * view again and builds a new adapter.
     */
    public final void clearPager() {
        if (pager != null) {
            pager.removeAllViews();
            pager = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        this.clearFragments();
    }

    /**
     * Resets all eight menu icons and labels to the off state of the current theme. selectTab
     * calls it first and then lights only the chosen tab.
     */
    public final void updateMenuColors() {
        if (whiteTheme) {
            ((ImageView) findViewById(R.id.roomsImg)).setImageResource(R.drawable.w_mistnosti_off);
            ((TextView) findViewById(R.id.roomsTxt)).setTextColor(getResources().getColor(R.color.white_grey_to_white_click));

            ((ImageView) findViewById(R.id.sceneImg)).setImageResource(R.drawable.w_sceny_off);
            ((TextView) findViewById(R.id.sceneTxt)).setTextColor(getResources().getColor(R.color.white_grey_to_white_click));

            ((ImageView) findViewById(R.id.camImg)).setImageResource(R.drawable.w_kamery_off);
            ((TextView) findViewById(R.id.camTxt)).setTextColor(getResources().getColor(R.color.white_grey_to_white_click));

            ((ImageView) findViewById(R.id.alarmsImg)).setImageResource(R.drawable.w_alarm_off_tablet);
            ((TextView) findViewById(R.id.alarmsTxt)).setTextColor(getResources().getColor(R.color.white_grey_to_white_click));

            ((ImageView) findViewById(R.id.intercomImg)).setImageResource(R.drawable.w_intercom_off);
            ((TextView) findViewById(R.id.intercomTxt)).setTextColor(getResources().getColor(R.color.white_grey_to_white_click));

            ((ImageView) findViewById(R.id.weatherImg)).setImageResource(R.drawable.w_pocasi_off);
            ((TextView) findViewById(R.id.weatherTxt)).setTextColor(getResources().getColor(R.color.white_grey_to_white_click));

            ((ImageView) findViewById(R.id.energyImg)).setImageResource(R.drawable.w_mereni_energii_off);
            ((TextView) findViewById(R.id.energyTxt)).setTextColor(getResources().getColor(R.color.white_grey_to_white_click));

            ((ImageView) findViewById(R.id.settingsImg)).setImageResource(R.drawable.w_nastaveni_off_tablet);
            ((TextView) findViewById(R.id.settingsTxt)).setTextColor(getResources().getColor(R.color.white_grey_to_white_click));
        } else {
            ((ImageView) findViewById(R.id.roomsImg)).setImageResource(R.drawable.mistnosti_off);
            ((TextView) findViewById(R.id.roomsTxt)).setTextColor(getResources().getColor(R.color.room_text));

            ((ImageView) findViewById(R.id.sceneImg)).setImageResource(R.drawable.sceny_off);
            ((TextView) findViewById(R.id.sceneTxt)).setTextColor(getResources().getColor(R.color.room_text));

            ((ImageView) findViewById(R.id.camImg)).setImageResource(R.drawable.kamery_off);
            ((TextView) findViewById(R.id.camTxt)).setTextColor(getResources().getColor(R.color.room_text));

            ((ImageView) findViewById(R.id.alarmsImg)).setImageResource(R.drawable.alarm_off_tablet);
            ((TextView) findViewById(R.id.alarmsTxt)).setTextColor(getResources().getColor(R.color.room_text));

            ((ImageView) findViewById(R.id.intercomImg)).setImageResource(R.drawable.intercom_off);
            ((TextView) findViewById(R.id.intercomTxt)).setTextColor(getResources().getColor(R.color.room_text));

            ((ImageView) findViewById(R.id.weatherImg)).setImageResource(R.drawable.pocasi_off);
            ((TextView) findViewById(R.id.weatherTxt)).setTextColor(getResources().getColor(R.color.room_text));

            ((ImageView) findViewById(R.id.energyImg)).setImageResource(R.drawable.mereni_energii_off);
            ((TextView) findViewById(R.id.energyTxt)).setTextColor(getResources().getColor(R.color.room_text));

            ((ImageView) findViewById(R.id.settingsImg)).setImageResource(R.drawable.nastaveni_off_tablet);
            ((TextView) findViewById(R.id.settingsTxt)).setTextColor(getResources().getColor(R.color.room_text));
        }
    }

    /**
     * The rate and don't-show-again listeners share one SharedPreferences editor, while the
     * maybe-later listener only receives the dialog.
     */
    public final void setupRatingDialog(View view, final AlertDialog dialog) {
        final SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();

        view.findViewById(R.id.rate_dialog_yes).setOnClickListener(new RateClickListener(
                this, editor, dialog));

        view.findViewById(R.id.rate_dialog_maybe).setOnClickListener(new DismissClickListener(this, dialog));

        view.findViewById(R.id.rate_dialog_no).setOnClickListener(new DontShowAgainClickListener(this, editor, dialog));
    }

    /**
     * Records the tab and highlights it: on icon and purple label in the white theme, on icon and
     * b_blue_water label otherwise. A value outside 0 to 7 leaves every tab in its off state.
     */
    public final void selectTab(int tab) {
        currentTab = tab;
        updateMenuColors();
        if (whiteTheme) {
            switch (tab) {
                case 0:
                    ((ImageView) findViewById(R.id.roomsImg)).setImageResource(R.drawable.w_mistnosti_on);
                    ((TextView) findViewById(R.id.roomsTxt)).setTextColor(getResources().getColor(R.color.purple));
                    break;
                case 1:
                    ((ImageView) findViewById(R.id.sceneImg)).setImageResource(R.drawable.w_sceny_on);
                    ((TextView) findViewById(R.id.sceneTxt)).setTextColor(getResources().getColor(R.color.purple));
                    break;
                case 2:
                    ((ImageView) findViewById(R.id.camImg)).setImageResource(R.drawable.w_kamery_on);
                    ((TextView) findViewById(R.id.camTxt)).setTextColor(getResources().getColor(R.color.purple));
                    break;
                case 3:
                    ((ImageView) findViewById(R.id.alarmsImg)).setImageResource(R.drawable.w_alarm_on_tablet);
                    ((TextView) findViewById(R.id.alarmsTxt)).setTextColor(getResources().getColor(R.color.purple));
                    break;
                case 4:
                    ((ImageView) findViewById(R.id.intercomImg)).setImageResource(R.drawable.w_intercom_on);
                    ((TextView) findViewById(R.id.intercomTxt)).setTextColor(getResources().getColor(R.color.purple));
                    break;
                case 5:
                    ((ImageView) findViewById(R.id.weatherImg)).setImageResource(R.drawable.w_pocasi_on);
                    ((TextView) findViewById(R.id.weatherTxt)).setTextColor(getResources().getColor(R.color.purple));
                    break;
                case 6:
                    ((ImageView) findViewById(R.id.energyImg)).setImageResource(R.drawable.w_mereni_energii_on);
                    ((TextView) findViewById(R.id.energyTxt)).setTextColor(getResources().getColor(R.color.purple));
                    break;
                case 7:
                    ((ImageView) findViewById(R.id.settingsImg)).setImageResource(R.drawable.w_nastaveni_on_tablet);
                    ((TextView) findViewById(R.id.settingsTxt)).setTextColor(getResources().getColor(R.color.purple));
                    break;
            }
        } else {
            switch (tab) {
                case 0:
                    ((ImageView) findViewById(R.id.roomsImg)).setImageResource(R.drawable.mistnosti_on);
                    ((TextView) findViewById(R.id.roomsTxt)).setTextColor(getResources().getColor(R.color.b_blue_water));
                    break;
                case 1:
                    ((ImageView) findViewById(R.id.sceneImg)).setImageResource(R.drawable.sceny_on);
                    ((TextView) findViewById(R.id.sceneTxt)).setTextColor(getResources().getColor(R.color.b_blue_water));
                    break;
                case 2:
                    ((ImageView) findViewById(R.id.camImg)).setImageResource(R.drawable.kamery_on);
                    ((TextView) findViewById(R.id.camTxt)).setTextColor(getResources().getColor(R.color.b_blue_water));
                    break;
                case 3:
                    ((ImageView) findViewById(R.id.alarmsImg)).setImageResource(R.drawable.alarm_on);
                    ((TextView) findViewById(R.id.alarmsTxt)).setTextColor(getResources().getColor(R.color.b_blue_water));
                    break;
                case 4:
                    ((ImageView) findViewById(R.id.intercomImg)).setImageResource(R.drawable.intercom_on);
                    ((TextView) findViewById(R.id.intercomTxt)).setTextColor(getResources().getColor(R.color.b_blue_water));
                    break;
                case 5:
                    ((ImageView) findViewById(R.id.weatherImg)).setImageResource(R.drawable.pocasi_on);
                    ((TextView) findViewById(R.id.weatherTxt)).setTextColor(getResources().getColor(R.color.b_blue_water));
                    break;
                case 6:
                    ((ImageView) findViewById(R.id.energyImg)).setImageResource(R.drawable.mereni_energii_on);
                    ((TextView) findViewById(R.id.energyTxt)).setTextColor(getResources().getColor(R.color.b_blue_water));
                    break;
                case 7:
                    ((ImageView) findViewById(R.id.settingsImg)).setImageResource(R.drawable.nastaveni_on_tablet);
                    ((TextView) findViewById(R.id.settingsTxt)).setTextColor(getResources().getColor(R.color.b_blue_water));
                    break;
            }
        }
    }

    /**
     * A hidden left menu means the side panel is open, so Back closes that panel and stops there.
     * Only with the menu visible is the exit dialog built, from the exit title, the platform no
     * string with a null listener, and the yes string with ExitDialogListener.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.leftMenu).getVisibility() != View.VISIBLE) {
            hideSideContent();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialDialog);
        builder.a(R.string.confirm_exit_dialog_title);
        builder.a(android.R.string.no, null);
        builder.c(android.R.string.yes, new ExitDialogListener(this));
        builder.a().show();
    }

    /**
     * Dispatches every click by view id. Tab buttons act only when their tab differs from
     * currentTab, so pressing the tab already open does not rebuild its screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signInOutBtn:
                // The sign-out button always passes signout=true, while controlBoxRight passes the
                // current CLOUD_CONNECTED value. Both use FLAG_ACTIVITY_CLEAR_TOP, so activities
                // above an existing login form are closed.
                startActivity(new Intent(ActivityMainTablet.this, ActivityAppLoginForm.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("signout", true));
                break;
            case R.id.controlBoxRight:
                startActivity(new Intent(ActivityMainTablet.this, ActivityAppLoginForm.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("signout", Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")));
                break;
            case R.id.roomsBtn:
                if (currentTab != roomsPage) {
                    // selectTab must come before updateBatteryVisibility, which reads currentTab
                    // to decide whether the battery bar may appear at all.
                    selectTab(roomsPage);
                    showRoomsScreen();
                    updateBatteryVisibility();
                }
                break;
            case R.id.sceneBtn:
                if (currentTab != scenePage) {
                    selectTab(scenePage);
                    showSceneScreen();
                    updateBatteryVisibility();
                }
                break;
            case R.id.camBtn:
                if (currentTab != cameraPage) {
                    selectTab(cameraPage);
                    showCameraScreen();
                    updateBatteryVisibility();
                }
                break;
            case R.id.alarmBtn:
                if (currentTab != alarmPage) {
                    selectTab(alarmPage);
                    showAlarmScreen();
                    updateBatteryVisibility();
                }
                break;
            case R.id.intercomBtn:
                if (currentTab != intercomPage) {
                    selectTab(intercomPage);
                    showIntercomScreen();
                    updateBatteryVisibility();
                }
                break;
            case R.id.weatherBtn:
                if (currentTab != weatherPage) {
                    selectTab(weatherPage);
                    showWeatherScreen();
                    updateBatteryVisibility();
                }
                break;
            case R.id.energyBtn:
                if (currentTab != energyPage) {
                    selectTab(energyPage);
                    showEnergyScreen();
                    updateBatteryVisibility();
                }
                break;
            case R.id.exitBtn:
                // Same dialog content as onBackPressed, but the yes string is paired with
                // ExitConfirmListener instead.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialDialog);
                builder.a(R.string.confirm_exit_dialog_title);
                builder.a(android.R.string.no, null);
                builder.c(android.R.string.yes, new ExitConfirmListener(this));
                builder.a().show();
                break;
            case R.id.helpBtn:
                ManualViewer.INSTANCE.showManual(this);
                break;
            // Settings opens a separate activity and leaves currentTab and the highlight
            // unchanged.
            case R.id.settingsBtn:
                startActivity(new Intent(ActivityMainTablet.this, ActivitySettings.class));
                break;
            case R.id.eshopBtn:
                startActivity(new Intent(ActivityMainTablet.this, ActivityEshop.class));
                break;
            case R.id.historyBtn:
                startActivity(new Intent(ActivityMainTablet.this, ActivityHistory.class));
                break;
            case R.id.mute:
                // Stops the alarm and stores the muteAlarmAndVibrator preference as true before
                // hiding the bar.
                Application.stopAlarm();
                Preferences.INSTANCE.writeBoolean(getString(R.string.muteAlarmAndVibrator), true);
                alarmBar.setVisibility(View.GONE);
                break;
            case R.id.baterryStatusBar:
                //Shows the battery fragment on the right side of the screen.
                showSideFragment();
                break;
        }
    }

    public void showSceneScreen() {
        showContentArea();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.b(R.id.content, Fragment.instantiate(this, FragScenes.class.getName()));
        ft.a();
    }

    public void showWeatherScreen() {
        showContentArea();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.b(R.id.content, Fragment.instantiate(this, WeatherFragment.class.getName()));
        ft.a();
    }

    /**
     * Returns false so long clicks are not consumed; no view in this class is given this listener.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * Opening the options menu launches settings instead. Returning false tells Android not to
     * display a menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        startActivity(new Intent(ActivityMainTablet.this, ActivitySettings.class));
        return false;
    }

    /**
     * Stops the connection monitor again after onPause. A NullPointerException thrown while
     * stopping is printed and otherwise ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (sipHelper != null) {
                sipHelper.stop();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the monitor, then unregisters all twelve receivers that onResume registered. If one
     * call throws IllegalArgumentException, the calls after it in the block are skipped and the
     * exception is logged.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (sipHelper != null)
            sipHelper.stop();

        try {
            unregisterReceiver(detectorReceiver);
            unregisterReceiver(batteryReceiver);
            unregisterReceiver(cloudUpdateReceiver);
            unregisterReceiver(installEndReceiver);
            unregisterReceiver(installErrorReceiver);
            unregisterReceiver(installBeginReceiver);
            unregisterReceiver(connectedReceiver);
            unregisterReceiver(elanApiOldReceiver);
            unregisterReceiver(elanApiNotOldReceiver);
            unregisterReceiver(appApiOldReceiver);
            unregisterReceiver(loadingFinishedReceiver);
            unregisterReceiver(unauthorizedReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(ActivityMainTablet.class.toString(), e.getMessage(), e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Font scale and fullscreen UI are reapplied on every resume, before the receivers are
        // registered.
        Application.resetFontScale();
        Application.setFullscreenUi(getWindow().getDecorView());
        // checkForUpdates rewrites pref_update_available at the start of each resume.
        checkForUpdates();
        // Time sync is scheduled one second after each resume, only while the syncTime preference
        // is on.
        if (Preferences.INSTANCE.readBoolean(getString(R.string.syncTime))) {
            scheduleSyncTime();
        }

        registerReceiver(detectorReceiver, new IntentFilter("detector_active_notification"));
        registerReceiver(batteryReceiver, new IntentFilter("battery_notification"));
        registerReceiver(cloudUpdateReceiver, new IntentFilter("CLOUD_DEVICE_UPDATE_IS_AVAILABLE"));
        // These actions are prefixed with the package name, while detector_active_notification,
        // battery_notification, CLOUD_DEVICE_UPDATE_IS_AVAILABLE and loadingFinished are plain
        // strings. A sender has to use the same form to reach these receivers.
        registerReceiver(installBeginReceiver, new IntentFilter(this.getPackageName() + "INSTALLATION_BEGIN"));
        registerReceiver(installEndReceiver, new IntentFilter(this.getPackageName() + "INSTALLATION_END"));
        registerReceiver(installErrorReceiver, new IntentFilter(this.getPackageName() + "INSTALLATION_ERROR"));
        registerReceiver(connectedReceiver, new IntentFilter(getPackageName() + "intent_connected"));
        registerReceiver(appApiOldReceiver, new IntentFilter(getPackageName() + "intent_app_api_old"));
        registerReceiver(elanApiOldReceiver, new IntentFilter(getPackageName() + "intent_elan_api_old"));
        registerReceiver(elanApiNotOldReceiver, new IntentFilter(getPackageName() + "intent_elan_api_not_old"));
        registerReceiver(loadingFinishedReceiver, new IntentFilter("loadingFinished"));
        registerReceiver(unauthorizedReceiver, new IntentFilter(getPackageName() + "UNAUTHORIZED_DEVICE"));
        // Each resume asks RequestService for an install request.
        startService(new Intent(this, RequestService.class).putExtra("requestType", RequestService.RequestType.install));
        Application.updateDetectorAlarm();
        updateBatteryVisibility();
        // instance is assigned only after receivers and services have been started.
        instance = this;

        // LinphoneService is started only while the SIP preference is on.
        if (Preferences.INSTANCE.readBoolean(getString(R.string.sipkey))) {
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
        }

        // The monitor is created once, with this activity as its listener, and restarted on every
        // resume to pair with the stop in onPause.
        if (sipHelper == null) {
            //Background checking of ELAN connections
            sipHelper = new ConnectionMonitor();
            sipHelper.setListener(this);
        }
        sipHelper.start();

        // In cloud builds the right control box is shown, unless the cloud feature dialog was
        // already shown and dontUseCloudFeatures is set.
        if (AppConfig.cloudBuild) {
            findViewById(R.id.controlBoxRight).setVisibility(View.VISIBLE);
            if (Preferences.INSTANCE.readBoolean(getString(R.string.wasCloudFeatureDialogShowed)) && Preferences.INSTANCE.readBoolean(getString(R.string.dontUseCloudFeatures))) {
                findViewById(R.id.controlBoxRight).setVisibility(View.GONE);
            }
        }

        // Menu visibility is recomputed because the SIP, alarm, weather, camera and cloud
        // conditions it reads can differ after returning from another activity.
        updateMenuButtons();
    }

    //Stores whether a newer version is available for any selected ELAN
    public final void checkForUpdates() {
        // The flag is reset to false first and set to true for any selected ELAN with a newer
        // stored update. Nothing in the loop sets it back to false, so one outdated ELAN is
        // enough.
        Boolean isNewVer = false;
        List<Device2> devices = ElanDao.getSelectedList(false);
        Preferences.INSTANCE.writeBoolean("pref_update_available", isNewVer);
        if (devices != null) {
            for (Device2 elan : devices) {
                String oldVer = elan.version;
                String newVer = UpdateChecker.getStoredUpdate(elan.description, this.getApplicationContext());
                // A stored update counts only when compareVersions(oldVer, newVer) is negative, a
                // stored version exists and the current version string is not empty.
                if (CommonUtils.compareVersions(oldVer, newVer) < 0 && newVer != null && !oldVer.equals("")) {
                    Log.d(ActivityMainTablet.class.toString(), "New version available");
                    Preferences.INSTANCE.writeBoolean("pref_update_available", true);
                }
            }
        } else {
            Preferences.INSTANCE.writeBoolean("pref_update_available", isNewVer);
        }
    }

    /**
     * The Handler binds to the calling thread's looper, which is the main thread when called from
     * onResume. TimeSyncTask receives it along with the activity and runs after 1000 ms.
     */
    public void scheduleSyncTime() {
        Handler handler = new Handler();
        handler.postDelayed(new TimeSyncTask(this, handler), 1000L); //Delay by 1 sec.
    }

    /**
     * Of the LinphoneCoreListener callbacks below, only two have a body: callState logs each state
     * at error level under the tag StateMain, and fileTransferSend returns 0.
     */
    @Override
    public void authInfoRequested(LinphoneCore linphoneCore, String s, String s1, String s2) {

    }

    @Override
    public void authenticationRequested(LinphoneCore linphoneCore, LinphoneAuthInfo linphoneAuthInfo, LinphoneCore.AuthMethod authMethod) {

    }

    @Override
    public void callEncryptionChanged(LinphoneCore linphoneCore, LinphoneCall linphoneCall, boolean b, String s) {

    }

    @Override
    public void callState(LinphoneCore linphoneCore, LinphoneCall linphoneCall, LinphoneCall.State state, String s) {
        Log.e("StateMain", state.toString());
    }

    @Override
    public void callStatsUpdated(LinphoneCore linphoneCore, LinphoneCall linphoneCall, LinphoneCallStats linphoneCallStats) {

    }

    @Override
    public void configuringStatus(LinphoneCore linphoneCore, LinphoneCore.RemoteProvisioningState remoteProvisioningState, String s) {

    }

    @Override
    public void displayMessage(LinphoneCore linphoneCore, String s) {

    }

    @Override
    public void displayStatus(LinphoneCore linphoneCore, String s) {

    }

    @Override
    public void displayWarning(LinphoneCore linphoneCore, String s) {

    }

    @Override
    public void dtmfReceived(LinphoneCore linphoneCore, LinphoneCall linphoneCall, int i) {

    }

    @Override
    public void ecCalibrationStatus(LinphoneCore linphoneCore, LinphoneCore.EcCalibratorStatus ecCalibratorStatus, int i, Object o) {

    }

    @Override
    public void fileTransferProgressIndication(LinphoneCore linphoneCore, LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, int i) {

    }

    @Override
    public void fileTransferRecv(LinphoneCore linphoneCore, LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, byte[] bytes, int i) {

    }

    @Override
    public int fileTransferSend(LinphoneCore linphoneCore, LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, ByteBuffer byteBuffer, int i) {
        return 0;
    }

    @Override
    public void friendListCreated(LinphoneCore linphoneCore, LinphoneFriendList linphoneFriendList) {

    }

    @Override
    public void friendListRemoved(LinphoneCore linphoneCore, LinphoneFriendList linphoneFriendList) {

    }

    @Override
    public void globalState(LinphoneCore linphoneCore, LinphoneCore.GlobalState globalState, String s) {

    }

    @Override
    public void infoReceived(LinphoneCore linphoneCore, LinphoneCall linphoneCall, LinphoneInfoMessage linphoneInfoMessage) {

    }

    @Override
    public void isComposingReceived(LinphoneCore linphoneCore, LinphoneChatRoom linphoneChatRoom) {

    }

    @Override
    public void messageReceived(LinphoneCore linphoneCore, LinphoneChatRoom linphoneChatRoom, LinphoneChatMessage linphoneChatMessage) {

    }

    @Override
    public void messageReceivedUnableToDecrypted(LinphoneCore linphoneCore, LinphoneChatRoom linphoneChatRoom, LinphoneChatMessage linphoneChatMessage) {

    }

    @Override
    public void networkReachableChanged(LinphoneCore linphoneCore, boolean b) {

    }

    @Override
    public void newSubscriptionRequest(LinphoneCore linphoneCore, LinphoneFriend linphoneFriend, String s) {

    }

    @Override
    public void notifyPresenceReceived(LinphoneCore linphoneCore, LinphoneFriend linphoneFriend) {

    }

    @Override
    public void notifyReceived(LinphoneCore linphoneCore, LinphoneCall linphoneCall, LinphoneAddress linphoneAddress, byte[] bytes) {

    }

    @Override
    public void notifyReceived(LinphoneCore linphoneCore, LinphoneEvent linphoneEvent, String s, LinphoneContent linphoneContent) {

    }

    @Override
    public void publishStateChanged(LinphoneCore linphoneCore, LinphoneEvent linphoneEvent, PublishState publishState) {

    }

    @Override
    public void registrationState(LinphoneCore linphoneCore, LinphoneProxyConfig linphoneProxyConfig, LinphoneCore.RegistrationState registrationState, String s) {

    }

    @Override
    public void show(LinphoneCore linphoneCore) {

    }

    @Override
    public void subscriptionStateChanged(LinphoneCore linphoneCore, LinphoneEvent linphoneEvent, SubscriptionState subscriptionState) {

    }

    @Override
    public void transferState(LinphoneCore linphoneCore, LinphoneCall linphoneCall, LinphoneCall.State state) {

    }

    @Override
    public void uploadProgressIndication(LinphoneCore linphoneCore, int i, int i1) {

    }

    @Override
    public void uploadStateChanged(LinphoneCore linphoneCore, LinphoneCore.LogCollectionUploadState logCollectionUploadState, String s) {

    }

    /**
     * Connection monitor callbacks set the ELAN's connected field, the same field
     * updateElanStatusBar tests, and persist it through ElanDao.updateAvailability.
     */
    @Override
    public void onDeviceFailed(Device2 elan) {
        elan.connected = false;
        ElanDao.updateAvailability(elan);
    }

    @Override
    public void onDeviceConnected(Device2 elan) {
        elan.connected = true;
        ElanDao.updateAvailability(elan);
    }

    /**
     * Builds the disconnected string followed by each pending name and ", ", then cuts at the last
     * ", " to drop the trailing separator. Example: pending [Hall, Garage] gives "<disconnected>:
     * Hall, Garage". The size check matters: with no names, lastIndexOf would return -1 and
     * substring would throw.
     */
    @Override
    public void onPendingChanged(List<String> pending) {
        String msg = getString(R.string.disconnected) + ": ";
        for (String name : pending) {
            msg += name + ", ";
        }

        if (pending.size() > 0) {
            msg = msg.substring(0, msg.lastIndexOf(", "));
            elanStatusBar.setVisibility(View.VISIBLE);
            elanStatusText.setText(msg);
        } else {
            elanStatusBar.setVisibility(View.GONE);
        }
    }

    /**
     * compareAndSet lets only the first caller build and show the dialog; later calls return
     * quietly while the flag stays true. The dialog pairs elan_update_btn with
     * OpenSettingsClickListener and change_elan with OpenElanClickListener, and is kept in
     * updateDialog.
     */
    public final void showUpdateDialog() {
        if (updateDialogShown.compareAndSet(false, true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialDialog);
            builder.b(R.string.elan_update_title);
            builder.a(false);
            builder.a(R.string.elan_need_update);
            builder.a(false);
            builder.c(R.string.elan_update_btn, new OpenSettingsClickListener(this));
            builder.a(R.string.change_elan, new OpenElanClickListener(this));
            updateDialog = builder.a();
            updateDialog.show();
        }
    }

    /**
     * Passes name to DeviceTable.getByServerId and picks a side fragment from the device type. A
     * type without its own case gets ClimateFragment only when productType is exactly "Nilan", and
     * no fragment otherwise. The panel opens only if a fragment exists and the device has a
     * stateArray; otherwise hideSideContent runs, which also clears sideFragment.
     */
    public void openDetail(String name, String serverId) {
        Device device = DeviceTable.getByServerId(name);
        switch (Device.getDeviceType(device)) {
            case white:
                sideFragment = DeviceWhiteFragment.newInstance(device);
                break;
            case rgb:
                sideFragment = ColorPickerFragment.newInstance(device);
                break;
            case heatCollArea:
                sideFragment = HeatModeFragment.newInstance(device);
                break;
            case heatThermoVentil:
                sideFragment = HeatValveDialog.newInstance(device);
                break;
            case integer:
                sideFragment = LightPickerFragment.newInstance(device);
                break;
            case shutters:
                sideFragment = ShuttersFragment.newInstance(device);
                break;
            case bool:
                sideFragment = BoolDeviceFragment.newInstance(device);
                break;
            case gate:
                sideFragment = GateFragment.newInstance(device);
                break;
            case detector:
                // Fully qualified because app.ui.AlarmFragment, used by showAlarmScreen, is also
                // imported.
                sideFragment = app.alarm.ui.AlarmFragment.newInstance(device);
                break;
            default:
                if ("Nilan".equals(device.productType)) {
                    sideFragment = ClimateFragment.newInstance(device);
                } else {
                    sideFragment = null;
                }
        }

        if (sideFragment != null && device.stateArray != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.b(R.id.sidecontent, sideFragment);
            ft.a();
            showSideContent();
        } else {
            hideSideContent();
        }
    }

    //Shows the battery status bar on the rooms tab when a device or channel reports it
    public final void updateBatteryVisibility() {
        // Devices are loaded before the tab check and the bar is hidden first, so outside the
        // rooms tab the method returns with the bar hidden.
        Device[] devices = DeviceTable.getByServerIdsOrdered(getContentResolver(), null);
        batteryStatusBar.setVisibility(View.GONE);
        if (currentTab != roomsPage) return;
        if (devices != null) {
            for (Device d : devices) {
                if (d.findStateByKey(DeviceParameter.ParamType.battery) != null) {
                    // A device shows the bar when its battery state is valid and its flag is
                    // false. One match is enough, and later devices cannot hide the bar again.
                    if (d.findStateByKey(DeviceParameter.ParamType.battery).valid && !d.findStateByKey(DeviceParameter.ParamType.battery).flag) {
                        batteryStatusBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Sensor channels with low battery also show the bar, independently of the device check
        // above.
        List<DeviceChannel2> channels = ChannelEvents.getChannels();
        for (DeviceChannel2 ch : channels) {
            if (ch.isSensor() && ch.isBatteryLow()) {
                batteryStatusBar.setVisibility(View.VISIBLE);
            }
        }
    }

    //Shows ELAN connection issues
    public final void updateElanStatusBar() {
        // Uses the same message format as onPendingChanged, but lists the labels of
        // ElanDao.getCloudSelected devices whose connected is false. Example: X connected, Y and Z
        // not gives "<disconnected>: Y, Z". With none disconnected the bar stays hidden and no
        // trimming happens.
        elanStatusBar.setVisibility(View.GONE);
        Boolean notConnected = false;
        List<Device2> devices = ElanDao.getCloudSelected();
        String msg = getString(R.string.disconnected) + ": ";
        for (Device2 device : devices) {
            if (device.connected == false) {
                notConnected = true;
                msg += device.label + ", ";
            }
        }

        if (notConnected) {
            msg = msg.substring(0, msg.lastIndexOf(", "));
            elanStatusBar.setVisibility(View.VISIBLE);
            elanStatusText.setText(msg);
        } else {
            elanStatusBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the same objects as getUpdateDialogFlag and getRooms; this pair types the room list
     * as List<Room>.
     */
    public static AtomicBoolean getUpdateDialogShown(ActivityMainTablet owner) {
        return owner.updateDialogShown;
    }

    public static List<Room> getPageList(ActivityMainTablet owner) {
        return owner.pageList;
    }
}
