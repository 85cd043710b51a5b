package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.WebSocketService;

import app.ui.PromoInstallBeginReceiver;
import app.ui.PromoInstallEndReceiver;
import app.ui.PromoInstallErrorReceiver;
import app.ui.ServiceAwareActivity;
import app.camera.ui.BaseCameraFragment;
import app.util.Preferences;
import app.device.Device2;
import app.network.HttpFetchTask;
import app.network.ConnectionMonitor;
import app.database.ElanDao;
import app.database.RoomTable;

import java.util.List;

public class ActivityPromo extends ServiceAwareActivity implements BaseCameraFragment.CameraOpener, LoaderManager.LoaderCallbacks<Cursor>,
        ConnectionMonitor.ConnectionStateListener {

    public String action = "";
    public boolean requestSent = false;
    public LinearLayout elanWarningLayout;
    public boolean whiteTheme = false;
    public static String promoAction = "cz.dratemex.ihcmarf.promo";

    public ConnectionMonitor connectionMonitor;

    @Override
    public void onCreate(final Bundle savedInstanceStated) {
        super.onCreate(savedInstanceStated);

        whiteTheme = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));

        setContentView(whiteTheme ? R.layout.white_promo : R.layout.promo);

        if (getIntent() != null){
            if (getIntent().getAction() != null && !getIntent().getAction().isEmpty()){
                action = getIntent().getAction();
            }
        }

        elanWarningLayout =  (LinearLayout) findViewById(R.id.elanWarning);
        elanWarningLayout.setVisibility(View.GONE);

        setBackButton(R.string.back);

        if(Application.isPromoBuild()){
            findViewById(R.id.controlBox).setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if (connectionMonitor != null) {
            connectionMonitor.stop();
        }

        try {
            unregisterReceiver(endReceiver);
            unregisterReceiver(beginReceiver);
            unregisterReceiver(errorReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(ActivityMain.class.toString(), e.getMessage(), e);
        }
        getSupportLoaderManager().a(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (ElanDao.getAll().size() == 0) {

            String promoElanIP = Application.getStringResource(!Application.isSppPromoBuild() ? R.string.promoElanIP : R.string.promoSPPElanIP);

            Device2 device = new Device2();
            device.label = "promoPanel";
            device.protocol = "rf";
            device.ip = promoElanIP.substring(0,promoElanIP.lastIndexOf(":"));
            device.port = Integer.parseInt(promoElanIP.substring(promoElanIP.lastIndexOf(":") + 1,promoElanIP.length()));
            device.encrypted = true;
            device.hardwareVersion = getString(!Application.isSppPromoBuild() ? R.string.promoElanIPUsername : R.string.promoSPPElanIPUsername);
            device.firmwareVersion = getString(!Application.isSppPromoBuild() ? R.string.promoElanIPPassword : R.string.promoSPPElanIPPassword);
            device.visible = true;
            device.password = null;
            ElanDao.save(device);

        } else {

            Device2 device = (Device2) ElanDao.getAll().get(0);

            if (device != null) {

                String promoElanIP = Application.getStringResource(!Application.isSppPromoBuild() ? R.string.promoElanIP : R.string.promoSPPElanIP);

                if (!promoElanIP.contains(device.ip)) {
                    ElanDao.deleteById(device.rowId);

                    Device2 newDevice = new Device2();
                    newDevice.label = "promoPanel";
                    newDevice.protocol = "rf";
                    newDevice.ip = promoElanIP.substring(0,promoElanIP.lastIndexOf(":"));
                    newDevice.port = Integer.parseInt(promoElanIP.substring(promoElanIP.lastIndexOf(":") + 1,promoElanIP.length()));
                    newDevice.encrypted = true;
                    newDevice.hardwareVersion = getString(!Application.isSppPromoBuild() ? R.string.promoElanIPUsername : R.string.promoSPPElanIPUsername);
                    newDevice.firmwareVersion = getString(!Application.isSppPromoBuild() ? R.string.promoElanIPPassword : R.string.promoSPPElanIPPassword);
                    newDevice.visible = true;
                    newDevice.password = null;
                    ElanDao.save(newDevice);
                }
            }

            // loader for data from rooms table
            getSupportLoaderManager().a(0, null, this);
            stopService(new Intent(this, WebSocketService.class));
            startService(new Intent(this, WebSocketService.class).putExtra("promoExtra", true).setAction(promoAction));
        }

        Application.setFullscreenUi(this.getWindow().getDecorView());

        Preferences.INSTANCE.writeString("isPromo", "true");

        registerReceiver(beginReceiver, new IntentFilter(this.getPackageName() + "INSTALLATION_BEGIN"));
        registerReceiver(endReceiver, new IntentFilter(this.getPackageName() + "INSTALLATION_END"));
        registerReceiver(errorReceiver, new IntentFilter(this.getPackageName() + "INSTALLATION_ERROR"));

        if (connectionMonitor == null) {
            connectionMonitor = new ConnectionMonitor();
            connectionMonitor.setListener(this);
        }
        connectionMonitor.start();
    }

    @Override
    public void onBackPressed() {

        if(Application.isPromoBuild()){
            ExitActivity.exitApplication(this);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.controlBoxLeft) {
            onBackPressed();
        }
    }

    @Override
    public void openCamera(String button, String ip, String password) {
        if (button != null) {
            ( new HttpFetchTask() ).execute(ip, password, button);
        }
    }

    @Override
    public void onPendingChanged(List<String> pending) {

    }

    public void startInstallRequest() {

        if (!requestSent){
            startService(new Intent(this, RequestService.class).putExtra("requestType", RequestService.RequestType.install).setAction("promoAction"));
        }
    }

    @Override
    public void onDeviceConnected(Device2 device) {
        elanWarningLayout.setVisibility(View.GONE);
        startInstallRequest();
    }

    @Override
    public void onDeviceFailed(Device2 device) {
        elanWarningLayout.setVisibility(View.VISIBLE);
    }




    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return RoomTable.loaderForNonIr(this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data.getCount() > 0) {
            data.moveToFirst();
            ((FragDevices)getSupportFragmentManager().findFragmentById(R.id.promoDevices))
                    .selectRoom(RoomTable.fromCursor(data));

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }



    public BroadcastReceiver beginReceiver = new PromoInstallBeginReceiver(this);
    public BroadcastReceiver endReceiver = new PromoInstallEndReceiver(this);
    public BroadcastReceiver errorReceiver = new PromoInstallErrorReceiver(this);
}
