/*
 * Lists the top-level settings entries and opens the matching screen for a tapped row. Both the
 * row labels and the mapping from position to screen depend on whether this is a cloud build with
 * a stored CLOUD_CONNECTED flag. While resumed, it runs a ConnectionMonitor whose callbacks write
 * device availability through ElanDao, and it registers broadcast receivers for alarm,
 * installation and loading events; onPause stops the monitor and unregisters them.
 * refreshUpdateState keeps a pref_update_available flag, which SettingsAdapter reads to show a
 * badge on the advanced settings row.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.cloud.ActivityCloudSettings;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceSettings;
import cz.dratemex.ihcmarf.elan.ActivityElan;
import cz.dratemex.ihcmarf.heating.ActivityHeatSetting;
import cz.dratemex.ihcmarf.network.BinaryUdpProtocol;
import cz.dratemex.ihcmarf.scenes.ActivityScenes;

import app.database.ElanDao;
import app.device.Device2;
import app.network.ConnectionMonitor;
import app.network.UpdateChecker;
import app.ui.AlarmStatusReceiver2;
import app.ui.InstallationBeginReceiver;
import app.ui.InstallationEndReceiver2;
import app.ui.ServiceAwareActivity;
import app.ui.SettingsRefreshReceiver;
import app.ui.SettingsReceiver;
import app.util.AppConfig;
import app.util.CommonUtils;
import app.util.Preferences;

import java.util.List;

public class ActivitySettings extends ServiceAwareActivity implements AdapterView.OnItemClickListener, ConnectionMonitor.ConnectionStateListener
{
	/**
	 * Each receiver is built once per activity instance, so the same object can be registered in
	 * onResume and unregistered in onPause.
	 */
	public BroadcastReceiver detectorReceiver = new AlarmStatusReceiver2(this);

	public BroadcastReceiver installBeginReceiver = new InstallationBeginReceiver(this);
	public BroadcastReceiver installEndReceiver = new InstallationEndReceiver2(this);
	public BroadcastReceiver loadingFinishedReceiver = new SettingsRefreshReceiver(this);
	public BroadcastReceiver loadingFinishedGlobalReceiver = new SettingsReceiver(this);
	public SettingsAdapter adapter;
	public ListView settingsList;
	public RelativeLayout alarmBar;
	public TextView alarmText;
	/**
	 * A ConnectionMonitor with this activity as its listener. It is created on the first resume,
	 * reused afterwards, started in each onResume and stopped in each onPause.
	 */
	public ConnectionMonitor updateChecker;
	/**
	 * Row labels read by SettingsAdapter. They are chosen only in onCreate, so a later change to
	 * the cloud flag does not change the rows until the activity is created again.
	 */
	public String[] settingsNames;

	/**
	 * Static accessors that hand this instance's alarm views, row labels and update refresh to
	 * code holding an ActivitySettings reference.
	 */
	public static TextView getAlarmText(ActivitySettings settings)
	{
		return settings.alarmText;
	}

	public static RelativeLayout getAlarmBar(ActivitySettings settings)
	{
		return settings.alarmBar;
	}

	public static void refresh(ActivitySettings settings)
	{
		settings.refreshUpdateState();
	}

	public static String[] getSettingsNames(ActivitySettings settings)
	{
		return settings.settingsNames;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Application.setOrientationForScreen(this);
		if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))){
			setContentView(R.layout.white_activity_settings);
		}else{
			setContentView(R.layout.activity_settings);}
		alarmBar = (RelativeLayout) findViewById(R.id.alarmBar);
		alarmText = (TextView) findViewById(R.id.alarmTxt);
		findViewById(R.id.mute).setOnClickListener(this);

		// The cloud row set is used only when both the build flag and the stored CLOUD_CONNECTED
		// flag are true. onItemClick makes the same test to choose its position mapping, so the
		// two must stay in step.
		if (!AppConfig.cloudBuild || !Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
			settingsNames = getResources().getStringArray(R.array.settings);

		}
		else settingsNames = getResources().getStringArray(R.array.settings_w_cloud);


		settingsList = (ListView) findViewById(R.id.settingsList);
		// The adapter reads settingsNames for its count and labels, so that array must be assigned
		// before this line.
		adapter = new SettingsAdapter(this);

		settingsList.setAdapter(adapter);
		settingsList.setOnItemClickListener(this);

		setBackButton(R.string.back);
		showHelpButton(false);

		if (Application.isTablet()) {
			Application.setChildWidth((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), R.id.mainLayout);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Mute stops the alarm, stores the mute preference and hides the bar. Any other click
		// returns to the main screen (tablet or phone variant); if that screen is already in the
		// task, CLEAR_TOP finishes the activities above it.
		if (v.getId() == R.id.mute)
		{
			Application.stopAlarm();
			Preferences.INSTANCE.writeBoolean(getString(R.string.muteAlarmAndVibrator), true);
			alarmBar.setVisibility(View.GONE);
		}
		else
		{
			if (Application.isTablet())
				startActivity(new Intent(this, ActivityMainTablet.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			else
				startActivity(new Intent(this, ActivityMain.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// If any unregister call throws IllegalArgumentException, the rest of this block is
		// skipped and the exception is ignored. The configuration-menu flag below is written
		// either way.
		try
		{
			if (updateChecker != null) updateChecker.stop();
			unregisterReceiver(detectorReceiver);
			unregisterReceiver(installBeginReceiver);
			unregisterReceiver(installEndReceiver);
			unregisterReceiver(loadingFinishedReceiver);
			unregisterReceiver(loadingFinishedGlobalReceiver);
		}
		catch (IllegalArgumentException e)
		{
		}
		Preferences.INSTANCE.writeBoolean(getString(R.string.isInConfigurationMenu), false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		View root = getWindow().getDecorView();
		Application.setFullscreenUi(root);
		// Recomputes the update flag before the list is redrawn, so the badge matches the
		// currently stored updates.
		refreshUpdateState();

		// The monitor is created lazily; the listener is set once, and the monitor is only started
		// again on later resumes.
		if (updateChecker == null)
		{
			updateChecker = new ConnectionMonitor();
			updateChecker.setListener(this);
		}
		updateChecker.start();

		registerReceiver(detectorReceiver, new IntentFilter("detector_active_notification"));
		registerReceiver(installBeginReceiver, new IntentFilter(getPackageName() + "INSTALLATION_BEGIN"));
		registerReceiver(installEndReceiver, new IntentFilter(getPackageName() + "INSTALLATION_END"));
		// installBeginReceiver is registered a second time for LOADING_BEGIN. The single
		// unregisterReceiver call in onPause removes it for both filters.
		registerReceiver(installBeginReceiver, new IntentFilter(getPackageName() + "LOADING_BEGIN"));
		// Two loading-finished receivers: one for the action prefixed with the package name, and
		// one for the plain global action.
		registerReceiver(loadingFinishedReceiver, new IntentFilter(getPackageName() + "loadingFinished"));
		registerReceiver(loadingFinishedGlobalReceiver, new IntentFilter("loadingFinished"));
		if (adapter != null)
			adapter.notifyDataSetChanged();

		Application.updateDetectorAlarm();
		// Drops any selection or focus left from the last tap and forces the rows to rebind, so
		// badges and labels are redrawn.
		settingsList.requestLayout();
		settingsList.clearChoices();
		settingsList.invalidateViews();
		settingsList.clearFocus();

		// Sends the stopService command type as an extra through startService to the
		// BinaryUdpProtocol service on every resume.
		Application.getInstance().startService(new Intent(Application.getInstance(), BinaryUdpProtocol.class).putExtra("IMM_COMM_TYPE", BinaryUdpProtocol.CommandType.stopService));

	}

	/**
	 * The flag is reset to false first and set to true by any single qualifying device, so one
	 * device with an update is enough to light the badge. Ends by notifying the adapter, so
	 * adapter must already exist, as it does after onCreate.
	 */
	public final void refreshUpdateState()
	{
		List<Device2> devices = ElanDao.getSelectedList(false);
		Preferences.INSTANCE.writeBoolean("pref_update_available", false);
		if (devices != null)
		{
			for (Device2 d : devices)
			{
				String scope = d.version;
				String update_tmp = UpdateChecker.getStoredUpdate(d.description, getApplicationContext());
				// A device counts when compareVersions ranks its version below the stored update,
				// the stored update is not null and the version is not empty. The version must
				// also be non-null for the equals call.
				if (CommonUtils.compareVersions(scope, update_tmp) < 0)
				{
					if (update_tmp != null && !scope.equals(""))
					{
						Log.d(ActivitySettings.class.toString(), "New version available");
						Preferences.INSTANCE.writeBoolean("pref_update_available", true);
					}
				}
			}
		}
		else Preferences.INSTANCE.writeBoolean("pref_update_available", false);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed()
	{
		// Back does not call super, so it never finishes this activity directly. It returns to the
		// main screen the same way as a control-bar click.
		if (Application.isTablet())
			startActivity(new Intent(ActivitySettings.this, ActivityMainTablet.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		else
			startActivity(new Intent(ActivitySettings.this, ActivityMain.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions follow the order of the settings_w_cloud array. In this branch the flag was
		// just read as true, so rooms (3) and heating (5) show an error dialog instead of opening.
		if (AppConfig.cloudBuild && Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
			switch (position)
			{
				case 0:
					startActivity(new Intent(ActivitySettings.this, ActivityElan.class));
					break;
				case 1:
					startActivity(new Intent(ActivitySettings.this, ActivityCloudSettings.class));
					break;
				case 2:
					startActivity(new Intent(ActivitySettings.this, ActivityDeviceSettings.class));
					break;
				case 3:
					if (Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
						Application.showMessageDialog(ActivitySettings.this, getString(R.string.roomCloudSettingsNotAccessed), "Error");
					} else {
						startActivity(new Intent(ActivitySettings.this, ActivityRoomSettings.class));
					}
					break;
				case 4:
					startActivity(new Intent(ActivitySettings.this, ActivityScenes.class));
					break;
				case 5:
					if (Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
						Application.showMessageDialog(ActivitySettings.this, getString(R.string.heatingCloudSettingsNotAccessed), "Error");
					} else {
					startActivity(new Intent(ActivitySettings.this, ActivityHeatSetting.class));
					}
					break;
				case 6:
					startActivity(new Intent(ActivitySettings.this, ActivityAdvancedSettings.class));
					break;
			}
		} else {
			// Positions 0 to 5 follow the order of the plain settings array; any other position
			// does nothing.
			switch (position)
			{
				case 0:
					startActivity(new Intent(ActivitySettings.this, ActivityElan.class));
					break;
				case 1:
					startActivity(new Intent(ActivitySettings.this, ActivityDeviceSettings.class));
					break;
				case 2:
					startActivity(new Intent(ActivitySettings.this, ActivityRoomSettings.class));
					break;
				case 3:
					startActivity(new Intent(ActivitySettings.this, ActivityScenes.class));
					break;
				case 4:
					startActivity(new Intent(ActivitySettings.this, ActivityHeatSetting.class));
					break;
				case 5:
					startActivity(new Intent(ActivitySettings.this, ActivityAdvancedSettings.class));
					break;
			}
		}
	}

	/**
	 * Adapter over settingsNames. Each row shows the lowercased label, and the badge is shown on
	 * the advanced settings row when pref_update_available is set.
	 */
	class SettingsAdapter extends BaseAdapter
	{
		public LayoutInflater inflater;
		/**
		 * One holder field shared by all rows. It is reassigned from the row's tag on every
		 * getView call, so it only holds the row currently being bound.
		 */
		public ViewHolder holder;

		public SettingsAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return settingsNames.length;
		}

		@Override
		public String getItem(int position)
		{
			return settingsNames[position];
		}

		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0; click handling uses position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			// The white or default row layout is chosen only when a row is inflated. Recycled rows
			// keep the layout they were created with, even if the preference changes later.
			if (v == null)
			{
				if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))){
					v = inflater.inflate(R.layout.white_item_settings, parent, false);
				}else{
					v = inflater.inflate(R.layout.item_settings, parent, false);}
				holder = new ViewHolder();
				holder.label = (TextView) v.findViewById(R.id.itemSettingsText);
				v.setTag(holder);
			}
			holder = (ViewHolder) v.getTag();
			holder.label.setText(getItem(position).toLowerCase());

			// Hidden first because a recycled row may still show the badge from the advanced
			// settings row.
			v.findViewById(R.id.badge).setVisibility(View.INVISIBLE);

			// Matches on the raw, not lowercased, label against the advanced_settings string, so
			// the array entry must equal that resource exactly.
			if (getItem(position).equals(getString(R.string.advanced_settings)))
			{
				if (Preferences.INSTANCE.readBoolean("pref_update_available"))
				{
					v.findViewById(R.id.badge).setVisibility(View.VISIBLE);
				}
				else
				{
					v.findViewById(R.id.badge).setVisibility(View.INVISIBLE);
				}
			}
			return v;
		}

		private class ViewHolder
		{
			public TextView label;
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * Monitor callbacks update the device's connected field and persist it through ElanDao.
	 */
	@Override
	public void onDeviceConnected(Device2 d) {
		d.connected = true;
		ElanDao.updateAvailability(d);
	}

	@Override
	public void onDeviceFailed(Device2 d) {
		d.connected = false;
		ElanDao.updateAvailability(d);
	}

	/**
	 * Pending-list changes are ignored here.
	 */
	@Override
	public void onPendingChanged(List<String> waiting) {}
}
