/*
 * Runs the home screen: a side menu, status bars for alarms, batteries and disconnected
 * controllers, and a swipeable pager whose pages come from a menu list filtered by stored
 * preferences and database counts. onCreate inflates one of two layouts according to the
 * white-theme preference and routes clicks into onClick. onResume rebuilds the pager through
 * setupPager, refreshes the bars, registers thirteen broadcast receivers and starts a
 * ConnectionMonitor that reports back through onDeviceConnected, onDeviceFailed and
 * onPendingChanged. onPause stops that monitor and unregisters the same receivers. The static
 * instance is set on each resume, and static accessors expose single fields of a given activity.
 */
package cz.dratemex.ihcmarf.activity;

import android.support.v4.app.Fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.devices.ActivityActionDevices;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.view.CustomViewPager;

import app.ui.AlarmStatusReceiver3;
import app.ui.ConnectionStateReceiver;
import app.ui.DismissDialogClickListener;
import app.ui.RateClickListener;
import app.ui.ExitConfirmListener2;
import app.ui.ExitPromptListener;
import app.ui.FirmwareUpdateReceiver;
import app.ui.InstallBeginMainReceiver;
import app.ui.InstallEndMainReceiver;
import app.ui.InstallErrorMainReceiver;
import app.ui.MainActivityReceiver;
import app.ui.MainDismissProgressReceiver;
import app.ui.MainElanListener;
import app.ui.MainEmptyReceiver;
import app.ui.MainOthersSettingsListener;
import app.ui.MainPageChangeListener;
import app.ui.MainReceiver;
import app.ui.MainRefreshReceiver;
import app.ui.MainResumeReceiver;
import app.ui.RedAlarmRunnable;
import app.ui.SaveWhiteModeClickListener;
import cz.dratemex.ihcmarf.scenes.FragScenes;
import app.ui.ServiceAwareActivity;
import app.ui.TimeSyncTask2;
import app.ui.UnauthorizedReceiver;
import app.util.AppConfig;
import app.util.CommonUtils;
import app.util.ManualViewer;
import app.util.Preferences;
import app.device.Device;
import app.device.Device2;
import app.device.DeviceChannel2;
import app.device.DeviceParameter;
import app.network.ConnectionMonitor;
import app.network.UpdateChecker;
import app.database.CameraTable;
import app.database.ChannelEvents;
import app.database.CameraStore;
import app.database.DeviceTable;
import app.database.ElanDao;
import app.database.RoomTable;
import app.picker.MainMenuAdapter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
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
 * Acts as its own click, long-click, SIP core and connection-state listener, so the monitor and
 * the views call straight back into this class.
 */
public class ActivityMain extends ServiceAwareActivity implements View.OnClickListener,
        LinphoneCoreListener, ConnectionMonitor.ConnectionStateListener, View.OnLongClickListener {
    /**
     * Both are loaded in onCreate; slideIn plays when the side menu opens, slideOut when it closes
     * from the button or the back key.
     */
    public Animation slideInAnimation, slideOutAnimation;

    public ImageView sideMenuButton;
    public LinearLayout sideMenuLayout;
    public LinearLayout elanStatusBar, batteryStatusBar;
    public RelativeLayout alarmBar;
    /**
     * Fresh wrap-content params created in onCreate; opening the side menu adds an
     * align-parent-left rule to them.
     */
    public RelativeLayout.LayoutParams wrapLayoutParams;
    /**
     * The side-menu button's params as inflated, kept so onResume can put them back on the button.
     */
    public RelativeLayout.LayoutParams sideMenuButtonParams;
    public LinearLayout pageIndicatorLayout;


    public TextView elanStatusText;
    public Fragment energyFragment;
    /**
     * Looked up in onCreate and again at the start of each setupPager run; callers check it for
     * null before use.
     */
    public CustomViewPager fragmentPager;
    public MainMenuAdapter pagerAdapter;

    public ConnectionMonitor sipManager;
    public String[] menuTitles;

    /**
     * Set to the running activity at each onResume and never cleared here, so getInstance throws
     * until the first resume has happened.
     */
    public static ActivityMain instance;
    public ImageButton elanConnectionButton;
    public int menuIndex = 0;
    /**
     * Titles of the pages currently offered, rebuilt by setupPager; pager indexes and the page-dot
     * tags follow this order.
     */
    public ArrayList<String> menuItems = new ArrayList<>();
    /**
     * One dot per menu item, recreated together with menuItems in setupPager.
     */
    public List<ImageView> pageIndicators = new ArrayList<>();
    /**
     * Page to reopen after setupPager installs a new adapter; -1 means none, and setupPager
     * ignores any value outside the adapter's range.
     */
    public int savedPageIndex = -1;
    public TextView alarmText;
    public List<String> connectionNames = new ArrayList<>();
    /**
     * Read once in onCreate from the enableWhite preference; it picks the layout and every
     * drawable variant, so a change shows only when the activity is created again.
     */
    public boolean whiteTheme = false;


    /**
     * Each receiver below is built with this activity at construction, registered in onResume and
     * unregistered in onPause, so they are registered only while the screen is in front.
     */
    public BroadcastReceiver detectorReceiver = new AlarmStatusReceiver3(this);

    public BroadcastReceiver batteryReceiver = new MainActivityReceiver(this);

    public BroadcastReceiver cloudUpdateReceiver = new MainResumeReceiver(this);

    public Runnable syncRunnable = new RedAlarmRunnable(this);
    public BroadcastReceiver elanConnectionReceiver = new ConnectionStateReceiver(this);
    public BroadcastReceiver installBeginReceiver = new InstallBeginMainReceiver(this);
    public BroadcastReceiver installEndReceiver = new InstallEndMainReceiver(this);
    public BroadcastReceiver installErrorReceiver = new InstallErrorMainReceiver(this);
    public BroadcastReceiver unauthorizedReceiver = new UnauthorizedReceiver(this);

    public BroadcastReceiver connectedReceiver = new FirmwareUpdateReceiver(this);

    public BroadcastReceiver loadingFinishedReceiver = new MainReceiver(this);

    public BroadcastReceiver elanApiOldReceiver = new MainRefreshReceiver(this);

    public BroadcastReceiver elanApiNotOldReceiver = new MainDismissProgressReceiver(this);

    public BroadcastReceiver appApiOldReceiver = new MainEmptyReceiver(this);



    /**
     * Guards showElanUpdateDialog so only one update dialog is built until the flag is set back to
     * false; shared through getElanUpdateShown.
     */
    public AtomicBoolean elanUpdateShown = new AtomicBoolean(false);
    /**
     * Last dialog built by showElanUpdateDialog, null until that method has run once.
     */
    public android.support.v7.app.AlertDialog elanUpdateDialog = null;

    /**
     * Returns the activity stored by the latest onResume; throws a RuntimeException when no resume
     * has happened yet, so code that may run earlier should ask isInstantiated first.
     */
    public static final ActivityMain getInstance() {
        if (instance != null)
            return instance;
        throw new RuntimeException("LinphoneActivity not instantiated yet");
    }

    /**
     * Lets callers test for a resumed instance without triggering the exception in getInstance.
     */
    public static final boolean isInstantiated() {
        return instance != null;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open side menu, restoring the pager's visibility and, in the white
        // theme, the dotted button icon; only with the menu already closed does it ask about
        // leaving.
        if (sideMenuLayout.getVisibility() == View.VISIBLE) {
            sideMenuLayout.startAnimation(slideOutAnimation);
            sideMenuLayout.setVisibility(View.GONE);
            if (whiteTheme)
                sideMenuButton.setImageResource(R.drawable.white_tecky_nastaveni);
            fragmentPager.setVisibility(View.VISIBLE);
        } else {
            // Confirmation dialog in which the no button gets a null listener while the yes button
            // is bound to ExitConfirmListener2.
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.MaterialDialog);
            builder.a(R.string.confirm_exit_dialog_title);
            builder.a(android.R.string.no, null);
            builder.c(android.R.string.yes, new ExitConfirmListener2(this));
            builder.a().show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sideMenuBtn:
                // Toggles the side menu: opening shows it with the slide-in animation and switches
                // to the other dotted icon in the white theme; closing reverses that and makes
                // sure the pager is visible again.
                if (sideMenuLayout.getVisibility() == View.GONE) {
                    sideMenuLayout.setVisibility(View.VISIBLE);
                    sideMenuLayout.startAnimation(slideInAnimation);
                    wrapLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    if (whiteTheme)
                        sideMenuButton.setImageResource(R.drawable.tecky_nastaveni);
                } else {
                    sideMenuLayout.startAnimation(slideOutAnimation);
                    sideMenuLayout.setVisibility(View.GONE);
                    fragmentPager.setVisibility(View.VISIBLE);
                    if (whiteTheme)
                        sideMenuButton.setImageResource(R.drawable.white_tecky_nastaveni);
                }
                break;
            case R.id.signInOutBtn:
                // CLEAR_TOP removes activities above an existing login form in the task before
                // delivering this intent, and the signout extra is set to true.
                startActivity(new Intent(ActivityMain.this, ActivityAppLoginForm.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("signout", true));
                break;
            case R.id.exitBtn:
                // Same confirmation as the back key, but the yes button is bound to
                // ExitPromptListener instead of ExitConfirmListener2.
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.MaterialDialog);
                builder.a(R.string.confirm_exit_dialog_title);
                builder.a(android.R.string.no, null);
                builder.c(android.R.string.yes, new ExitPromptListener(this));
                builder.a().show();

                break;
            case R.id.helpBtn:
                ManualViewer.INSTANCE.showManual(this);
                break;
            case R.id.settingsBtn:
                startActivity(new Intent(ActivityMain.this, ActivitySettings.class));
                break;
            case R.id.eshopBtn:
                startActivity(new Intent(ActivityMain.this, ActivityEshop.class));
                break;
            // The right-hand control box opens settings, the same target as settingsBtn.
            case R.id.controlBoxRight:
                startActivity(new Intent(ActivityMain.this, ActivitySettings.class));
                break;
            case R.id.nextLeft:
                // Acts only when the pager exists and is past the first page, so index 0 never
                // goes lower.
                if (fragmentPager != null && fragmentPager.getCurrentItem() > 0) {
                    fragmentPager.a(fragmentPager.getCurrentItem() - 1, true);
                }
                break;
            case R.id.nextRight:
                // Guarded by the pager existing and its current index being below the number of
                // menu items.
                if (fragmentPager != null && fragmentPager.getCurrentItem() < menuItems.size()) {
                    fragmentPager.a(fragmentPager.getCurrentItem() + 1, true);
                }
                break;
            case R.id.baterryStatusBar:
                // The battery bar opens the device list with batteryList set to true.
                startActivity(new Intent(this, ActivityActionDevices.class)
                        .putExtra("batteryList", true));
                break;
            case R.id.historyBtn:
                startActivity(new Intent(this, ActivityHistory.class));
                break;
            case R.id.mute:
                // Stops the sounding alarm, stores the mute flag under the muteAlarmAndVibrator
                // key and hides the alarm bar.
                Application.stopAlarm();
                Preferences.INSTANCE.writeBoolean(getString(R.string.muteAlarmAndVibrator), true);
                alarmBar.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be known before setContentView because it chooses which layout is
        // inflated.
        whiteTheme = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));
        setContentView(whiteTheme ? R.layout.white_activity_main : R.layout.activity_main);
        // Only a recreated activity has saved state from which energyFragment can be restored; on
        // a first start the field stays null.
        if (savedInstanceState != null) {
            energyFragment = d().a(savedInstanceState, "FRAGMENT_ENERGY");
        }
        sideMenuLayout = (LinearLayout) findViewById(R.id.sideMenu);
        // The side menu always starts hidden; onResume hides it again on every return.
        sideMenuLayout.setVisibility(View.GONE);

        // Logo switching applies only to the dark layout: the marf layout is the default, either
        // build check swaps in the a1 logo layout, and the Spp check also replaces its image with
        // a center-cropped full logo.
        if (!whiteTheme) {
            findViewById(R.id.a1LogoLayout).setVisibility(View.GONE);
            findViewById(R.id.marfLayout).setVisibility(View.VISIBLE);
            if (Application.isA1AttackBuild()) {
                findViewById(R.id.a1LogoLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.marfLayout).setVisibility(View.GONE);
            }
            if (Application.isSppBuild()) {
                findViewById(R.id.a1LogoLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.marfLayout).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.customTitleImg)).setScaleType(ImageView.ScaleType.CENTER_CROP);
                ((ImageView) findViewById(R.id.customTitleImg)).setImageResource(R.drawable.logo_spp_full);
            }
        }

        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_left);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_right);
        sideMenuButton = (ImageView) findViewById(R.id.sideMenuBtn);
        sideMenuButton.setOnClickListener(this);
        // Raised above its sibling views in drawing order.
        sideMenuButton.bringToFront();
        TextView versionCode = (TextView) findViewById(R.id.versionCode);
        String versionName = getString(R.string.version) + " 3.0.022";
        versionCode.setText(versionName);
        // All these buttons share onClick, which dispatches on the view id; helpBtn also gets
        // onLongClick.
        findViewById(R.id.favouriteBtn).setOnClickListener(this);
        findViewById(R.id.sceneBtn).setOnClickListener(this);
        findViewById(R.id.inelsBtn).setOnClickListener(this);
        findViewById(R.id.cameraBtn).setOnClickListener(this);
        findViewById(R.id.signInOutBtn).setOnClickListener(this);
        findViewById(R.id.exitBtn).setOnClickListener(this);
        findViewById(R.id.helpBtn).setOnClickListener(this);
        findViewById(R.id.settingsBtn).setOnClickListener(this);
        findViewById(R.id.eshopBtn).setOnClickListener(this);
        findViewById(R.id.historyBtn).setOnClickListener(this);
        findViewById(R.id.helpBtn).setOnLongClickListener(this);
        findViewById(R.id.nextLeft).setOnClickListener(this);
        findViewById(R.id.nextRight).setOnClickListener(this);
        elanConnectionButton = (ImageButton) findViewById(R.id.elanConnectionIv);
        // Without a cloud session the sign-in entry is relabelled as a login action, with the icon
        // matching the active theme.
        if (!Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
            ((TextView) findViewById(R.id.signInOut)).setText(getString(R.string.login));
            ((ImageView) findViewById(R.id.signInOutImg)).setImageResource(whiteTheme ? R.drawable.w_nastaveni_prihlaseni_new : R.drawable.prihlaseni_nastaveni_new);

        }
        // Captured before anything changes them so onResume can restore the button's original
        // placement.
        sideMenuButtonParams = (LayoutParams) sideMenuButton.getLayoutParams();
        wrapLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        elanStatusBar = (LinearLayout) findViewById(R.id.elanStatusBar);
        elanStatusText = (TextView) findViewById(R.id.elanStatusBarTxt);
        batteryStatusBar = (LinearLayout) findViewById(R.id.baterryStatusBar);
        batteryStatusBar.setOnClickListener(this);
        alarmBar = (RelativeLayout) findViewById(R.id.alarmBar);
        alarmText = (TextView) findViewById(R.id.alarmTxt);
        findViewById(R.id.mute).setOnClickListener(this);
        fragmentPager = (CustomViewPager) findViewById(R.id.fragmentPager);
        pageIndicatorLayout = (LinearLayout) findViewById(R.id.slideTecky);

        // Runs on every creation: it either counts this launch or, once enough launches are
        // stored, shows the rating dialog.
        checkRatingDialog();
        updateUpdateBadge();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Instead of building a menu this opens settings, and returning false tells Android not to
        // display an options menu.
        startActivity(new Intent(ActivityMain.this, ActivitySettings.class));
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The monitor is still null if the activity never resumed; a NullPointerException from
        // stop is printed and swallowed so destruction carries on.
        try {
            if (sipManager != null)
                sipManager.stop();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped on every pause; onResume starts the same monitor again.
        if (sipManager != null) {
            sipManager.stop();
        }
        // Must mirror the registrations in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, which ends this block at that call and is
        // logged, leaving any receivers after it in the list registered.
        try {
            unregisterReceiver(detectorReceiver);
            unregisterReceiver(batteryReceiver);
            unregisterReceiver(cloudUpdateReceiver);
            unregisterReceiver(installEndReceiver);
            unregisterReceiver(installErrorReceiver);
            unregisterReceiver(installBeginReceiver);
            unregisterReceiver(elanConnectionReceiver);
            unregisterReceiver(connectedReceiver);
            unregisterReceiver(elanApiOldReceiver);
            unregisterReceiver(elanApiNotOldReceiver);
            unregisterReceiver(appApiOldReceiver);
            unregisterReceiver(loadingFinishedReceiver);
            unregisterReceiver(unauthorizedReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(ActivityMain.class.toString(), e.getMessage(), e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        TimeZone.getAvailableIDs();

        // Font scale and fullscreen flags are reapplied on every resume, not only at creation.
        Application.resetFontScale();

        Application.setFullscreenUi(getWindow()
                .getDecorView());
        // With fewer than one non-promo controller counted for the current cloud flag, the empty
        // view is shown; otherwise it is hidden.
        if (ElanDao.countNonPromo(Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) < 1) {
            findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
        } else findViewById(R.id.emptyView).setVisibility(View.GONE);

        updateUpdateBadge();
        // Time sync is scheduled on each resume only while the syncTime preference is on.
        if (Preferences.INSTANCE.readBoolean(getString(R.string.syncTime))) {
            scheduleSync();
        }
        // Resets the side menu to closed and restores the button placement saved in onCreate,
        // since the menu may have been left open when the activity paused.
        sideMenuLayout.setVisibility(View.GONE);
        sideMenuButton.setLayoutParams(sideMenuButtonParams);
        if (whiteTheme)
            sideMenuButton.setImageResource(R.drawable.white_tecky_nastaveni);
        // Chooses the page setupPager should reopen. If the pager already holds pages, its current
        // index is kept; if it has no child views yet, index 1 is chosen, stepping back to 0 when
        // page 1 is a FragScenes. Example: returning from settings while on page 3 stores 3, which
        // setupPager then reselects.
        if (fragmentPager != null && pagerAdapter != null) {
            savedPageIndex = fragmentPager.getCurrentItem();
            if (fragmentPager.getChildCount() < 1) {
                savedPageIndex = 1;
                if (pagerAdapter.getItem(savedPageIndex) instanceof FragScenes) {
                    savedPageIndex--;
                }
            }
        }
        // Rebuilt on every resume so the menu entries follow preference and database changes made
        // while the activity was away.
        setupPager();

        // Registers the same set that onPause removes; most actions are prefixed with the package
        // name, while the detector, battery, cloud-update and loadingFinished actions are plain
        // strings.
        registerReceiver(detectorReceiver, new IntentFilter("detector_active_notification"));
        registerReceiver(batteryReceiver, new IntentFilter("battery_notification"));
        registerReceiver(cloudUpdateReceiver, new IntentFilter("CLOUD_DEVICE_UPDATE_IS_AVAILABLE"));

        registerReceiver(installBeginReceiver, new IntentFilter(this.getPackageName() + "INSTALLATION_BEGIN"));
        registerReceiver(installEndReceiver, new IntentFilter(this.getPackageName() + "INSTALLATION_END"));
        registerReceiver(installErrorReceiver, new IntentFilter(this.getPackageName() + "INSTALLATION_ERROR"));
        registerReceiver(elanConnectionReceiver, new IntentFilter(this.getPackageName() + "ELAN_CONNECTION_CHANGED"));

        registerReceiver(connectedReceiver, new IntentFilter(this.getPackageName() + "intent_connected"));

        registerReceiver(appApiOldReceiver, new IntentFilter(this.getPackageName() + "intent_app_api_old"));

        registerReceiver(elanApiOldReceiver, new IntentFilter(this.getPackageName() + "intent_elan_api_old"));
        registerReceiver(elanApiNotOldReceiver, new IntentFilter(this.getPackageName() + "intent_elan_api_not_old"));

        registerReceiver(loadingFinishedReceiver, new IntentFilter("loadingFinished"));
        registerReceiver(unauthorizedReceiver, new IntentFilter(this.getPackageName() + "UNAUTHORIZED_DEVICE"));

        // Asks RequestService for an install request on each resume.
        startService(new Intent(this, RequestService.class)
                .putExtra("requestType", RequestService.RequestType.install));

        // Alarm and battery bars are refreshed from stored data before the activity becomes the
        // current instance.
        Application.updateDetectorAlarm();
        updateBatteryBar();

        instance = this;

        // The SIP service is started only while the sipkey preference is on.
        if (Preferences.INSTANCE.readBoolean(this.getString(R.string.sipkey))) {
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
        }

        // Created once per activity and reused across pauses; this activity is its listener for
        // connect, fail and pending-list changes.
        if (sipManager == null) {
            sipManager = new ConnectionMonitor();
            sipManager.setListener(this);
        }
        sipManager.start();

        // The sign-in entry and its divider show only in the cloud build, and even there are
        // hidden once the cloud feature dialog has been shown and the user chose not to use cloud
        // features.
        if (AppConfig.cloudBuild) {
            findViewById(R.id.signInOutBtn).setVisibility(View.VISIBLE);
            findViewById(R.id.signInOutLine).setVisibility(View.VISIBLE);
            if (Preferences.INSTANCE.readBoolean(getString(R.string.wasCloudFeatureDialogShowed)) && Preferences.INSTANCE.readBoolean(getString(R.string.dontUseCloudFeatures))) {
                findViewById(R.id.signInOutBtn).setVisibility(View.GONE);
                findViewById(R.id.signInOutLine).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.signInOutBtn).setVisibility(View.GONE);
            findViewById(R.id.signInOutLine).setVisibility(View.GONE);
        }

        // Fills the disconnected bar from stored controllers; onPendingChanged can later overwrite
        // it with the monitor's own list.
        updateDisconnectedBar();

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }


    /**
     * A Handler created with no arguments binds to the calling thread's Looper, so when called
     * from onResume the TimeSyncTask2 runs on the main thread after a one-second delay; the task
     * also receives the handler.
     */
    public void scheduleSync() {
        final Handler syncHandler = new Handler();
        TimeSyncTask2 timeSyncTask = new TimeSyncTask2(this, syncHandler);
        syncHandler.postDelayed(timeSyncTask, 1000L);
    }


    /**
     * Returns the adapter's fragment for the pager's current index, or null until setupPager has
     * created both the pager reference and the adapter.
     */
    public Fragment getCurrentFragment() {
        return (pagerAdapter != null && fragmentPager != null) ? pagerAdapter.getItem(
                fragmentPager.getCurrentItem()) : null;
    }

    /**
     * Tracks launches in the package-named private preferences. A call that reads 9 or less stores
     * that count plus one and shows nothing; once the stored count is above 9 it stops growing and
     * the dialog is built on every call until the done flag is true. Example: the first ten
     * creations write 1 to 10, and the eleventh reads 10 and shows the dialog.
     */
    public final void checkRatingDialog() {
        // Count launches until the rating dialog is due
        int launch_count = getSharedPreferences(getPackageName(), 0)
                .getInt(AppConfig.RATING_LAUNCH_COUNT_KEY, 0);
        if (launch_count > 9) {
            if (!getSharedPreferences(getPackageName(), 0)
                    .getBoolean(AppConfig.RATING_DONE_KEY, false)) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.MaterialDialog);
                View rateDialogView = getLayoutInflater().inflate(R.layout.dialog_rating, null);
                builder.b(rateDialogView);
                android.support.v7.app.AlertDialog ratingDialog = builder.c();
                // The created dialog's window is set to the full screen width, with height
                // wrapping the rating layout.
                ratingDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                setupRatingButtons(rateDialogView, ratingDialog);
            }
        } else {
            getSharedPreferences(getPackageName(), 0).edit()
                    .putInt(AppConfig.RATING_LAUNCH_COUNT_KEY,
                            launch_count + 1)
                    .commit();
        }
    }


    /**
     * compareAndSet lets only the first caller build the dialog; later calls do nothing until the
     * flag exposed by getElanUpdateShown is set back to false. The built dialog is kept in
     * elanUpdateDialog, which getElanUpdateDialog returns.
     */
    public final void showElanUpdateDialog() {
        if (elanUpdateShown.compareAndSet(false, true)) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.MaterialDialog);
            builder.b(R.string.elan_update_title);
            builder.a(false);
            builder.a(R.string.elan_need_update);
            builder.a(false);

            // The update button is bound to MainOthersSettingsListener and the change_elan button
            // to MainElanListener.
            builder.c(R.string.elan_update_btn, new MainOthersSettingsListener(this));
            builder.a(R.string.change_elan, new MainElanListener(this));
            elanUpdateDialog = builder.a();
            elanUpdateDialog.show();
        }
    }

    /**
     * Rebuilds the pages from scratch: the menuSwitch titles are filtered, a new MainMenuAdapter
     * is installed, the page dots and the left, current and right title labels are recreated, and
     * a MainPageChangeListener is attached with those views.
     */
    public void setupPager() {
        fragmentPager = null;
        pagerAdapter = null;
        fragmentPager = (CustomViewPager) findViewById(R.id.fragmentPager);
        menuTitles = getResources().getStringArray(R.array.menuSwitch);
        // Clearing the lists and the dot container first keeps repeated calls from onResume from
        // stacking duplicate entries and dots.
        menuItems.clear();
        pageIndicators.clear();
        pageIndicatorLayout.removeAllViews();
        menuItems.addAll(Arrays.asList(menuTitles));
        // With exactly one room and no cameras, or no rooms and exactly one camera, the rooms
        // entry is relabelled as devices in place. Example: one room and zero cameras makes the
        // first half true, so the rooms title is replaced and keeps its position.
        if ((RoomTable.count3() == 1 && CameraStore.getAll().size() == 0) || (RoomTable.count3() == 0 && CameraStore.getAll().size() == 1)) {
            menuItems.set(menuItems.indexOf(getString(R.string.rooms)), getString(R.string.devices));
        }
        // Each filter below removes an entry by its title; ArrayList.remove with an absent title
        // leaves the list unchanged, so the filters do not depend on each other.
        if (CameraTable.count2() < 1) {
            menuItems.remove(getString(R.string.cameras));
        }

        // Intercom, energy and weather pages are dropped whenever the cloud flag is set, besides
        // their own preference or controller checks.
        if (!Preferences.INSTANCE.readBoolean(getString(R.string.sipkey)) || Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
            menuItems.remove(getString(R.string.intercom));
        }
        if (ElanDao.getSelectedRfpm() == null || Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
            menuItems.remove(getString(R.string.energy_measurement));
        }
        if (!Preferences.INSTANCE.readBoolean(getString(R.string.alarmKey))) {
            menuItems.remove(getString(R.string.alarm));
        }
        if (!Preferences.INSTANCE.readBoolean(getString(R.string.enableWeather)) || Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
            menuItems.remove(getString(R.string.weather));
        }

        // menuTitles is replaced by the filtered list so it matches menuItems entry for entry.
        menuTitles = new String[menuItems.size()];
        menuTitles = menuItems.toArray(menuTitles);
        if (d().c() != null) {
            d().c().clear();
        }
        pagerAdapter = new MainMenuAdapter(d(), this);
        // The adapter is installed only when it reports pages and at least one title remains;
        // otherwise no dots or header labels are built in this call.
        if (pagerAdapter.getCount() > 0 && menuTitles.length > 0) {
            fragmentPager.setAdapter(pagerAdapter);
            int actualFragment = 0;
            // Starts on the devices page in the single room-or-camera case and on rooms otherwise,
            // using the same condition as the relabelling so the title searched for is present.
            if ((RoomTable.count3() == 1 && CameraStore.getAll().size() == 0) || (RoomTable.count3() == 0 && CameraStore.getAll().size() == 1)) {
                actualFragment = menuItems.indexOf(getString(R.string.devices));
            } else actualFragment = menuItems.indexOf(getString(R.string.rooms));
            fragmentPager.setCurrentItem(actualFragment);


            // Tags run in reverse and each dot is inserted at position 0, which puts them back in
            // page order. Example with three pages: dots tagged 2, 1 and 0 are inserted at the
            // front in that order, leaving the row as 0, 1, 2.
            for (int i = 0; i <= menuItems.size() - 1; i++) {

                pageIndicators.add(new ImageView(this));
                pageIndicators.get(i).setTag(menuItems.size()-1 - i);

            }
            // Each dot is 50 pixels wide; the same params are handed to MainPageChangeListener.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(50,
                    LayoutParams.WRAP_CONTENT);
            for (ImageView pageIndicator : pageIndicators) {
                // The Integer tag equals the boxed page index only for the starting page's dot,
                // which gets the on image while every other dot gets the off image.
                if (pageIndicator.getTag().equals(actualFragment)) {
                    pageIndicator.setImageResource(whiteTheme ? R.drawable.w_tecky_stranky_on : R.drawable.tecky_stranky_on);
                } else
                    pageIndicator.setImageResource(whiteTheme ? R.drawable.w_tecky_stranky_off : R.drawable.tecky_stranky_off);
                pageIndicatorLayout.addView(pageIndicator, 0, params);
            }
            final TextView actualTextView = (TextView) findViewById(R.id.actual);
            final TextView leftTextView = (TextView) findViewById(R.id.nextLeft);
            final TextView rightTextView = (TextView) findViewById(R.id.nextRight);
            // Header labels show the current title and its neighbours in upper case, left or right
            // blank at the ends. Example: items A, B, C starting at index 0 give current A, left
            // empty and right B.
            actualTextView.setText((menuItems.get(actualFragment)).toUpperCase());
            if (actualFragment > 0) leftTextView.setText(menuItems.get(actualFragment - 1).toUpperCase());
            else leftTextView.setText("");
            if (actualFragment < menuItems.size() - 1) rightTextView.setText(menuItems.get(actualFragment + 1).toUpperCase());
            else rightTextView.setText("");
            fragmentPager.a(new MainPageChangeListener(this, actualTextView, params,
                    leftTextView, rightTextView));

            // The page remembered in onResume replaces the default start page when it lies within
            // the new adapter's count.
            if (savedPageIndex >= 0 && pagerAdapter != null && savedPageIndex < pagerAdapter.getCount()) {
                fragmentPager.setCurrentItem(savedPageIndex);
            }
            pagerAdapter.notifyDataSetChanged();
        }

    }


    /**
     * One preferences editor on the package-named file used by checkRatingDialog is shared by the
     * yes and no listeners, while the maybe listener only receives the dialog.
     */
    public final void setupRatingButtons(View view,
            final android.support.v7.app.AlertDialog ratingDialog) {
        final SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), 0)
                .edit();
        view.findViewById(R.id.rate_dialog_yes).setOnClickListener(
                new RateClickListener(this, editor, ratingDialog));
        view.findViewById(R.id.rate_dialog_maybe).setOnClickListener(
                new DismissDialogClickListener(this, ratingDialog));
        view.findViewById(R.id.rate_dialog_no).setOnClickListener(new SaveWhiteModeClickListener(this, editor, ratingDialog));

    }

    /**
     * Monitor callback: marks the controller connected and stores the change through
     * ElanDao.updateAvailability; a null device is ignored.
     */
    @Override
    public void onDeviceConnected(Device2 device) {
        if (device != null) {
            device.connected = true;
            ElanDao.updateAvailability(device);
        }
    }

    /**
     * Counterpart of onDeviceConnected that stores connected as false, again ignoring a null
     * device.
     */
    @Override
    public void onDeviceFailed(Device2 device) {
        if (device != null) {
            device.connected = false;
            ElanDao.updateAvailability(device);
        }
    }

    /**
     * Hides the battery bar, then shows it if any stored device has a valid battery state whose
     * flag is false, or any channel that is a sensor reports low battery. A null device array
     * skips only the first check; the channel check still runs.
     */
    public final void updateBatteryBar() {
        Device devices[] = DeviceTable.getByServerIdsOrdered(getContentResolver(), null);
        batteryStatusBar.setVisibility(View.GONE);
        if (devices != null) {
            for (Device device : devices) {
                if (device.findStateByKey(DeviceParameter.ParamType.battery) != null) {
                    if (device.findStateByKey(DeviceParameter.ParamType.battery).valid) {
                        if (!device.findStateByKey(DeviceParameter.ParamType.battery).flag) {
                            batteryStatusBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
        List<DeviceChannel2> sensors = ChannelEvents.getAll();
        for (DeviceChannel2 sensor : sensors) {
            if (sensor.isSensor()) {
                if (sensor.isBatteryLow()) {
                    batteryStatusBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Lists cloud-selected controllers that are not connected. Example: labels Hall and Garage
     * give the disconnected prefix plus "Hall, Garage, ", and cutting at the last ", " leaves
     * "Hall, Garage". With none disconnected the bar stays hidden.
     */
    public final void updateDisconnectedBar() {
        elanStatusBar.setVisibility(View.GONE);
        List<Device2> elans = ElanDao.getCloudSelected();
        boolean hasDisconnected = false;
        String text = getString(R.string.disconnected) + ": ";
        for (Device2 elan : elans) {
            if (!elan.connected) {
                hasDisconnected = true;
                text += elan.label + ", ";
            }
        }
        if (hasDisconnected) {
            text = text.substring(0, text.lastIndexOf(", "));
            elanStatusBar.setVisibility(View.VISIBLE);
            elanStatusText.setText(text);
        } else elanStatusBar.setVisibility(View.GONE);
    }

    /**
     * Recomputes the update flag each time: it is written false first, then set true when any
     * selected controller has a non-empty version that compareVersions ranks below a non-null
     * stored latest version for its description. The badge follows the stored flag, and INVISIBLE
     * keeps its space in the layout.
     */
    public final void updateUpdateBadge() {
        Boolean isUpdate = false;
        List<Device2> elans = ElanDao.getSelectedList(false);
        Preferences.INSTANCE.writeBoolean("pref_update_available", isUpdate);
        if (elans != null) {
            for (Device2 elan : elans) {
                String current_version = elan.version;
                String latest_version = UpdateChecker.getStoredUpdate(
                        elan.description, getApplicationContext());

                if (CommonUtils.compareVersions(current_version, latest_version) < 0) {
                    if (latest_version != null) {
                        if (!current_version.equals("")) {
                            Log.d(ActivityMain.class.toString(), "New version available");
                            Preferences.INSTANCE.writeBoolean("pref_update_available", true);

                        }
                    }
                }
            }
        } else {
            Preferences.INSTANCE.writeBoolean("pref_update_available", isUpdate);
        }

        if (Preferences.INSTANCE.readBoolean("pref_update_available")) {
            findViewById(R.id.badge).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.badge).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The LinphoneCoreListener callbacks in this class have empty bodies except callState, which
     * logs, and fileTransferSend, which returns 0.
     */
    @Override
    public void authInfoRequested(LinphoneCore linphoneCore, String s, String s1, String s2) {

    }

    @Override
    public void callState(LinphoneCore linphoneCore, LinphoneCall linphoneCall,
            LinphoneCall.State state, String s) {
        // Every call state is logged at error level under the StateMain tag.
        Log.e("StateMain",state.toString());
    }

    @Override
    public void callStatsUpdated(LinphoneCore linphoneCore, LinphoneCall linphoneCall,
            LinphoneCallStats linphoneCallStats) {

    }

    @Override
    public void callEncryptionChanged(LinphoneCore linphoneCore, LinphoneCall linphoneCall,
            boolean b, String s) {

    }

    @Override
    public void registrationState(LinphoneCore linphoneCore, LinphoneProxyConfig linphoneProxyConfig,
            LinphoneCore.RegistrationState registrationState, String s) {

    }

    @Override
    public void newSubscriptionRequest(LinphoneCore linphoneCore, LinphoneFriend linphoneFriend,
            String s) {

    }

    @Override
    public void notifyPresenceReceived(LinphoneCore linphoneCore, LinphoneFriend linphoneFriend) {

    }

    @Override
    public void authenticationRequested(LinphoneCore linphoneCore, LinphoneAuthInfo linphoneAuthInfo,
            LinphoneCore.AuthMethod authMethod) {

    }

    @Override
    public void messageReceived(LinphoneCore linphoneCore, LinphoneChatRoom linphoneChatRoom,
            LinphoneChatMessage linphoneChatMessage) {

    }

    @Override
    public void isComposingReceived(LinphoneCore linphoneCore, LinphoneChatRoom linphoneChatRoom) {

    }

    @Override
    public void dtmfReceived(LinphoneCore linphoneCore, LinphoneCall linphoneCall, int i) {

    }

    @Override
    public void messageReceivedUnableToDecrypted(LinphoneCore linphoneCore,
            LinphoneChatRoom linphoneChatRoom, LinphoneChatMessage linphoneChatMessage) {

    }

    @Override
    public void fileTransferProgressIndication(LinphoneCore linphoneCore,
            LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, int i) {

    }

    @Override
    public void fileTransferRecv(LinphoneCore linphoneCore, LinphoneChatMessage linphoneChatMessage,
            LinphoneContent linphoneContent, byte[] bytes, int i) {

    }

    @Override
    public int fileTransferSend(LinphoneCore linphoneCore, LinphoneChatMessage linphoneChatMessage,
            LinphoneContent linphoneContent, ByteBuffer byteBuffer, int i) {
        // Returns 0 without writing anything into the buffer.
        return 0;
    }

    @Override
    public void ecCalibrationStatus(LinphoneCore lc, LinphoneCore.EcCalibratorStatus status, int delay_ms, Object data) {

    }

    @Override
    public void uploadProgressIndication(LinphoneCore lc, int offset, int total) {

    }

    @Override
    public void uploadStateChanged(LinphoneCore lc, LinphoneCore.LogCollectionUploadState state, String info) {
    }

    @Override
    public void
    globalState(LinphoneCore lc, LinphoneCore.GlobalState gstate, String message) {

    }

    @Override
    public void
    subscriptionStateChanged(LinphoneCore lc, LinphoneEvent ev, SubscriptionState state) {

    }

    @Override
    public void
    notifyReceived(LinphoneCore lc, LinphoneEvent ev, String notifiedEvent,
            LinphoneContent body) {

    }

    @Override
    public void
    publishStateChanged(LinphoneCore lc, LinphoneEvent ev, PublishState state) {

    }

    @Override
    public void show(LinphoneCore lc) {

    }


    @Override
    public void notifyReceived(LinphoneCore linphoneCore, LinphoneCall linphoneCall,
            LinphoneAddress address, byte[] bytes) {

    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false reports the long press on the help button as not handled.
        return false;
    }

    @Override
    public void infoReceived(LinphoneCore linphoneCore, LinphoneCall linphoneCall,
            LinphoneInfoMessage linphoneInfoMessage) {

    }

    @Override
    public void transferState(LinphoneCore linphoneCore, LinphoneCall linphoneCall,
            LinphoneCall.State state) {

    }

    @Override
    public void friendListCreated(LinphoneCore linphoneCore, LinphoneFriendList linphoneFriendList) {

    }

    @Override
    public void friendListRemoved(LinphoneCore linphoneCore, LinphoneFriendList linphoneFriendList) {

    }

    @Override
    public void networkReachableChanged(LinphoneCore linphoneCore, boolean b) {

    }

    /**
     * Monitor callback with the current pending connection names; builds the same "disconnected:
     * a, b" text as updateDisconnectedBar and hides the bar for an empty list. Both methods write
     * the same bar, so whichever runs later decides what it shows.
     */
    @Override
    public void onPendingChanged(List<String> connectionNames) {
        String text = getString(R.string.disconnected) + ": ";
        for (String connectionName : connectionNames) {
            text += connectionName + ", ";
        }
        if (connectionNames.size()>0) {
            text = text.substring(0, text.lastIndexOf(", "));
            elanStatusBar.setVisibility(View.VISIBLE);
            elanStatusText.setText(text);
        } else elanStatusBar.setVisibility(View.GONE);
    }

    @Override
    public void configuringStatus(LinphoneCore lc, LinphoneCore.RemoteProvisioningState state, String message) {
    }

    @Override
    public void displayStatus(LinphoneCore lc, String message) {

    }

    @Override
    public void displayMessage(LinphoneCore lc, String message) {


    }

    @Override
    public void displayWarning(LinphoneCore lc, String message) {

    }

    /**
     * The static accessors below return the named field of the given activity; getSideMenuLayout
     * returns pageIndicatorLayout, the page-dot row, rather than sideMenuLayout.
     */
    public static android.support.v7.app.AlertDialog getElanUpdateDialog(ActivityMain owner) {
        return owner.elanUpdateDialog;
    }

    public static Runnable getSyncRunnable(ActivityMain owner) {
        return owner.syncRunnable;
    }

    public static AtomicBoolean getElanUpdateShown(ActivityMain owner) {
        return owner.elanUpdateShown;
    }

    public static ArrayList<String> getMenuItems(ActivityMain owner) {
        return owner.menuItems;
    }

    public static LinearLayout getSideMenuLayout(ActivityMain owner) {
        return owner.pageIndicatorLayout;
    }

    public static boolean isWhiteTheme(ActivityMain owner) {
        return owner.whiteTheme;
    }

    public static MainMenuAdapter getPagerAdapter(ActivityMain owner) {
        return owner.pagerAdapter;
    }

    public static ImageView getSideMenuButton(ActivityMain owner) {
        return owner.sideMenuButton;
    }

    public static TextView getAlarmText(ActivityMain owner) {
        return owner.alarmText;
    }

    public static RelativeLayout getAlarmBar(ActivityMain owner) {
        return owner.alarmBar;
    }

    public static ImageButton getElanConnectionButton(ActivityMain owner) {
        return owner.elanConnectionButton;
    }
}
