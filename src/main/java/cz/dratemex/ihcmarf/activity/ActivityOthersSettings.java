package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.WebSocketService;

import app.ui.OthersSettingsClickListener;
import app.ui.FirmwareNotFoundRunnable;
import app.ui.FirmwareUploadListener;
import app.ui.FirmwareUploadErrorListener;
import app.ui.FirmwareSuccessRunnable;
import app.ui.AutoBackupInfoListener;
import app.ui.ServerSyncTask;
import app.ui.OthersSettingsReceiver;
import app.ui.AdminPrivilegeReceiver;
import app.ui.FavouritesCheckListener;
import app.ui.EpdevLabCheckListener;
import app.ui.CloudToggleListener;
import app.ui.SyncTimeToggleListener;
import app.ui.WeatherToggleListener;
import app.ui.WhiteThemeToggleListener;
import app.ui.ServiceAwareActivity;
import app.ui.MuteAlarmClickListener;
import app.ui.KeepAliveClickListener;
import app.ui.FirmwareDownloadFragment;
import app.ui.FirebaseSubscribeClickListener;
import app.ui.DownloadUpdatesClickListener;
import app.ui.SettingsClickListener;
import app.ui.DataSyncClickListener;
import app.ui.UploadDataClickListener;
import app.ui.ApplicationGuideClickListener;
import app.ui.LicenseClickListener;
import app.ui.SaveClickListener;
import app.ui.SettingsReceiver2;
import app.util.AppConfig;
import app.util.SessionManager;
import app.util.Preferences;
import app.util.CommonUtils;
import app.callback.ActionHandler;
import app.device.Device2;
import app.network.CloudRequestManager;
import app.network.BackupDownloader;
import app.network.FirmwareUpdate;
import app.network.UpdateChecker;
import app.network.ItemListAdapter;
import app.network.ConnectionMonitor;
import app.database.SettingsTable;
import app.database.ElanDao;
import app.picker.StringPickerFragment;

import java.util.List;

public class ActivityOthersSettings extends ServiceAwareActivity implements UpdateChecker.UpdateCallback, FirmwareUpdate.UpdateCallback, ConnectionMonitor.ConnectionStateListener {

    public FirmwareDownloadFragment settingsStore = new FirmwareDownloadFragment();
    public boolean downloading = false;
    public BackupDownloader updateIntents = new BackupDownloader();
    public ItemListAdapter settingsCache = new ItemListAdapter();
    public boolean uploading = false;
    public FirmwareUpdate firmware;
    public boolean pickerShown = false;
    public boolean resumed = false;
    public int retryCount = 0;
    public boolean fromAppUpdate = false;
    public TextView updateFirmwareText;
    public ConnectionMonitor connectionMonitor;
    public boolean whiteTheme = false;

    public boolean receiversRegistered = false;
    public BroadcastReceiver firmwareReceiver = new SettingsReceiver2(this);
    public BroadcastReceiver installReceiver = new OthersSettingsReceiver(this);
    public BroadcastReceiver errorReceiver = new AdminPrivilegeReceiver(this);
    public Handler uiHandler;
    public Runnable pollRunnable;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Application.setOrientationForScreen(this);

        whiteTheme = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));

        if (getIntent().hasExtra("fromAppUpdate")){
            fromAppUpdate = getIntent().getBooleanExtra("fromAppUpdate",false);
        }

        if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
            setContentView(R.layout.white_activity_other_settings);
        } else {
            setContentView(R.layout.activity_other_settings);
        }

        CheckedTextView checkedFavorites = (CheckedTextView) findViewById(R.id.favourites);
        checkedFavorites.setOnClickListener(new FavouritesCheckListener(this, checkedFavorites));
        checkedFavorites.setChecked(Preferences.INSTANCE.readBoolean(getString(R.string.favouritesAfterStartKey)));

        CheckedTextView checkedFEPDEVLABOFF = (CheckedTextView) findViewById(R.id.epdevlab);
        checkedFEPDEVLABOFF.setOnClickListener(new EpdevLabCheckListener(this, checkedFEPDEVLABOFF));
        checkedFEPDEVLABOFF.setChecked(Preferences.INSTANCE.readBoolean(getString(R.string.epdevlab)));
        checkedFEPDEVLABOFF.setVisibility(View.GONE);

        CheckedTextView checkedDontUseCloudFeatures = (CheckedTextView) findViewById(R.id.enableCloudFeatures);
        checkedDontUseCloudFeatures.setOnClickListener(new CloudToggleListener(this,checkedDontUseCloudFeatures));
        checkedDontUseCloudFeatures.setChecked(!Preferences.INSTANCE.readBoolean(getString(R.string.dontUseCloudFeatures)));
        checkedDontUseCloudFeatures.setVisibility(AppConfig.cloudBuild ? View.VISIBLE : View.GONE);

        CheckedTextView checkedSyncTime = (CheckedTextView) findViewById(R.id.syncTime);
        checkedSyncTime.setOnClickListener(new SyncTimeToggleListener(this,checkedSyncTime));
        checkedSyncTime.setChecked(Preferences.INSTANCE.readBoolean(getString(R.string.syncTime)));

        CheckedTextView checkedShowWeather = (CheckedTextView) findViewById(R.id.showWeather);
        checkedShowWeather.setOnClickListener(new WeatherToggleListener(this,checkedShowWeather));
        checkedShowWeather.setChecked(Preferences.INSTANCE.readBoolean(getString(R.string.enableWeather)));



        CheckedTextView checkedWhiteVersion = (CheckedTextView) findViewById(R.id.selectwhiteVersion);
        checkedWhiteVersion.setOnClickListener(new WhiteThemeToggleListener(this,checkedWhiteVersion));
        checkedWhiteVersion.setChecked(Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite)));


        CheckedTextView checkedMuteAlarm = (CheckedTextView) findViewById(R.id.muteAlarm);
        checkedMuteAlarm.setOnClickListener(new MuteAlarmClickListener(this, checkedMuteAlarm));
        checkedMuteAlarm.setChecked(Preferences.INSTANCE.readBoolean(getString(R.string.muteAlarmAndVibrator)));

        checkedMuteAlarm.setVisibility(View.GONE);

        CheckedTextView checkedKeepAlive = (CheckedTextView) findViewById(R.id.keepAlive);
        checkedKeepAlive.setOnClickListener(new KeepAliveClickListener(this, checkedKeepAlive));
        checkedKeepAlive.setChecked(SettingsTable.getBool(getString(R.string.keepAppAliveAfterForceClose)));
        checkedKeepAlive.setVisibility(View.GONE);

        CheckedTextView checkedSubscription = (CheckedTextView) findViewById(R.id.notifications);
        checkedSubscription.setOnClickListener(new FirebaseSubscribeClickListener(this, checkedSubscription));
        checkedSubscription.setChecked(Preferences.INSTANCE.readBoolean(getString(R.string.firebaseSubscribe)));
        checkedSubscription.setVisibility(View.GONE);

        // rl_downloadUpdate
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.rl_downloadUpdate);
        mainLayout.setOnClickListener(new DownloadUpdatesClickListener(this));
        // rl_uploadFirmware
        RelativeLayout uploadLayout = (RelativeLayout) findViewById(R.id.rl_uploadFirmware);
        uploadLayout.setOnClickListener(new SettingsClickListener(this));
        uploadLayout.setVisibility(View.VISIBLE);

        updateFirmwareText = findViewById(R.id.updateFirmwareTxt);

        if(Preferences.INSTANCE.readBoolean("pref_update_available")) {
            updateFirmwareText.setTextColor(whiteTheme ? getResources().getColor(R.color.w_red_ele) : getResources().getColor(R.color.b_red_ele));
        }else {
            updateFirmwareText.setTextColor(whiteTheme ? getResources().getColor(R.color.w_grey) : getResources().getColor(R.color.white));
        }

        // rl_downloadSettings
        mainLayout = (RelativeLayout) findViewById(R.id.rl_downloadSettings);
        mainLayout.setOnClickListener(new DataSyncClickListener(this));

        mainLayout = (RelativeLayout) findViewById(R.id.rl_uploadSettings);
        mainLayout.setOnClickListener(new UploadDataClickListener(this));

          mainLayout = (RelativeLayout) findViewById(R.id.guide);
        mainLayout.setOnClickListener(new ApplicationGuideClickListener(this));

        mainLayout = (RelativeLayout) findViewById(R.id.license);
        mainLayout.setOnClickListener(new LicenseClickListener(this));


        mainLayout = (RelativeLayout) findViewById(R.id.resaveDevices);
        mainLayout.setOnClickListener(new SaveClickListener(this));

        mainLayout = (RelativeLayout) findViewById(R.id.resaveCloudConfiguration);
        mainLayout.setOnClickListener(new OthersSettingsClickListener(this));

        if(Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
            findViewById(R.id.resaveDevices).setVisibility(View.GONE);
            findViewById(R.id.resaveCloudConfiguration).setVisibility(View.GONE);
        }

        TextView appVersion = findViewById(R.id.appVersion);
        try {
            appVersion.setText(getString(R.string.version) + " 3.0.022");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        setBackButton(R.string.back);

        settingsStore.reloadFirmware();

        if (Application.isTablet()){
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            Application.setChildWidth(viewGroup, R.id.mainLayout);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;

        if (connectionMonitor != null) {
            connectionMonitor.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Application.setFullscreenUi(getWindow().getDecorView());

        if(Preferences.INSTANCE.readBoolean("pref_update_available")) {
            updateFirmwareText.setTextColor(whiteTheme ? getResources().getColor(R.color.w_red_ele) : getResources().getColor(R.color.b_red_ele));
        }else {
            updateFirmwareText.setTextColor(whiteTheme ? getResources().getColor(R.color.w_grey) : getResources().getColor(R.color.white));
        }

        if (connectionMonitor == null) {
            connectionMonitor = new ConnectionMonitor();
            connectionMonitor.setListener(this);
        }
        connectionMonitor.start();
        resumed = true;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        resumed = false;
    }


    public final void checkForUpdate() {
        SessionManager.INSTANCE.startSession(R.string.update_checking_update,getSupportFragmentManager(),"TAG");
        UpdateChecker.checkForUpdates(this, getApplicationContext());
    }

    public final void unregisterReceivers(){
        if (uiHandler != null && pollRunnable != null){
            uiHandler.removeCallbacks(pollRunnable);
            uiHandler = null;
            pollRunnable = null;
        }
        try{
            Application.getInstance().unregisterReceiver(firmwareReceiver);
        }catch (Exception e){}
        try{
            Application.getInstance().unregisterReceiver(installReceiver);
        }catch (Exception e){}
        try{
            Application.getInstance().unregisterReceiver(errorReceiver);
        }catch (Exception e){}
        receiversRegistered = false;
    }

    public final void saveSettings() {
        SessionManager.INSTANCE.startSession(R.string.addDeviceDialog, getSupportFragmentManager(), "waitDialog");

        stopService(new Intent(this, WebSocketService.class));

        Log.e(ActivityOthersSettings.class.toString(), "SAVE START");

        new Handler().postDelayed(new ServerSyncTask(this), 2500);
    }

    public final boolean isRfModule(String name) {
        return name.contains("RFSTI") || name.contains("RFTI") || name.contains("RFTC") || name.contains("RFATV");
    }

    public final boolean isLegacyModule(String name) {
        return name.equals("RFSTI-11G") || name.equals("RFTI-10B");
    }

    public final void scheduleUploadTimeout() {
        new Handler().postDelayed(new FirmwareSuccessRunnable(this), 25 * 1000);
    }

    public final void scheduleCheck(){

        if (uiHandler == null) {
            uiHandler = new Handler();
        }
        if (pollRunnable == null) {
            pollRunnable = new FirmwareNotFoundRunnable(this);
        }
        uiHandler.postDelayed(pollRunnable, 15 * 1000);
    }

    public final void onUploadError(VolleyError error) {
        uploading = false;
        Log.d(ActivityOthersSettings.class.toString(), "FW update failed", error);

        if (error.networkResponse != null) {

            if (error.networkResponse.statusCode == 401){
                if (error.networkResponse.data != null) {

                    if (CloudRequestManager.parseErrorCode(CommonUtils.bytesToLatin1String(error.networkResponse.data)) == 2) {
                        Toast.makeText(getApplicationContext(), R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(getApplicationContext(), R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.update_unsucessful), Toast.LENGTH_LONG).show();

            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.update_unsucessful), Toast.LENGTH_LONG).show();

        }

        SessionManager.INSTANCE.stopSession();

        error.printStackTrace();
    }

    public final void startUpload(Device2 device) {
        SessionManager.INSTANCE.stopSession();
        if (uploading){
            return;
        }
        if (device == null) {
            return;
        }
        uploading = true;
        receiversRegistered = false;

        Application.getInstance().registerReceiver(firmwareReceiver, new IntentFilter(Application.getInstance().getPackageName() + BackupDownloader.uploadOkAction));
        Application.getInstance().registerReceiver(installReceiver, new IntentFilter(Application.getInstance().getPackageName() + BackupDownloader.uploadFailAction));
        Application.getInstance().registerReceiver(errorReceiver, new IntentFilter(Application.getInstance().getPackageName() + BackupDownloader.uploadAuthFailAction));

        if (!Preferences.INSTANCE.readBoolean("IS_WEBSOCKET_CONNECTED")) {
            Application.restartWebSocketService();
        }

        SessionManager.INSTANCE.startSession(R.string.update_uploading_update,getSupportFragmentManager(),"TAG");

        Log.d(ActivityOthersSettings.class.toString(), "FW update upload starting");


        CloudRequestManager.INSTANCE.sendBitmapRequest(
                1,
                device.password + "/firmware",
                firmware.readFirmwareData(getApplicationContext()),
                new FirmwareUploadListener(this, device),
                new FirmwareUploadErrorListener(this, device));
    }

    @Override
    public void onUpdateResult(FirmwareUpdate[] firmwares) {
        List<Device2> devices = ElanDao.getSelectedList(false);
        String[] selectionItems = new String[devices.size()];
        for (int i = 0; i < devices.size(); i++) {
            selectionItems[i] = devices.get(i).ip + ":" + devices.get(i).port;
        }

        StringPickerFragment picker = StringPickerFragment.newInstance(selectionItems, ActionHandler.ActionKey.elanList);
        picker.setCallback(new AutoBackupInfoListener(this, firmwares));
        if (resumed && !pickerShown) {
            picker.show(getSupportFragmentManager(), "picker");
            pickerShown = true;
        }

    }

    @Override
    public void onPendingChanged(List<String> pending) {
    }

    @Override
    public void onComplete(boolean success, Device2 device) {
        if (!success) {
            SessionManager.INSTANCE.stopSession();
            return;
        }

        startUpload(device);
    }

    public final void selectFirmware(FirmwareUpdate[] firmwares, Device2 device) {
        if(pickerShown){
            pickerShown = false;
        }
        if (device == null) {
            SessionManager.INSTANCE.stopSession();
            return;
        }
        for (FirmwareUpdate fw : firmwares) {
            if (fw == null || !fw.getComponentName().equals(device.description)) {
                continue;
            }
            firmware = fw;
            if (!fw.isOutdated(getApplicationContext())) {
                SessionManager.INSTANCE.startSession(R.string.update_downloading_update,getSupportFragmentManager(),"TAG");
                downloading = true;
                fw.setCallback(this);
                fw.startDownload(this, device);
            } else {
                downloading = false;
                startUpload(device);
            }
            return;
        }

        // no firmware matches the selected device
        Preferences.INSTANCE.writeBoolean("pref_update_available", false);
        UpdateChecker.clearFirmwareFromDatabase(getApplicationContext());


        findViewById(R.id.rl_uploadFirmware).setVisibility(View.GONE);
        SessionManager.INSTANCE.stopSession();
        Toast.makeText(getApplicationContext(), getString(R.string.update_unsucessful), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {

        if(fromAppUpdate){
            startActivity(new Intent(this, ActivityAppUpdate.class).putExtra("afterUpdate", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }else {
            startActivity(new Intent(this, ActivityAdvancedSettings.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    @Override
    public void onClick(View view) {
        if(fromAppUpdate){
            startActivity(new Intent(this, ActivityAppUpdate.class).putExtra("afterUpdate", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }else {
            startActivity(new Intent(this, ActivityAdvancedSettings.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    @Override
    public void onDeviceConnected(Device2 device) {
    }

    @Override
    public void onDeviceFailed(Device2 device) {

    }

    public static BackupDownloader setUpdateIntents(ActivityOthersSettings owner, BackupDownloader value) {
        owner.updateIntents = value;
        return value;
    }

    public static BackupDownloader getUpdateIntents(ActivityOthersSettings owner) {
        return owner.updateIntents;
    }

    public static boolean isReceiversRegistered(ActivityOthersSettings owner) {
        return owner.receiversRegistered;
    }

    public static FirmwareUpdate getFirmware(ActivityOthersSettings owner) {
        return owner.firmware;
    }

    public static FirmwareDownloadFragment getSettingsStore(ActivityOthersSettings owner) {
        return owner.settingsStore;
    }
}
