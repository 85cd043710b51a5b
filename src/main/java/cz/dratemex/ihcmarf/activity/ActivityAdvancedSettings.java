package cz.dratemex.ihcmarf.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.camera.ActivityCamerasSettings;
import cz.dratemex.ihcmarf.cloud.ActivityCloudAccountsSettings;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;
import cz.dratemex.ihcmarf.weather.ActivityWeatherSettings;
import cz.dratemex.ihcmarf.widget.ActivityWidgetSettings;

import app.database.ElanDao;
import app.device.Device2;
import app.network.UpdateChecker;
import app.ui.AdvancedInstallEndReceiver;
import app.ui.AdvancedInstallStartReceiver;
import app.ui.AdvancedSettingsAlarmReceiver;
import app.ui.AdvancedSettingsReceiver;
import app.ui.AdvancedSettingsRefreshReceiver;
import app.ui.DismissDialogListener;
import app.ui.ServiceAwareActivity;
import app.ui.UserIdConfirmListener;
import app.util.CommonUtils;
import app.util.Preferences;

import java.util.List;

/**
 * Second level of the settings: the screens that are not in the main settings list.
 */
public class ActivityAdvancedSettings extends ServiceAwareActivity implements AdapterView.OnItemClickListener {

    // entries of the list and the screens they open, in the same order; the user identifier opens its dialog,
    // an entry with a setting switches it on and off
    public static final int[] ITEM_NAMES = {R.string.misc, R.string.cameras, R.string.sipPreference,
            R.string.weather, R.string.energy_measurement, R.string.favourite, R.string.addWidgets, R.string.irController,
            R.string.sip_contacts, R.string.cloud_accounts, R.string.user_identifier, R.string.voice_control, R.string.alarm};
    public static final Class<?>[] ITEM_SCREENS = {ActivityOthersSettings.class, ActivityCamerasSettings.class,
            ActivitySipPreferences.class, ActivityWeatherSettings.class, ActivityEnergySettings.class,
            ActivityFavouriteSettings.class, ActivityWidgetSettings.class, ActivityIRControllerSettings.class,
            ActivitySipList.class, ActivityCloudAccountsSettings.class, null, null, null};
    public static final int[] ITEM_SETTINGS = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, R.string.voiceControl, R.string.alarmKey};

    public BroadcastReceiver detectorReceiver = new AdvancedSettingsAlarmReceiver(this);
    public BroadcastReceiver installBeginReceiver = new AdvancedInstallStartReceiver(this);
    public BroadcastReceiver installEndReceiver = new AdvancedInstallEndReceiver(this);
    public BroadcastReceiver loadingFinishedReceiver = new AdvancedSettingsRefreshReceiver(this);
    public BroadcastReceiver loadingFinishedGlobalReceiver = new AdvancedSettingsReceiver(this);
    public ItemAdapter adapter;
    public ListView settingsList;
    public RelativeLayout alarmBar;
    public TextView alarmText;
    public boolean whiteTheme = false;

    public static TextView getAlarmText(ActivityAdvancedSettings settings) {
        return settings.alarmText;
    }

    public static RelativeLayout getAlarmBar(ActivityAdvancedSettings settings) {
        return settings.alarmBar;
    }

    public static void refresh(ActivityAdvancedSettings settings) {
        settings.refreshUpdateState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.setOrientationForScreen(this);
        whiteTheme = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));
        setContentView(whiteTheme ? R.layout.white_activity_settings : R.layout.activity_settings);
        alarmBar = (RelativeLayout) findViewById(R.id.alarmBar);
        alarmText = (TextView) findViewById(R.id.alarmTxt);
        findViewById(R.id.mute).setOnClickListener(this);

        settingsList = (ListView) findViewById(R.id.settingsList);
        adapter = new ItemAdapter(this);
        settingsList.setAdapter(adapter);
        settingsList.setOnItemClickListener(this);

        setBackButton(R.string.back);
        showHelpButton(false);

        if (Application.isTablet()) {
            Application.setChildWidth((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), R.id.mainLayout);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mute) {
            Application.stopAlarm();
            Preferences.INSTANCE.writeBoolean(getString(R.string.muteAlarmAndVibrator), true);
            alarmBar.setVisibility(View.GONE);
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.setFullscreenUi(getWindow().getDecorView());
        refreshUpdateState();
        registerReceiver(detectorReceiver, new IntentFilter("detector_active_notification"));
        registerReceiver(installBeginReceiver, new IntentFilter(getPackageName() + "INSTALLATION_BEGIN"));
        registerReceiver(installEndReceiver, new IntentFilter(getPackageName() + "INSTALLATION_END"));
        registerReceiver(installBeginReceiver, new IntentFilter(getPackageName() + "LOADING_BEGIN"));
        registerReceiver(loadingFinishedReceiver, new IntentFilter(getPackageName() + "loadingFinished"));
        registerReceiver(loadingFinishedGlobalReceiver, new IntentFilter("loadingFinished"));
        Application.updateDetectorAlarm();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            unregisterReceiver(detectorReceiver);
            unregisterReceiver(installBeginReceiver);
            unregisterReceiver(installEndReceiver);
            unregisterReceiver(loadingFinishedReceiver);
            unregisterReceiver(loadingFinishedGlobalReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ActivitySettings.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ITEM_NAMES[position] == R.string.user_identifier) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialDialog);
            EditText text = new EditText(builder.getContext());
            AlertDialog dialog = builder.setTitle(R.string.user_identifier).setView(text)
                    .setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new UserIdConfirmListener(this, text, dialog));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new DismissDialogListener(this, dialog));
        } else if (ITEM_SETTINGS[position] != 0) {
            Preferences.INSTANCE.writeBoolean(getString(ITEM_SETTINGS[position]), !Preferences.INSTANCE.readBoolean(getString(ITEM_SETTINGS[position])));
            adapter.notifyDataSetChanged();
        } else {
            // the intercom's list opens as its contacts
            startActivity(new Intent(this, ITEM_SCREENS[position]).setAction(ITEM_SCREENS[position] == ActivitySipList.class ? "cz.dratemex.ihcmarf.siplist" : null));
        }
    }

    // a newer firmware for a selected eLAN is offered in the other settings
    public final void refreshUpdateState() {
        List<Device2> devices = ElanDao.getSelectedList(false);
        Preferences.INSTANCE.writeBoolean("pref_update_available", false);
        if (devices != null) {
            for (Device2 d : devices) {
                String update = UpdateChecker.getStoredUpdate(d.description, getApplicationContext());
                if (CommonUtils.compareVersions(d.version, update) < 0 && update != null && !d.version.equals("")) {
                    Preferences.INSTANCE.writeBoolean("pref_update_available", true);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public class ItemAdapter extends BaseAdapter {
        public LayoutInflater inflater;

        public ItemAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return ITEM_NAMES.length;
        }

        @Override
        public String getItem(int position) {
            return getString(ITEM_NAMES[position]);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(whiteTheme ? R.layout.white_item_settings : R.layout.item_settings, parent, false);
            }
            String state = ITEM_SETTINGS[position] == 0 ? "" : ": " + getString(Preferences.INSTANCE.readBoolean(getString(ITEM_SETTINGS[position])) ? R.string.on : R.string.off);
            ((TextView) v.findViewById(R.id.itemSettingsText)).setText((getItem(position) + state).toLowerCase());
            boolean badge = ITEM_SCREENS[position] == ActivityOthersSettings.class
                    && Preferences.INSTANCE.readBoolean("pref_update_available");
            v.findViewById(R.id.badge).setVisibility(badge ? View.VISIBLE : View.INVISIBLE);
            return v;
        }
    }
}
