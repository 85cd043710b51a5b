/*
 * Sets up process-wide state when the app starts and offers static helpers that reach the app
 * context through the `instance` field, which the constructor fills. `onCreate` starts crash
 * reporting and Firebase, then clears stale WebSocket and alarm flags. It launches two background
 * threads and records whether the package name marks a cloud build. The alarm helpers share
 * `alarmPlayer` and the `isAlarmOn` preference, so `startAlarm` and `stopAlarm` must be paired.
 * The layout helpers treat a screen at least 600 dp wide as a tablet.
 */
package cz.dratemex.ihcmarf.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.network.WebSocketService;

import app.util.InstanceIdCallback;
import app.util.SystemUiVisibilityListener;
import app.util.FreePortFinder;
import app.util.IpAddressResolver;
import app.util.Preferences;
import app.util.AppConfig;
import app.util.TopicSubscribeCallback;
import app.util.TopicUnsubscribeCallback;
import app.util.NoOpDialogClickListener;
import app.device.Device;
import app.device.Device2;
import app.database.ElanDao;
import app.database.SceneTable;
import app.database.SettingsTable;
import app.database.TempScheduleTable;
import app.database.DeviceTable;
import app.database.DeviceScheduleTable;
import app.database.DeviceTypeTable;
import app.database.FloorplanTable;
import app.database.HeatSourceTable;
import app.database.ProductTypeTable;
import app.database.RoomDeviceTable;
import app.database.RoomTable;
import app.database.RoomTypeTable;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.net.InetAddress;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;

public class Application extends android.app.Application {

    /**
     * Set in the constructor rather than in `onCreate`, so static helpers can reach the context as
     * soon as the object exists.
     */
    public static Application instance;

    public static long timestampMillis;

    public static InetAddress serverAddress;
    /**
     * 65535 is the highest TCP/UDP port number.
     */
    public static int portLimit = 65535;

    /**
     * Holds the looping player created by `startAlarm`, so `stopAlarm` can stop that same player
     * later.
     */
    public MediaPlayer alarmPlayer;
    /**
     * When true, `startAlarm` brings the main screen forward, and `restartWebSocketService` does
     * nothing.
     */
    public boolean serviceRunning = false;
    public int threshold = 240;

    public static boolean active;

    /**
     * The framework creates this object once per process; each construction replaces the static
     * reference.
     */
    public Application() {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fabric must be started with Crashlytics before `updateCrashlyticsUser`, which sets user
        // fields on that kit.
        Fabric.with(this, new Kit[]{new Crashlytics()});
        updateCrashlyticsUser();
        // Reports the device locale as a content view, with language and country joined by a
        // comma, for example "cs,CZ".
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Current Language: " + Locale.getDefault().getLanguage() + "," + Locale.getDefault().getCountry())
                .putContentType("Language")
                .putContentId("language")
        );
        FirebaseApp.initializeApp(this);
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new InstanceIdCallback(this));
        // A connected flag that survives into a new process is stale, so the service is stopped
        // and the flag is cleared in both the settings table and the preferences.
        if (SettingsTable.getBool("IS_WEBSOCKET_CONNECTED")) {
            stopService(new Intent(this, WebSocketService.class));
            Preferences.INSTANCE.writeBoolean("IS_WEBSOCKET_CONNECTED", false);
            SettingsTable.setBool("IS_WEBSOCKET_CONNECTED", false);
        }
        Preferences.INSTANCE.writeBoolean("IS_CLOUD_WEBSOCKET_CONNECTED", false);
        // The alarm flag is cleared at startup so that `startAlarm` is not blocked by a value left
        // over from an earlier run.
        Preferences.INSTANCE.writeBoolean(getInstance().getString(R.string.isAlarmOn), false);
        startWorkerThread();
        startBackgroundSync();

        // Any package name that contains "cloud" turns on cloud mode.
        AppConfig.cloudBuild = getInstance().getPackageName().contains("cloud");
    }

    public static Application getInstance() {
        return instance;
    }

    public MediaPlayer getAlarmPlayer() {
        return alarmPlayer;
    }

    public void setAlarmPlayer(MediaPlayer alarmPlayer) {
        this.alarmPlayer = alarmPlayer;
    }

    public boolean isServiceRunning() {
        return serviceRunning;
    }

    public void setServiceRunning(boolean serviceRunning) {
        this.serviceRunning = serviceRunning;
    }

    /**
     * Deletes only rows flagged as cloud rows from the device, room, scene and schedule tables,
     * and leaves local rows in place.
     */
    public void enableDetectors() {
        ElanDao.deleteCloud();
        RoomDeviceTable.deleteByCloud(true);
        RoomTable.deleteByCloud(true);
        DeviceTable.deleteWhere(true);
        SceneTable.deleteByCloud(true);
        DeviceScheduleTable.deleteByCloudFlag(true);
    }

    /**
     * Resets and deselects stored devices, deletes the non-cloud rows, and empties the lookup
     * tables (floorplans, room, device and product types, heat sources, temperature schedules)
     * whatever their cloud flag.
     */
    public void disableDetectors() {
        ElanDao.resetDeviceValues();
        ElanDao.deselectAll();
        RoomDeviceTable.deleteByCloud(false);
        RoomTable.deleteByCloud(false);
        DeviceTable.deleteWhere(false);
        SceneTable.deleteByCloud(false);
        FloorplanTable.deleteAll();
        RoomTypeTable.deleteAll();
        DeviceTypeTable.deleteAll();
        ProductTypeTable.deleteAll();
        HeatSourceTable.deleteAll();
        TempScheduleTable.deleteAll();
        DeviceScheduleTable.deleteByCloudFlag(false);
    }

    public static void startAlarm() {
        Vibrator v = (Vibrator) getInstance().getSystemService(VIBRATOR_SERVICE);
        // Does nothing if the alarm is already on, so repeated detector updates don't stack
        // vibrations or players; when muted, the flag stays false, so a later call can still start
        // the alarm.
        if (!Preferences.INSTANCE.readBoolean(getInstance().getString(R.string.isAlarmOn))) {
            if (!Preferences.INSTANCE.readBoolean(getInstance().getString(R.string.muteAlarmAndVibrator))) {
                if (v.hasVibrator()) {
                    // The pattern waits 0 ms, vibrates for 1000 ms, pauses for 1000 ms, and the
                    // repeat index 0 loops it until `cancel` is called in `stopAlarm`.
                    v.vibrate(new long[]{0, 1000, 1000}, 0);
                }
                // Falls back from the notification sound to the alarm sound and then to the
                // ringtone when no default is set.
                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (uri == null) {
                    uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                    if (uri == null) {
                        uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    }
                }
                // `MediaPlayer.create` returns null when the player can't be prepared; the alarm
                // is then silent, but the flag is still set below.
                MediaPlayer notification = MediaPlayer.create(Application.getInstance(), uri);
                // Replaces any earlier player reference, which `stopAlarm` then no longer reaches.
                getInstance().setAlarmPlayer(notification);
                if (getInstance().getAlarmPlayer() != null) {
                    if (!getInstance().getAlarmPlayer().isPlaying()) {
                        getInstance().getAlarmPlayer().setLooping(true);
                        getInstance().getAlarmPlayer().start();
                    }
                }

                if (getInstance().isServiceRunning()) {
                    // `FLAG_ACTIVITY_NEW_TASK` is required because the activity is started from
                    // the application context and not from an activity.
                    getInstance().startActivity(new Intent().setClass(getInstance(), isTablet() ? ActivityMainTablet.class : ActivityMain.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                Preferences.INSTANCE.writeBoolean(getInstance().getString(R.string.isAlarmOn), true);
            }
        }
    }

    public static void stopAlarm() {
        Vibrator v = (Vibrator) getInstance().getSystemService(VIBRATOR_SERVICE);
        if (v.hasVibrator()) {
            // Stops the repeating vibration that `startAlarm` began.
            v.cancel();
        }
        if (getInstance().getAlarmPlayer() != null) {
            // The player is stopped only while it is playing; the reference is kept.
            if (getInstance().getAlarmPlayer().isPlaying()) {
                getInstance().getAlarmPlayer().setLooping(false);
                getInstance().getAlarmPlayer().stop();
            }
        }
        Preferences.INSTANCE.writeBoolean(getInstance().getString(R.string.isAlarmOn), false);
    }

    public static void subscribeCloudInformation() {
        // The callback objects receive the result of the asynchronous subscribe or unsubscribe
        // call.
        FirebaseMessaging.getInstance().subscribeToTopic("cloudInformation").addOnCompleteListener(new TopicSubscribeCallback());
    }

    public static void unsubscribeCloudInformation() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("cloudInformation").addOnCompleteListener(new TopicUnsubscribeCallback());
    }

    public static void updateDetectorAlarm() {
        // A count above zero starts the alarm, and zero or below stops it; the same broadcast goes
        // out in both cases so listeners can refresh.
        if (Preferences.INSTANCE.readInteger(getInstance().getString(R.string.numberOfDetectorsActive)) > 0) {
            Application.startAlarm();
            getInstance().sendBroadcast(new Intent("detector_active_notification"));
        } else {
            Application.stopAlarm();
            getInstance().sendBroadcast(new Intent("detector_active_notification"));
        }
    }

    public static void restartWebSocketService() {
        // The stop and start run only when the service is not marked as running; stopping first
        // means an existing instance is not simply reused.
        if (!getInstance().isServiceRunning()) {
            getInstance().stopService(new Intent(getInstance(), WebSocketService.class));
            getInstance().startService(new Intent(getInstance(), WebSocketService.class));
        }
    }

    public static boolean checkStoragePermissions() {
        // Before API 23, permissions are granted at install time, so no check is made.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        // A nonzero result counts as not granted; read access is checked before write access, and
        // the first failure shows the toast and returns false.
        if (ContextCompat.a(Application.getInstance(), "android.permission.READ_EXTERNAL_STORAGE") != 0) {
            Toast.makeText(Application.getInstance(), Application.getStringResource(R.string.requiredPermissionData), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (ContextCompat.a(Application.getInstance(), "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            Toast.makeText(Application.getInstance(), Application.getStringResource(R.string.requiredPermissionData), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static void setFullscreenUi(View root) {
        // Immersive mode with the navigation bar hidden; the listener gets visibility changes, for
        // example when the user swipes the bars back into view.
        final int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        root.setSystemUiVisibility(uiOptions);
        root.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(root));
    }

    public static void resetFontScale() {
        Configuration configuration = Application.getInstance().getResources().getConfiguration();
        DisplayMetrics displayMetrics = Application.getInstance().getResources().getDisplayMetrics();
        Log.d("font scale", "" + configuration.fontScale);
        // Forces the font scale back to 1 when the user has changed it. For example, with density
        // 2.0 and font scale 1.3, `scaledDensity` falls from 2.6 to 2.0, so sp sizes render like
        // dp sizes.
        if (configuration.fontScale != 1) {
            Log.d("font scale", "rescaling");
            configuration.fontScale = 1;
            WindowManager wm = (WindowManager) Application.getInstance().getSystemService(WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            displayMetrics.scaledDensity = configuration.fontScale * displayMetrics.density;
            Application.getInstance().getResources().updateConfiguration(configuration, displayMetrics);
            Log.d("font scale", "new scale " + configuration.fontScale);
        }
    }

    public static ContentResolver getAppContentResolver() {
        return getInstance().getContentResolver();
    }

    public static void setOrientationForScreen(Activity activity) {
        // Uses the same 600 dp width threshold as `isTablet`: wide screens lock to landscape and
        // others to portrait.
        if (activity.getResources().getConfiguration().screenWidthDp >= 600) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static boolean isTablet() {
        return getInstance().getResources().getConfiguration().screenWidthDp >= 600;
    }

    public static int getScaledWidth() {
        // 70 % of the screen width in dp, truncated; a 411 dp screen gives 287.7, which becomes
        // 287.
        return (int)((float)getInstance().getResources().getConfiguration().screenWidthDp * 0.7F);
    }

    /**
     * The child with `id` must exist under `root`, and its layout params must match the root's
     * layout type; roots that are neither `LinearLayout` nor `RelativeLayout` are left unchanged.
     */
    public static void setChildWidth(View root, int id) {
        if (root instanceof LinearLayout) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) root.findViewById(id).getLayoutParams();
            // The dp width is converted to pixels; 287 dp at density 2.0 gives 574 px.
            layoutParams.width = (int) Application.dpToPx(Application.getScaledWidth());
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            root.findViewById(id).setLayoutParams(layoutParams);
        }
        if (root instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) root.findViewById(id).getLayoutParams();
            layoutParams.width = (int) Application.dpToPx(Application.getScaledWidth());
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            root.findViewById(id).setLayoutParams(layoutParams);
        }
    }

    /**
     * Multiplies by the display density, so 10 dp at density 3.0 becomes 30 px.
     */
    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getInstance().getResources().getDisplayMetrics());
    }

    /**
     * Like `dpToPx`, but it also applies the user's font scale through `scaledDensity`.
     */
    public static float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getInstance().getResources().getDisplayMetrics());
    }

    public static float convertDensity(float dpi) {
        // The cast makes this float division; with `densityDpi` 480 the factor is 480 / 160 = 3,
        // so 10 becomes 30.
        return (dpi * ((float) getInstance().getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static void startWorkerThread() {
        // Each call starts a new unmanaged thread, so calling it twice runs two `FreePortFinder`
        // tasks.
        new Thread(new FreePortFinder()).start();
    }

    public static void startBackgroundSync() {
        // Like `startWorkerThread`, this starts a new plain thread on each call, here running an
        // `IpAddressResolver`.
        new Thread(new IpAddressResolver()).start();
    }

    public static void updateCrashlyticsUser() {
        // Uses the stored identifier when one is set and a fixed placeholder otherwise.
        if (!TextUtils.isEmpty(Preferences.INSTANCE.readString(Application.getStringResource(R.string.setUserIdentifier)))) {
            Crashlytics.setUserIdentifier(Preferences.INSTANCE.readString(Application.getStringResource(R.string.setUserIdentifier)));
        } else {
            Crashlytics.setUserIdentifier("Android-elan-fw-version");
        }
        Crashlytics.setUserEmail("");
        // The user name is set to the literal string "null" here and keeps that value unless
        // selected devices exist.
        Crashlytics.setUserName("null");
        List<Device2> list = ElanDao.getSelectedList(false);
        if (list != null) {
            if (list.size() > 0) {
                String user = "";
                for (Device2 device : list) {
                    // Builds one entry per selected device; for example, version "1.2" and
                    // description "Kitchen" give "1.2+Kitchen;".
                    user += device.version + "+" + device.description + ";";
                }
                Crashlytics.setUserName(user);
            }
        }
    }

    public static String getStringResource(int id) {
        // Returns a single space instead of failing when called before the application object
        // exists.
        if (instance != null) {
            return instance.getString(id);
        }
        return " ";
    }

    public static void initTls(Context context) {
        try {
            // The returned context is discarded, so the call only checks whether TLSv1.2 is
            // available and prints the error if it is not.
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e2) {
            e2.printStackTrace();
        }

        try {
            // Installs or updates the Google Play Services security provider when needed; both
            // failure types are printed and startup goes on.
            ProviderInstaller.installIfNeeded(context.getApplicationContext());
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    // Identity check of the item against the element's list
    public static boolean containsEntry(Fragment fragment, FragmentManager element) {
        // A null list returns false; the match uses reference identity (`==`), not `equals`.
        if (element.c() != null) {
            Iterator<Fragment> iterator = element.c().iterator();
            while (iterator.hasNext()) {
                if (iterator.next() == fragment) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isA1AttackBuild() {
        return (Application.getInstance().getPackageName().contains("a1attack"));
    }

    public static boolean isPromoBuild() {
        return (Application.getInstance().getPackageName().contains("promo"));
    }

    public static boolean isSppBuild() {
        return (Application.getInstance().getPackageName().contains("spp"));
    }

    /**
     * Any package that matches here also contains "spp" and "promo", so `isSppBuild` and
     * `isPromoBuild` return true for it as well.
     */
    public static boolean isSppPromoBuild() {
        return (Application.getInstance().getPackageName().contains("spppromo"));
    }

    /**
     * Read from preferences on each call rather than cached.
     */
    public static boolean isEpdevLab() {
        return (Preferences.INSTANCE.readBoolean(Application.getInstance().getString(R.string.epdevlab)));
    }

    public static DecimalFormat createDecimalFormat() {
        // Gives at most one decimal place and drops a trailing zero: 21.46 formats as "21.5" and
        // 21.0 as "21".
        return new DecimalFormat("#.#");
    }

    public static void showMessageDialog(Activity activity, String title, String message) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity, R.style.MaterialDialog);
        builder.b(message);
        builder.a(title);
        // The listener attached to the "Ok" button comes from `NoOpDialogClickListener`.
        builder.c("Ok", new NoOpDialogClickListener());
        builder.a().show();
    }

    public static void logDebug(String message) {
    }

    public static void notifyUpdate(Device2 device, Device sender, String message) {
    }
}
