/*
 * Shows the stored units in a list and drives firmware checking and downloading for them. onCreate
 * builds the list and its adapter. Update mode can be entered from an intent extra, the right
 * button, onResume or exitFragment; it relabels the buttons, starts the cursor loader and
 * registers four installation broadcast receivers, which onPause unregisters. Each load is copied
 * by loadUpdates into the shared updates list that the adapter reads. With afterUpdate set, only
 * units below 3.0.165 are kept, and an empty result starts startFwCheck. The static accessors let
 * the helper listeners, runnables and tasks read and change this activity's fields.
 */
package cz.dratemex.ihcmarf.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.CloudRPCProtocol;
import cz.dratemex.ihcmarf.network.CloudWebSocketService;
import cz.dratemex.ihcmarf.network.WebSocketService;

import app.ui.ControlBarActivity;
import app.ui.UpdateCheckRunnable;
import app.ui.UpdateDialogClickListener;
import app.ui.ListItemRemoveRunnable;
import app.ui.InstallBeginReceiver;
import app.ui.InstallEndReceiver;
import app.ui.InstallErrorReceiver;
import app.ui.UpdateInstalledReceiver;
import app.ui.UpdateConfirmListener;
import app.ui.FirmwareDownloadTask;
import app.ui.VersionResponseListener;
import app.ui.UpdateErrorListener;
import app.ui.UpdateResponseListener;
import app.ui.UpdateCheckClickListener;
import app.ui.AppUpdateErrorListener;
import app.ui.FirmwareListCallback;
import app.util.SessionManager;
import app.util.Preferences;
import app.util.TextFormatter;
import app.util.CommonUtils;
import app.elan.cloud.ElanSearchFragment;
import app.elan.cloud.AddElanFragment2;
import app.callback.IntListener;
import app.device.Device2;
import app.network.UpdateChecker;
import app.network.ConnectionMonitor;
import app.database.ElanDao;
import app.picker.DialogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivityAppUpdate extends ControlBarActivity implements ConnectionMonitor.ConnectionStateListener,
        LoaderManager.LoaderCallbacks<Cursor>, IntListener.ChildIntListener, AdapterView.OnItemLongClickListener {
    /**
     * The adapter reads updates directly, so every change to that list must be followed by
     * notifyDataSetChanged on this adapter.
     */
    public UpdateAdapter adapter;
    /**
     * Set by startElanStatusCheck and set back to null by both connection callbacks, so it is
     * non-null only while a status check is running.
     */
    public ConnectionMonitor currentTask;
    /**
     * When true, loadUpdates keeps only units whose firmware compares below 3.0.165, and it starts
     * a firmware check when none qualify.
     */
    public boolean afterUpdate = false;
    /**
     * Each receiver instance is created once with the activity, so enterUpdateMode registers and
     * onPause unregisters the same objects.
     */
    public BroadcastReceiver installBeginReceiver = new InstallBeginReceiver(this);
    public BroadcastReceiver installEndReceiver = new InstallEndReceiver(this);
    public BroadcastReceiver installErrorReceiver = new InstallErrorReceiver(this);
    public BroadcastReceiver installSuccessReceiver = new UpdateInstalledReceiver(this);
    public ListView listView;
    /**
     * startFwCheck resets this to 0 before its requests go out; helpers read and raise it through
     * the static accessors.
     */
    public int pendingCount = 0;
    public boolean refreshing = false;
    public boolean unreachable = false;
    public List<Device2> updates = new ArrayList<>();
    /**
     * Becomes true in enterUpdateMode. It switches the meaning of the left and right buttons and
     * makes onResume re-enter update mode.
     */
    public boolean updateListShown = false;
    public TextView titleView;
    public boolean whiteTheme = false;
    /**
     * Set in onPause and cleared at the end of onResume, so update mode is re-entered only when
     * resuming after a pause, not on the first start.
     */
    private boolean wasPaused = false;

    /**
     * The static setters return the value they store, so a caller can assign and test in one
     * expression.
     */
    public static boolean setRefreshing(ActivityAppUpdate update, boolean refreshing) {
        update.refreshing = refreshing;
        return refreshing;
    }

    public static boolean setUnreachable(ActivityAppUpdate update, boolean unreachable) {
        update.unreachable = unreachable;
        return unreachable;
    }

    public static int getPendingCount(ActivityAppUpdate update) {
        return update.pendingCount;
    }

    /**
     * Post-increment: the count before the increase is returned, e.g. with pendingCount 2 this
     * returns 2 and leaves the field at 3.
     */
    public static int incrementPendingCount(ActivityAppUpdate update) {
        return update.pendingCount++;
    }

    public static void invokeDownloadLatestFw(ActivityAppUpdate update) {
        update.downloadLatestFw();
    }

    public static void invokeScheduleRetry(ActivityAppUpdate update) {
        update.scheduleRetry();
    }

    public static void invokeShowNeedUpdateDialog(ActivityAppUpdate update) {
        update.showNeedUpdateDialog();
    }

    /**
     * Returns the activity's own list object as a raw List, so changes made by the caller show up
     * in the adapter.
     */
    public static List getUpdates(ActivityAppUpdate update) {
        return update.updates;
    }

    public static UpdateAdapter getAdapter(ActivityAppUpdate update) {
        return update.adapter;
    }

    public static boolean isWhiteTheme(ActivityAppUpdate update) {
        return update.whiteTheme;
    }

    public static boolean isUnreachable(ActivityAppUpdate update) {
        return update.unreachable;
    }

    public static void invokeStartFwCheck(ActivityAppUpdate update) {
        update.startFwCheck();
    }

    public static void invokeElanStatusCheck(ActivityAppUpdate update, Device2 device) {
        update.startElanStatusCheck(device);
    }

    /**
     * Rows come from updates and are inflated with the white or normal layout according to
     * whiteTheme, which is fixed in onCreate.
     */
    public class UpdateAdapter extends BaseAdapter {
        public final ActivityAppUpdate activity = ActivityAppUpdate.this;
        public LayoutInflater inflater;

        public UpdateAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return ActivityAppUpdate.this.updates.size();
        }

        @Override
        public Device2 getItem(int position) {
            return (Device2) ActivityAppUpdate.this.updates.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row ids cannot tell rows apart; onItemLongClick looks the
            // device up by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Child views are looked up only when a row is first inflated and are kept in its tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                convertView = this.inflater.inflate(ActivityAppUpdate.this.whiteTheme ? R.layout.white_item_elan : R.layout.item_elan, parent, false);
                ElanListItem item = new ElanListItem();
                item.icon = (ImageView) convertView.findViewById(R.id.elan_image);
                item.text = (TextView) convertView.findViewById(R.id.elan_text);
                item.checkBox = (CheckBox) convertView.findViewById(R.id.elan_cbx);
                item.container = (FrameLayout) convertView.findViewById(R.id.container);
                convertView.setTag(item);
            }
            ElanListItem item = (ElanListItem) convertView.getTag();
            Device2 device = getItem(position);
            // The device's visible flag drives both the icon choice and the checkbox state.
            item.icon.setImageResource(device.visible ? R.drawable.elan_modry : R.drawable.elan_bily);
            item.checkBox.setChecked(device.visible);
            // The label is wrapped in "##" markers so TextFormatter can enlarge the text between
            // them by 1.5×. For example, label Hall gives ##Hall## followed by a newline and
            // ip:port.
            item.text.setText(TextFormatter.styleBetweenMarkers("##" + device.label + "##" + '\n' + device.ip + ':' + device.port, "##", new RelativeSizeSpan(1.5f)));
            // A new listener is set on every bind, because a recycled row may now show a different
            // device.
            item.container.setOnClickListener(new UpdateCheckClickListener(this, item, device));
            return convertView;
        }
    }

    public static class ElanListItem {
        public CheckBox checkBox;
        public FrameLayout container;
        public ImageView icon;
        public TextView text;
    }

    /**
     * Reverses openSettingsFragment: 8 is View.GONE and 0 is View.VISIBLE, so the search area
     * hides and the update layout shows. Every non-null fragment is then removed in one
     * transaction, and update mode is re-entered.
     */
    public void exitFragment() {
        findViewById(R.id.controlBoxLeft).setVisibility(8);
        findViewById(R.id.content).setVisibility(8);
        findViewById(R.id.updateLayout).setVisibility(0);
        if (d().c() != null) {
            List<Fragment> fragments = d().c();
            FragmentTransaction transaction = d().a();
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    transaction.c(fragment);
                }
            }
            transaction.a();
            d().c().size();
        }
        e().a(0);
        enterUpdateMode();
    }

    /**
     * Back acts only while the search fragment fills the content container. On any other screen
     * the press is consumed and the activity stays.
     */
    @Override
    public void onBackPressed() {
        if (d().a(R.id.content) instanceof ElanSearchFragment) {
            exitFragment();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position indexes updates directly, matching what the adapter's getItem returns for that
        // row.
        Device2 item = (Device2) this.updates.get(position);
        if (item != null) {
            // Deletion waits for confirmation; the runnable receives both the device and its
            // position.
            DialogUtils.showConfirmDialog(this, getString(R.string.confirm_delete_elan, item.label), null, new ListItemRemoveRunnable(this, item, position));
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftButton:
                // Left button: in update mode it opens the search fragment. Otherwise it opens the
                // loading screen with 67108864 (Intent.FLAG_ACTIVITY_CLEAR_TOP) and the EXIT
                // extra.
                if (this.updateListShown) {
                    openSettingsFragment();
                    return;
                } else {
                    startActivity(new Intent(this, ActivityAppLoading.class).setFlags(67108864).putExtra("EXIT", true));
                    return;
                }
            case R.id.rightButton:
                // Right button: the first press enters update mode, and later presses stop
                // services and start the download.
                if (this.updateListShown) {
                    stopServicesAndDownload();
                    return;
                }
                enterUpdateMode();
                return;
            case R.id.controlBoxLeft:
                if (d().a(R.id.content) instanceof ElanSearchFragment) {
                    exitFragment();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.setOrientationForScreen(this);
        // The theme flag must be read before setContentView, because it picks both the activity
        // layout and the adapter's row layouts.
        this.whiteTheme = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));
        setContentView(this.whiteTheme ? R.layout.white_activity_app_update : R.layout.activity_app_update);
        this.titleView = (TextView) findViewById(R.id.openingTitle);
        this.listView = (ListView) findViewById(android.R.id.list);
        // The list shows this view whenever the adapter count is 0.
        this.listView.setEmptyView(findViewById(R.id.cameraEmptyView));
        this.adapter = new UpdateAdapter(this);
        this.listView.setAdapter(this.adapter);
        findViewById(R.id.rightButton).setOnClickListener(this);
        findViewById(R.id.leftButton).setOnClickListener(this);
        findViewById(R.id.controlBoxLeft).setOnClickListener(this);
        this.listView.setOnItemLongClickListener(this);
        // afterUpdate is set before enterUpdateMode, so the first load is already filtered to
        // outdated units.
        if (getIntent().hasExtra("afterUpdate")) {
            this.afterUpdate = getIntent().getBooleanExtra("afterUpdate", false);
            enterUpdateMode();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // The loader id and arguments are ignored; the same cursor loader is created for every id.
        return ElanDao.createCursorLoader(this, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, e.g. when pausing before update mode was ever entered. The exception is
        // caught and logged.
        try {
            unregisterReceiver(this.installEndReceiver);
            unregisterReceiver(this.installBeginReceiver);
            unregisterReceiver(this.installSuccessReceiver);
            unregisterReceiver(this.installErrorReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(ActivityAppUpdate.class.toString(), e.getMessage(), e);
        }
        e().a(0);
        this.wasPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.setFullscreenUi(getWindow().getDecorView());
        // Re-entering update mode registers again the receivers dropped in onPause and restarts
        // the load.
        if (this.wasPaused && this.updateListShown) {
            enterUpdateMode();
        }
        this.wasPaused = false;
    }

    public final void scheduleRetry() {
        // new Handler() binds to the calling thread's Looper, so UpdateCheckRunnable runs on that
        // thread 3.5 s later.
        new Handler().postDelayed(new UpdateCheckRunnable(this), 3500L);
    }

    @Override
    public void onDeviceConnected(Device2 d) {
        this.currentTask = null;
        SessionManager.INSTANCE.stopSession();
    }

    @Override
    public void onDeviceFailed(Device2 d) {
        this.currentTask = null;
        d.visible = false;
        ElanDao.updateSelected(d);
        Toast.makeText(getApplication().getApplicationContext(), Application.getStringResource(R.string.elan_not_reacheable), 0).show();
        this.unreachable = true;
        SessionManager.INSTANCE.stopSession();
    }

    @Override
    public void onPendingChanged(List<String> list) {
    }

    /**
     * Does nothing when no unit is selected. Otherwise it opens a progress session and resets
     * pendingCount, then sends each selected unit an info request and a label update with their
     * own listeners. The replies arrive asynchronously through those listeners.
     */
    public final void startFwCheck() {
        if (ElanDao.getSelectedList(false).size() > 0) {
            SessionManager.INSTANCE.startSessionWithFlags(R.string.checkFWVersion, d(), "fw", false, true);
            this.pendingCount = 0;
            for (Device2 device : ElanDao.getSelectedList(false)) {
                AddElanFragment2.sendInfoRequest(device, new VersionResponseListener(this, device), new UpdateErrorListener(this));
                AddElanFragment2.sendLabelUpdate(device, new UpdateResponseListener(this), new AppUpdateErrorListener(this));
            }
        }
    }

    /**
     * Only visible units are checked; for an invisible unit no session or monitor is started.
     */
    public final void startElanStatusCheck(Device2 d) {
        if (d.visible) {
            SessionManager.INSTANCE.startSessionWithFlag(R.string.checkElanStatus, d(), "wait", false);
            this.currentTask = new ConnectionMonitor(d);
            this.currentTask.setListener(this);
        }
    }

    /**
     * FirmwareListCallback receives the result of the update-list request.
     */
    public final void downloadLatestFw() {
        Log.e("downloadLatestFwVersion", "getUpdates");
        UpdateChecker.checkForUpdates(new FirmwareListCallback(this), getApplication());
    }

    /**
     * The three network services are stopped only when isServiceRunning() returns false; the
     * download task starts in either case.
     */
    public final void stopServicesAndDownload() {
        if (!Application.getInstance().isServiceRunning()) {
            stopService(new Intent(this, CloudRPCProtocol.class));
            stopService(new Intent(this, CloudWebSocketService.class));
            stopService(new Intent(this, WebSocketService.class));
        }
        new FirmwareDownloadTask(this).execute(new Void[0]);
    }

    /**
     * The dialog shows the given message under the downloading title, and its Ok button is handled
     * by UpdateConfirmListener.
     */
    public void showDownloadingDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialDialog);
        builder.b(getString(R.string.downloadingNewData));
        builder.a(message);
        builder.c("Ok", new UpdateConfirmListener(this));
        builder.a().show();
    }

    /**
     * Shows the content container and hides the update layout, then replaces the content with a
     * search fragment whose arguments carry fromAppUpdate=true.
     */
    public void openSettingsFragment() {
        findViewById(R.id.controlBoxLeft).setVisibility(0);
        findViewById(R.id.content).setVisibility(0);
        findViewById(R.id.updateLayout).setVisibility(8);
        Bundle extras = new Bundle();
        extras.putBoolean("fromAppUpdate", true);
        FragmentTransaction transaction = d().a();
        transaction.b(R.id.content, Fragment.instantiate(this, ElanSearchFragment.class.getName(), extras));
        transaction.a();
    }

    /**
     * Can run many times (onCreate, button, onResume, exitFragment). The filter actions are the
     * package name plus a suffix, so only broadcasts using that exact prefixed action, spelling
     * included, reach the receivers.
     */
    public void enterUpdateMode() {
        this.updateListShown = true;
        ((TextView) findViewById(R.id.rightButtonText)).setText(R.string.download_data);
        ((TextView) findViewById(R.id.leftButtonText)).setText(android.R.string.search_go);
        this.titleView.setText(R.string.alertAppUpdateMessageUpdateTitle);
        findViewById(R.id.selectBoxDisableIPTitle).setVisibility(0);
        findViewById(R.id.listLayout).setVisibility(0);
        findViewById(R.id.appUpdate).setVisibility(8);
        e().a(0, null, this);
        registerReceiver(this.installBeginReceiver, new IntentFilter(getPackageName() + "INSTALLATION_BEGIN"));
        registerReceiver(this.installEndReceiver, new IntentFilter(getPackageName() + "INSTALLATION_END"));
        registerReceiver(this.installSuccessReceiver, new IntentFilter(getPackageName() + "INSTALLATION_SUCCESFULL"));
        registerReceiver(this.installErrorReceiver, new IntentFilter(getPackageName() + "INSTALLATION_ERROR"));
    }

    // Sets "pref_update_available" when a selected unit runs firmware older than 3.0.165,
    // unless an update of that unit was started within the last 30 seconds.
    public static void markUpdatesAvailable() {
        // The flag is first written false, so every call resets it; only a qualifying unit turns
        // it back on.
        Boolean notAvailable = false;
        List<Device2> devices = ElanDao.getSelectedList(false);
        Preferences.INSTANCE.writeBoolean("pref_update_available", notAvailable);
        if (devices != null) {
            for (Device2 d : devices) {
                String version = d.version;
                UpdateChecker.getStoredUpdate(d.description, Application.getInstance());
                // The empty-version test comes after the comparison. For example, "3.0.100"
                // compares lower and sets the flag, while "3.0.165" and "" do not.
                if (CommonUtils.compareVersions(version, "3.0.165").intValue() < 0 && !version.equals("")) {
                    Log.d("checkElanApiVersion", "New version available");
                    Preferences.INSTANCE.writeBoolean("pref_update_available", Boolean.valueOf(true));
                    // For the unit whose update was recorded: if the update flag is set and
                    // started under 30 s ago, the flag is cleared and the loop moves on. Otherwise
                    // the stored record is reset to -1, 0 and false so later calls no longer match
                    // it. A later unit in the loop can set the flag true again.
                    if (Preferences.INSTANCE.readLong("elanFWUpdateID") == d.rowId) {
                        if (Preferences.INSTANCE.readBoolean("elanFWUpdate")
                                && Preferences.INSTANCE.readLong("elanFWUpdateTime") + 30000L > Calendar.getInstance().getTimeInMillis()) {
                            Preferences.INSTANCE.writeBoolean("pref_update_available", notAvailable);
                            continue;
                        }
                        Preferences.INSTANCE.writeLong("elanFWUpdateID", -1L);
                        Preferences.INSTANCE.writeLong("elanFWUpdateTime", 0L);
                        Preferences.INSTANCE.writeBoolean("elanFWUpdate", notAvailable);
                    }
                }
            }
        } else {
            Preferences.INSTANCE.writeBoolean("pref_update_available", notAvailable);
        }
    }

    public final void showNeedUpdateDialog() {
        // No dialog is built once the activity is finishing, so none is shown over a closing
        // window.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialDialog);
            builder.b(R.string.elan_update_title);
            builder.a(false);
            builder.a(R.string.elan_need_update);
            builder.a(false);
            builder.c(R.string.elan_update_btn, new UpdateDialogClickListener(this));
            builder.a();
            builder.c();
        }
    }

    /**
     * Rebuilds updates from the cursor and closes the cursor itself. A null cursor, as passed on
     * loader reset, leaves the list empty. For example, with afterUpdate and units at "3.0.100"
     * and "3.0.200", only the first is listed.
     */
    public void loadUpdates(Cursor cursor) {
        this.updates.clear();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Device2 device = ElanDao.fromCursor(cursor);
                String version = device.version;
                if (this.afterUpdate) {
                    if (CommonUtils.compareVersions(version, "3.0.165").intValue() < 0 && !version.equals("")) {
                        this.updates.add(device);
                    }
                } else {
                    this.updates.add(device);
                }
            }
            cursor.close();
        }
        this.adapter.notifyDataSetChanged();
        // An empty list in afterUpdate mode means no stored unit is outdated, so a fresh firmware
        // check is requested from the units.
        if (this.updates.size() == 0 && this.afterUpdate) {
            startFwCheck();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loadUpdates(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        loadUpdates(null);
    }

    @Override
    public void onIntValue(int value) {
        // The int received from a child is used as the back-button setting.
        setBackButton(value);
    }
}
