/*
 * Shows the startup screen: it picks a themed layout and a branded title from build flags, asks
 * for runtime permissions, and posts a LoadingProgressRunnable built with this activity. Three
 * public fields carry state that can change while the screen waits: canProceed, syncStarted and
 * pollCount; the static getters at the end read them from an instance. checkPendingItems raises a
 * login dialog when any selected device is not encrypted, and handleAction sets canProceed once
 * the dialog reports back. routeToNextScreen reads stored preferences and opens the first-run
 * login, the update screen, the cloud login form or the main screen, wiping promo data first when
 * promo mode was active.
 */
package cz.dratemex.ihcmarf.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.ui.ControlBarActivity;
import app.ui.LoadingProgressRunnable;
import app.util.AppConfig;
import app.util.Preferences;
import app.elan.cloud.ElanLoginFragment;
import app.callback.ActionHandler;
import app.device.Device2;
import app.database.SceneTable;
import app.database.TempScheduleTable;
import app.database.DeviceTable;
import app.database.DeviceScheduleTable;
import app.database.DeviceTypeTable;
import app.database.ElanDao;
import app.database.FloorplanTable;
import app.database.HeatSourceTable;
import app.database.ProductTypeTable;
import app.database.RoomDeviceTable;
import app.database.RoomTable;
import app.database.RoomSceneTable;
import app.database.RoomTypeTable;

import java.util.ArrayList;
import java.util.List;

public class ActivityAppLoading extends ControlBarActivity implements View.OnClickListener, ActionHandler
{

    /**
     * Title row; it gets this activity as click listener, but onClick does nothing for any id.
     */
    public LinearLayout titleLayout;
    public ProgressBar loadingProgressBar;

    /**
     * Reset to zero on every onResume and read through getPollCount; no shown code increments it.
     */
    public int pollCount = 0;
    /**
     * Set true in onCreate when the screen is not exiting, again by checkPendingItems when no
     * login is needed, and by handleAction after the login dialog.
     */
    public boolean canProceed = false;
    /**
     * Set when checkPendingItems runs; no shown code reads or clears it.
     */
    public boolean syncStarted = false;
    public Handler handler;
    public Runnable startTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Application.setOrientationForScreen(this);
        Application.resetFontScale();

        // A stored boolean preference chooses the white variant of the layout.
        if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
            setContentView(R.layout.white_activity_app_loading);
        } else {
            setContentView(R.layout.activity_app_loading);
        }

        // Shows the default title first. The build checks below run in order and each overrides
        // it, so if both Spp checks are true, the promo text, colour and logo win.
        findViewById(R.id.titleA1).setVisibility(View.GONE);
        findViewById(R.id.title).setVisibility(View.VISIBLE);
        if(Application.isA1AttackBuild()) {
            findViewById(R.id.titleA1).setVisibility(View.VISIBLE);
            findViewById(R.id.title).setVisibility(View.GONE);
        }

        if(Application.isSppBuild()) {
            findViewById(R.id.titleA1).setVisibility(View.VISIBLE);
            findViewById(R.id.title).setVisibility(View.GONE);
            findViewById(R.id.titleSpp).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.customTitleImg)).setImageResource(R.drawable.logo_spp_full);
        }

        if(Application.isSppPromoBuild()) {
            findViewById(R.id.titleA1).setVisibility(View.VISIBLE);
            findViewById(R.id.title).setVisibility(View.GONE);
            findViewById(R.id.titleSpp).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.titleSpp)).setText(getString(R.string.app_spp_promo));
            ((TextView) findViewById(R.id.titleSpp)).setTextColor(0xffffffff);
            ((ImageView) findViewById(R.id.customTitleImg)).setImageResource(R.drawable.logo_spp_promo);
        }

        loadingProgressBar = (ProgressBar) findViewById(R.id.loadingBar);
        titleLayout = (LinearLayout) findViewById(R.id.title);
        titleLayout.setOnClickListener(this);

        /*Close when another screen asks the app to exit*/
        if (getIntent().getBooleanExtra("EXIT", false)) {
            // On the EXIT path, handler and startTask stay null; onResume checks startTask for
            // null and onPause catches the failed removeCallbacks.
            finish();
        } else {
            canProceed = true;
            handler = new Handler();
            startTask = new LoadingProgressRunnable(this);
            // Runs the task after 10 ms so the layout can show first.
            handler.postDelayed(startTask, 10);
        }

        // Promo builds never request these permissions.
        if (!Application.isSppPromoBuild()) {
            requestStoragePermissions();
        }
    }

    /**
     * Below API 23 permissions are granted at install, so nothing runs there. Otherwise only the
     * permissions not yet granted are collected and sent in a single request with code 1; for
     * example, if only RECORD_AUDIO is missing, a one-element array is requested.
     */
    public final void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            List<String> permissions = new ArrayList<String>();

            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            }

            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_WIFI_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CHANGE_WIFI_STATE);
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }

            // Skips the system dialog when every permission is already granted.
            if (permissions.size() > 0) {
                String[] stringsPermissions = new String[permissions.size()];
                permissions.toArray(stringsPermissions);
                ActivityCompat.requestPermissions(this, stringsPermissions, 1);
            }

        }
    }

    /**
     * The grant results are ignored, so loading goes on whether or not the user allows them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onPause() {
        try {
            // Stops the pending task while the screen is hidden; onResume posts it again.
            handler.removeCallbacks(startTask);
        } catch (Exception ae) {
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.setFullscreenUi(getWindow().getDecorView());

        // Clears the epdevlab flag each time the screen comes to the front.
        Preferences.INSTANCE.writeBoolean(getString(R.string.epdevlab), false);

        // Polling starts over from zero, and the task is posted again unless the activity is
        // exiting.
        pollCount = 0;
        if (startTask != null) {
            handler.postDelayed(startTask, 10);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Opening the options menu starts the settings screen instead; returning false means no
        // menu is shown.
        startActivity(new Intent(this, ActivitySettings.class));
        return false;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title:
                break;
            default:
                break;
        }
    }

    /**
     * The selected device list is fetched twice: once to test for emptiness and once to scan it. A
     * single device with encrypted false is enough to need a login, and canProceed then stays as
     * it is until the dialog calls handleAction. With an empty list or all devices encrypted,
     * canProceed becomes true at once.
     */
    public final void checkPendingItems() {
        syncStarted = true;
        if (ElanDao.getSelectedList(false).size() > 0) {
            boolean needLogin = false;
            for (Device2 device : ElanDao.getSelectedList(false)) {
                if (!device.encrypted) {
                    needLogin = true;
                    break;
                }
            }
            if (needLogin) {
                ElanLoginFragment demoCleanup = ElanLoginFragment.newInstance();
                // The dialog cannot be dismissed, so its listener callback is the way that path
                // sets canProceed.
                demoCleanup.setCancelable(false);
                demoCleanup.setListener(this);
                demoCleanup.show(getSupportFragmentManager(), "tag");
            } else {
                canProceed = true;
            }
        } else {
            canProceed = true;
        }
    }
    @Override
    public void handleAction(ActionKey action, Object view) {
        canProceed = true;
    }

    @Override
    public void handleActions(ActionKey id, Object... value) {
    }

    /**
     * An appStart of 0 marks the first run: it is set to 1, the update alert is marked as seen,
     * and the login screen opens. Later runs go through promo cleanup and the cloud checks.
     */
    public final void routeToNextScreen() {
        if (Preferences.INSTANCE.readInteger("appStart") == 0) {
            Preferences.INSTANCE.writeInteger("appStart", 1);
            Preferences.INSTANCE.writeInteger(getString(R.string.alertAppUpdate),1);
            startActivity(new Intent(getApplicationContext(), ActivityAppLogin.class));
        } else {
            // Compares case-insensitively, so "TRUE" also counts. Scenes and device schedules are
            // deleted only where their cloud flag is false; the other tables are emptied.
            if (Preferences.INSTANCE.readString("isPromo").equalsIgnoreCase("true")) {
                // clear the data stored in promo mode
                RoomDeviceTable.deleteAll();
                RoomSceneTable.deleteAll();
                RoomTable.deleteAll();
                DeviceTable.deleteAll();
                SceneTable.deleteByCloud(false);
                FloorplanTable.deleteAll();
                RoomTypeTable.deleteAll();
                DeviceTypeTable.deleteAll();
                ProductTypeTable.deleteAll();
                HeatSourceTable.deleteAll();
                TempScheduleTable.deleteAll();
                DeviceScheduleTable.deleteByCloudFlag(false);
                // Clearing wipes every stored preference, so isPromo is written back straight
                // after.
                Preferences.INSTANCE.clear();

                Preferences.INSTANCE.writeString("isPromo", "false");
                ElanDao.resetDeviceValues();
            }
            // Written on every later run, so promo mode never survives a second start.
            Preferences.INSTANCE.writeString("isPromo", "false");
            if (AppConfig.cloudBuild) {
                // When the cloud dialog was already shown and the user declined cloud features,
                // the main screen opens directly.
                if (Preferences.INSTANCE.readBoolean(getString(R.string.wasCloudFeatureDialogShowed)) &&
                        Preferences.INSTANCE.readBoolean(getString(R.string.dontUseCloudFeatures))) {
                    openMainScreen();
                    return;
                }
                // An alertAppUpdate of 0 opens the update screen. Otherwise the app subscribes to
                // cloud information and opens the login form with fromLoading set.
                if (Preferences.INSTANCE.readInteger(getString(R.string.alertAppUpdate))==0) {
                    startActivity(new Intent(getApplication(), ActivityAppUpdate.class));
                } else {
                    Application.subscribeCloudInformation();
                    startActivity(new Intent(getApplication(), ActivityAppLoginForm.class).putExtra("fromLoading", true));
                }
            } else {
                openMainScreen();
            }
        }
    }

    /**
     * Marks the update alert as seen, unsubscribes from cloud information, then opens the tablet
     * or the phone main screen.
     */
    public final void openMainScreen() {
        Preferences.INSTANCE.writeInteger(getString(R.string.alertAppUpdate),1);
        Application.unsubscribeCloudInformation();
        if (Application.isTablet()) {
            startActivity(new Intent(getApplication(), ActivityMainTablet.class));
        } else {
            startActivity(new Intent(getApplicationContext(), ActivityMain.class));
        }
    }

    /**
     * Static accessors return the given instance's fields unchanged.
     */
    public static int getPollCount(ActivityAppLoading owner) {
        return owner.pollCount;
    }

    public static boolean getCanProceed(ActivityAppLoading owner) {
        return owner.canProceed;
    }

    public static ProgressBar getLoadingProgressBar(ActivityAppLoading owner) {
        return owner.loadingProgressBar;
    }
}
