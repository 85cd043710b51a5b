/*
 * Picks one device-control fragment for this screen from the launching intent. When the intent
 * carries a "batteryList" extra, a battery list fragment is used. Otherwise the device is looked
 * up by the "deviceId" extra and the fragment is chosen by its type. If no fragment results, or
 * the device has no state array, the activity finishes at once.
 */
package cz.dratemex.ihcmarf.devices;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import android.os.Bundle;
import android.view.View;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.ui.ServiceAwareActivity;
import app.alarm.ui.AlarmFragment;
import app.alarm.ui.GateFragment;
import app.alarm.ui.HeatModeFragment;
import app.alarm.ui.LightPickerFragment;
import app.alarm.ui.BatteryListFragment;
import app.alarm.ui.ShuttersFragment;
import app.alarm.ui.BoolDeviceFragment;
import app.alarm.ui.ClimateFragment;
import app.alarm.ui.DeviceWhiteFragment;
import app.alarm.ui.ColorPickerFragment;
import d.a.b.m.heatvalve.HeatValveDialog;
import app.device.Device;
import app.database.DeviceTable;

/**
 * This class loads correct fragment for control devices like light, shutters, heating...
 */
public class ActivityActionDevices extends ServiceAwareActivity {

    /**
     * Set once in onCreate; stays null when no fragment matches the device.
     */
    public Fragment fragment;
    /**
     * Left null on the battery-list path, where no device is looked up.
     */
    public Device device;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Only the left control box is handled; clicks on any other view id do nothing.
        switch (view.getId()) {
            case R.id.controlBoxLeft:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.setOrientationForScreen(this);
        setContentView(R.layout.activity_action_device);

        // Only the presence of the extra is tested, not its value, and it takes precedence over
        // any "deviceId" extra.
        if (getIntent().hasExtra("batteryList")) {
            fragment = BatteryListFragment.newInstance();
            if (fragment != null) {
                FragmentTransaction t = d().a();
                t.b(R.id.fragDevice, fragment);
                t.a();
            } else {
                finish();
            }
        } else {
            device = DeviceTable.getByServerId(getIntent().getStringExtra("deviceId"));
            // A "Nilan" product is forced to noAction so it skips every typed case and reaches
            // default. For example, a Nilan device that getDeviceType would report as bool still
            // gets the climate fragment.
            switch ("Nilan".equals(device.productType) ? Device.DeviceType.noAction : Device.getDeviceType(device)) {
                case white:
                    fragment = DeviceWhiteFragment.newInstance(device);
                    break;
                case rgb:
                    fragment = ColorPickerFragment.newInstance(device);
                    break;
                case heatCollArea:
                    fragment = HeatModeFragment.newInstance(device);
                    break;
                case heatThermoVentil:
                    fragment = HeatValveDialog.newInstance(device);
                    break;
                case integer:
                    fragment = LightPickerFragment.newInstance(device);
                    break;
                case shutters:
                    fragment = ShuttersFragment.newInstance(device);
                    break;
                case bool:
                    fragment = BoolDeviceFragment.newInstance(device);
                    break;
                case gate:
                    fragment = GateFragment.newInstance(device);
                    break;
                case detector:
                    fragment = AlarmFragment.newInstance(device);
                    break;
                // Reached by noAction and by any type without its own case; non-Nilan devices get
                // null here, so the activity finishes below.
                default:
                    if ("Nilan".equals(device.productType)) {
                        fragment = ClimateFragment.newInstance(device);
                    } else {
                        fragment = null;
                    }
                    break;
            }
            // Both checks must pass: a device with a matching fragment but a null stateArray still
            // closes the screen.
            if (fragment != null && device.stateArray != null) {
                FragmentTransaction t = d().a();
                t.b(R.id.fragDevice, fragment);
                t.a();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only on first creation.
        Application.setFullscreenUi(getWindow().getDecorView());
    }


}
