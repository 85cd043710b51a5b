/*
 * Hosts one fragment at a time in R.id.content: a list, a search view or a detail form for Elan
 * entries, starting with the list. Five installation and authorization broadcast receivers are
 * registered in onResume and unregistered in onPause, and the app's service-running flag is set to
 * the opposite of the activity being in front. Leaving via back may be blocked, may clear locally
 * stored installation data, or may stop the cloud connection, and then goes to settings. Clicks
 * are forwarded to every fragment that implements OnClickListener.
 */
package cz.dratemex.ihcmarf.elan;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivitySettings;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.CloudWebSocketService;

import app.ui.ControlBarActivity;
import app.util.Preferences;
import app.callback.IntListener;
import app.elan.cloud.ElanListFragment;
import app.elan.cloud.ElanSearchFragment;
import app.elan.cloud.AddElanFragment2;
import app.elan.cloud.InstallStartReceiver;
import app.elan.cloud.InstallEndReceiver;
import app.elan.cloud.InstallErrorReceiver;
import app.elan.cloud.InstallSuccessReceiver;
import app.elan.cloud.UnauthorizedReceiver;
import app.elan.cloud.NoOpDialogListener;
import app.database.SceneTable;
import app.database.DeviceTable;
import app.database.DeviceScheduleTable;
import app.database.DeviceTypeTable;
import app.database.ElanDao;
import app.database.FloorplanTable;
import app.database.HeatSourceTable;
import app.database.ProductTypeTable;
import app.database.RoomDeviceTable;
import app.database.RoomTable;
import app.database.RoomTypeTable;
import app.database.TempScheduleTable;

import java.util.List;

public class ActivityElan extends ControlBarActivity implements IntListener.ChildIntListener {
    public boolean loading = false;
    public boolean inProgress = false;

   /**
    * When false, back from the list fragment is refused with a toast.
    */
   public boolean dataDownloaded = true;


    /**
     * Each receiver is built with this activity. All five share the onResume/onPause registration
     * cycle.
     */
    public BroadcastReceiver installBeginReceiver = new InstallStartReceiver(this);

    public BroadcastReceiver installEndReceiver = new InstallEndReceiver(this);

    public BroadcastReceiver installErrorReceiver = new InstallErrorReceiver(this);

    public BroadcastReceiver installSuccessReceiver = new InstallSuccessReceiver(this);

    public BroadcastReceiver unauthorizedReceiver = new UnauthorizedReceiver(this);

    /**
     * Passes the downloadingNewData string, the message, and an "Ok" label with a
     * NoOpDialogListener to the builder, then shows the built dialog.
     */
    public void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MaterialDialog);
        builder.b(getString(R.string.downloadingNewData));
        builder.a(message);
        builder.c("Ok", new NoOpDialogListener(this));
        AlertDialog alertDialog = builder.a();
        alertDialog.show();
    }

    /**
     * Passes ElanSearchFragment's class name and R.id.content through a FragmentTransaction.
     */
    public void showMainFragment() {
        FragmentTransaction t = d().a();
        Fragment page = Fragment.a(this, ElanSearchFragment.class.getName());
        t.b(R.id.content, page);
        t.a();
    }

    @Override
    public void onBackPressed() {
        // Only the list fragment triggers these checks; with any other fragment, back goes
        // straight to settings.
        Fragment fragment = d().a(R.id.content);
        if (fragment instanceof ElanListFragment) {
            if (!dataDownloaded) {
                Toast.makeText(this, R.string.needToDownloadData, Toast.LENGTH_SHORT).show();
                return;
            } else {
                // With nothing selected, the room-device, floorplan, type, heat-source and
                // temperature-schedule tables are cleared outright. The cloud-keyed tables are
                // cleared for the false flag, and device values are reset.
                if (ElanDao.getSelected().size() < 1) {
                    RoomDeviceTable.deleteAll();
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
                    ElanDao.resetDeviceValues();
                } else {
                    // When getSelectedList(false) is non-empty, the cloud socket service is
                    // stopped, the stored auth key and connected flag are cleared, and detectors
                    // are re-enabled.
                    if (ElanDao.getSelectedList(false).size() > 0) {
                        Intent startServiceIntent = new Intent(this, CloudWebSocketService.class);
                        stopService(startServiceIntent);
                        Preferences.INSTANCE.writeString("CLOUD_AUTHKEY", "");
                        Preferences.INSTANCE.writeBoolean("CLOUD_CONNECTED", Boolean.valueOf(false));
                        Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED").booleanValue();
                        Application.getInstance().enableDetectors();
                    }
                }
            }
        }
        // Every path that doesn't return early opens settings with CLEAR_TOP, so an existing
        // settings activity in the task is reused and activities above it are finished.
        Application.updateCrashlyticsUser();
        startActivity(new Intent(this, ActivitySettings.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public void onClick(View v) {
        // A null fragment list means no forwarding.
        List<Fragment> fragments = d().c();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof View.OnClickListener) {
                ((View.OnClickListener) fragment).onClick(v);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.setOrientationForScreen(this);
        // The layout is chosen by the enableWhite preference.
        if (Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite))) {
            setContentView(R.layout.white_activity_elan);
        } else {
            setContentView(R.layout.activity_elan);
        }

        showHomeFragment(false);
        // On tablets the first child of the window content and R.id.content are handed to
        // setChildWidth.
        if (Application.isTablet()) {
            ViewGroup rootView = findViewById(android.R.id.content);
            rootView = (ViewGroup) rootView.getChildAt(0);
            Application.setChildWidth(rootView, R.id.content);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered.
        // It is logged, and the calls after the failing one in this block are skipped.
        try {
            unregisterReceiver(installEndReceiver);
            unregisterReceiver(installBeginReceiver);
            unregisterReceiver(installSuccessReceiver);
            unregisterReceiver(installErrorReceiver);
            unregisterReceiver(unauthorizedReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(ActivityElan.class.toString(), e.getMessage(), e);
        }
        Application.getInstance().setServiceRunning(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.setFullscreenUi(getWindow().getDecorView());
        // Each action is the package name followed by a suffix, so a sender must build it the same
        // way.
        registerReceiver(installBeginReceiver, new IntentFilter(getPackageName() + "INSTALLATION_BEGIN"));
        registerReceiver(installEndReceiver, new IntentFilter(getPackageName() + "INSTALLATION_END"));
        registerReceiver(installSuccessReceiver, new IntentFilter(getPackageName() + "INSTALLATION_SUCCESFULL"));
        registerReceiver(installErrorReceiver, new IntentFilter(getPackageName() + "INSTALLATION_ERROR"));
        registerReceiver(unauthorizedReceiver, new IntentFilter(getPackageName() + "UNAUTHORIZED_DEVICE"));
        Application.getInstance().setServiceRunning(false);

    }

    /**
     * The arguments carry isNew, the entry id and fromGuide = false for AddElanFragment2.
     */
    public void showDetailFragment(boolean isNew, long id) {
        Bundle args = new Bundle();
        args.putBoolean("isNew", isNew);
        args.putBoolean("fromGuide", false);
        args.putLong("id", id);
        FragmentTransaction t = d().a();
        Fragment page = Fragment.a(this, AddElanFragment2.class.getName(), args);
        t.b(R.id.content, page);
        t.a();
    }

    /**
     * fromGuide carries finishGuide; onCreate passes false.
     */
    public void showHomeFragment(boolean finishGuide) {
        Bundle args = new Bundle();
        args.putBoolean("fromGuide", finishGuide);
        FragmentTransaction t = d().a();
        Fragment page = Fragment.a(this, ElanListFragment.class.getName(), args);
        t.b(R.id.content, page);
        t.a();
    }

    @Override
    public void onIntValue(int state) {
        setBackButton(state);
    }

}
