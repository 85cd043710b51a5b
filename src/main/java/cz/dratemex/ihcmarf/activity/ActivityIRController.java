/*
 * Shows an IR remote for the Device passed in the launching intent, working either in config mode,
 * where keys are learned and the device is uploaded, or in control mode, where stored actions are
 * sent. onCreate reads the intent extras and builds either the vertical action pager or the
 * climatization fragment. It then parses device.actionsInfo into actionsInfo and marks each of the
 * four fixed keys as available when actionsInfo has an entry for it. In config mode the keys call
 * sendIrCommand against the device's /api/ir endpoint, and the right control box validates the
 * device and posts it to /api/devices while loadingReceiver listens for a "loadingFinished"
 * broadcast until onPause. In control mode a key sends its action only if it is in
 * availableButtons.
 */
package cz.dratemex.ihcmarf.activity;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.app.AlertDialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.VerticalViewPager;

import app.ui.IrControllerReceiver;
import app.ui.ModeIndicatorPageListener;
import app.ui.OpenIrSettingsTask;
import app.ui.IrCodeResponseListener;
import app.ui.IrControllerErrorListener;
import app.ui.IrClearDialogListener;
import app.ui.ServiceAwareActivity;
import app.util.SessionManager;
import app.util.Preferences;
import app.keymap.ClimatizationFragment;
import app.device.Device;
import app.device.DeviceChannel;
import app.network.CloudRequestManager;
import app.picker.DevicePagerAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ActivityIRController This class is used to control IR devices.
 *
 */

public class ActivityIRController extends ServiceAwareActivity implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {

    /**
     * Starts as an empty object. onBackPressed and sendDeviceToServer only test it for null, so
     * while it is non-null, back in config mode opens the unsaved dialog and the upload goes
     * ahead.
     */
    public JSONObject savedState = new JSONObject();
    public DevicePagerAdapter pagerAdapter;
    public AppCompatDialog progressDialog;
    public JSONObject actionsInfo;
    public VerticalViewPager pager;
    public Activity activity;
    public Device device;
    /**
     * True when editing or learning. The "config" extra defaults to true when the intent lacks it.
     */
    public boolean configMode;
    /**
     * Written into the "ir LED" entry of each action before upload. It defaults to 1 when the
     * intent has no "led" extra.
     */
    public int irLedValue;
    /**
     * Exposed, together with selectedIds, through the static getters at the end of the class.
     */
    public ArrayList<String> actionNames = new ArrayList<>();
    public ArrayList<Integer> selectedIds = new ArrayList<>();
    public ArrayList<JSONObject> actionObjects = new ArrayList<>();
    /**
     * The four fixed remote keys that setupButton checks, in this order. Each string must map back
     * through RemoteKey.fromCommand for the switch in setupButton to match it.
     */
    public String buttonNames[] = {Device.RemoteKey.power_off.toString(), Device.RemoteKey.mute.toString(), Device.RemoteKey.exit.toString(), Device.RemoteKey.info.toString()};
    /**
     * Filled by setupButton. refreshButtons does not clear it, so repeated calls add duplicate
     * entries, which the contains checks in onClick ignore.
     */
    public List<Device.RemoteKey> availableButtons = new ArrayList<>();
    /**
     * Set before the delayed task is posted, so a second finishWithDialog call during the 3-second
     * delay does nothing.
     */
    public boolean isFinishing = false;
    public boolean whiteTheme = false;


    /**
     * Registered in sendDeviceToServer and unregistered in onPause.
     */
    public BroadcastReceiver loadingReceiver = new IrControllerReceiver(this);


    /**
     * Acts only in config mode. "No" just closes the dialog, while "Yes" hands the device host's
     * /api/ir URL to IrClearDialogListener.
     */
    public void showUnsavedDialog() {
        String url = "http://" + device.cloudId + "/api/ir";
        if (configMode) {
            AlertDialog.Builder msgDelete = new AlertDialog.Builder(this, R.style.MaterialDialog);
            msgDelete.a(R.string.no_save_ir);
            msgDelete.a(android.R.string.no, null);
            msgDelete.c(android.R.string.yes, new IrClearDialogListener(this, url, null));

            msgDelete.a().show();
        }
    }


    public void finishWithDialog() {
        if (!isFinishing) {
            // Starts a session showing the finishing message under the tag "finishDialog" before
            // either branch runs.
            SessionManager.INSTANCE.startSessionWithFlag(R.string.finishing, d(), "finishDialog", false);
            // activity is assigned in onCreate. When it is set, OpenIrSettingsTask runs after 3 *
            // 1000 = 3000 ms; otherwise the session stops at once and the settings screen is
            // started with CLEAR_TOP.
            if (activity != null) {
                Log.e(ActivityIRController.class.toString(), "finishDialogIf");
                isFinishing = true;
                new Handler().postDelayed(new OpenIrSettingsTask(this),3*1000);

            } else {
                Log.e(ActivityIRController.class.toString(), "finishDialogElse");
                SessionManager.INSTANCE.stopSession();
                startActivity(new Intent(this, ActivityIRControllerSettings.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }

    }

    @Override
    public void onBackPressed() {
        // In config mode, a non-null savedState means back asks through the unsaved dialog instead
        // of closing. In control mode back always finishes.
        if (configMode) {
            if (savedState == null) {
                finish();
            } else {
                showUnsavedDialog();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // A NullPointerException anywhere in the dispatch, for example from a null device, is
        // printed and the click is ignored.
        try {
            if (configMode) {
                switch (v.getId()) {
                    case R.id.controlBoxLeft:
                        showUnsavedDialog();

                        break;
                    case R.id.controlBoxRight:
                        // A failed validation has already shown a toast, so nothing is sent.
                        if (!validateDevice()) {
                            return;
                        }
                        sendDeviceToServer();
                        break;
                    case R.id.onOffBtn:
                        // In config mode each key goes through sendIrCommand, whether or not it is
                        // already in availableButtons.
                        sendIrCommand(Device.RemoteKey.power_off.toString(), d());
                        break;
                    case R.id.muteBtn:
                        sendIrCommand(Device.RemoteKey.mute.toString(), d());
                        break;
                    case R.id.exitBtn:
                        sendIrCommand(Device.RemoteKey.exit.toString(), d());
                        break;
                    case R.id.infoBtn:
                        sendIrCommand(Device.RemoteKey.info.toString(), d());
                        break;
                    default:
                        break;
                }
            } else {
                switch (v.getId()) {
                    case R.id.controlBoxLeft:
                        finish();
                        break;
                    case R.id.onOffBtn:
                        // In control mode a key is sent by device number only when setupButton
                        // found it in actionsInfo.
                        if (availableButtons.contains(Device.RemoteKey.power_off))
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.power_off.toString());
                        break;
                    case R.id.muteBtn:
                        if (availableButtons.contains(Device.RemoteKey.mute))
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.mute.toString());
                        break;
                    case R.id.exitBtn:
                        if (availableButtons.contains(Device.RemoteKey.exit))
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.exit.toString());
                        break;
                    case R.id.infoBtn:
                        if (availableButtons.contains(Device.RemoteKey.info))
                            CloudRequestManager.INSTANCE.sendIrAction(device.deviceNumber, Device.RemoteKey.info.toString());
                        break;
                    default:
                        break;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TLS setup runs before any cloud request can be made from this screen.
        Application.initTls(this);
        whiteTheme = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));

        activity = this;
        configMode = true;
        device = (Device) getIntent().getSerializableExtra("device");
        configMode = getIntent().getBooleanExtra("config", true);
        irLedValue = 1;
        // Without the extra, irLedValue stays 1.
        if (getIntent().hasExtra("led")) {
            irLedValue = getIntent().getIntExtra("led", 1);
        }


        // Shared by sendIrCommand and sendDeviceToServer. Its layout must contain the R.id.msg
        // TextView that sendIrCommand writes into.
        progressDialog = new AppCompatDialog(this);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(R.string.waitPls);
        progressDialog.setCancelable(true);

        // The layout has to be set before any findViewById call below.
        setContentView(whiteTheme ? R.layout.white_activity_ir_controller : R.layout.activity_ir_controller);

        pager = (VerticalViewPager) findViewById(R.id.irPager);

        pagerAdapter = new DevicePagerAdapter(d(), device, configMode);

        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(new ModeIndicatorPageListener(this));
        findViewById(R.id.onOffBtn).setOnClickListener(this);
        findViewById(R.id.muteBtn).setOnClickListener(this);
        findViewById(R.id.exitBtn).setOnClickListener(this);
        findViewById(R.id.infoBtn).setOnClickListener(this);

        // Climatization devices hide the pager content and show the fragment in climContent
        // instead.
        if (device.icon == Device.DeviceIcon.climatization) {
            showClimatization();
        }

        // Both branches parse the actions identically. Only config mode adds the save button.
        if (configMode) {
            try {
                String url = device.cloudId + "/api/ir";
                // A missing actionsInfo string becomes an empty object, so setupButton and
                // sendDeviceToServer can call has and keys without a null check.
                if (device.actionsInfo == null) {
                    actionsInfo = new JSONObject();
                } else {
                    actionsInfo = new JSONObject(device.actionsInfo);
                }
                // Null actions become an empty array, so the loop runs zero times.
                if (device.actions == null) {
                    device.actions = new DeviceChannel[0];
                }
                for (int i = 0; i < device.actions.length; i++) {
                    // Only actions whose name is a key of actionsInfo are collected. For example,
                    // actions power_off and volume with actionsInfo holding only power_off yield
                    // one entry in actionObjects.
                    if (actionsInfo.has(device.actions[i].name)) {
                        actionObjects.add(actionsInfo.getJSONObject(device.actions[i].name));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setSaveButton();
        } else {
            try {
                if (device.actionsInfo == null) {
                    actionsInfo = new JSONObject();
                } else {
                    actionsInfo = new JSONObject(device.actionsInfo);
                }
                if (device.actions == null) {
                    device.actions = new DeviceChannel[0];
                }
                for (int i = 0; i < device.actions.length; i++) {
                    if (actionsInfo.has(device.actions[i].name)) {
                        actionObjects.add(actionsInfo.getJSONObject(device.actions[i].name));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Cleared before styling so the list reflects only this actionsInfo.
        availableButtons.clear();
        for (int i = 0; i < buttonNames.length; i++) {
            setupButton(buttonNames[i]);
        }


        setBackButton(R.string.back);

        // adjust layout width on tablet
        if (Application.isTablet()) {
            // On tablets the width of mainLayout inside the content root is adjusted.
            Application.setChildWidth((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), R.id.mainLayout);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed upload ends the waiting session started in sendDeviceToServer and tells the
        // user with a toast.
        SessionManager.INSTANCE.stopSession();
        Toast.makeText(this, R.string.cannotAddDevice, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregistering throws IllegalArgumentException when no upload registered the
            // receiver, for example when pausing right after opening the screen.
            unregisterReceiver(loadingReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }

    /**
     * The body of a successful upload is not read here.
     */
    @Override
    public void onResponse(JSONObject response) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fullscreen UI is reapplied on every resume, since it can be lost while the screen is in
        // the background.
        Application.setFullscreenUi(getWindow().getDecorView());
    }

    /**
     * Restyles every key found in actionsInfo and appends it to availableButtons again.
     */
    public void refreshButtons() {
        for (int i = 0; i < buttonNames.length; i++) {
            setupButton(buttonNames[i]);
        }
    }

    public void sendDeviceToServer() {
        // The session and the receiver are set up before the request is sent, so a
        // "loadingFinished" broadcast arriving during the upload is caught.
        SessionManager.INSTANCE.startSession(R.string.addDeviceDialog, d(), "waitDialog");
        registerReceiver(loadingReceiver, new IntentFilter("loadingFinished"));

        // Closes any progress dialog left open by sendIrCommand.
        progressDialog.dismiss();

        if (savedState != null) {
            JSONObject deviceJson = new JSONObject();
            JSONObject deviceInfo = new JSONObject();
            JSONObject irProductInfo = new JSONObject();
            JSONArray secondaryActionsEmpty = new JSONArray();
            try {
                // Builds the body { id, "device info": {type, product type, label}, "IR product
                // info": {product, vendor, description}, primary actions, secondary actions,
                // actions info }.
                deviceInfo.put("type", device.icon.getLabel());
                deviceInfo.put("product type", device.productType);
                deviceInfo.put("label", device.label);

                irProductInfo.put("product", device.product);
                irProductInfo.put("vendor", device.vendor);
                irProductInfo.put("description", device.description);

                deviceJson.put("id", device.deviceNumber);
                deviceJson.put("device info", deviceInfo);
                deviceJson.put("IR product info", irProductInfo);
                deviceJson.put("primary actions", device.primaryActions);
                try {
                    // The literal text [] is replaced by a real empty JSONArray, any other value
                    // is put as it is, and a null value reaches the catch below, which also puts
                    // an empty array.
                    if (device.secondaryActions.equals("[]")) {
                        deviceJson.put("secondary actions", secondaryActionsEmpty);
                    } else {
                        deviceJson.put("secondary actions", device.secondaryActions);
                    }
                } catch (NullPointerException e) {
                    deviceJson.put("secondary actions", secondaryActionsEmpty);
                }
                // Each action that already has an "ir LED" entry gets irLedValue instead. For
                // example, {"mute":{"ir LED":3}} with irLedValue 2 becomes {"mute":{"ir LED":2}},
                // while actions without the key are left unchanged.
                if (actionsInfo.length() > 0) {
                    try {
                        Iterator<String> itr = actionsInfo.keys();
                        while (itr.hasNext()) {
                            String current = itr.next();
                            if (actionsInfo.getJSONObject(current).has("ir LED")) {
                                actionsInfo.getJSONObject(current).remove("ir LED");
                                actionsInfo.getJSONObject(current).put("ir LED", irLedValue);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                deviceJson.put("actions info", actionsInfo);

                // The POST goes to the device's host with this activity as both listeners, so
                // onResponse and onErrorResponse handle the result.
                String url = "http://" + device.cloudId + "/api/devices";
                CloudRequestManager.INSTANCE.sendJsonRequest(Request.Method.POST, deviceJson, url, this, this, null);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public final void showClimatization() {
        // The pager content is hidden before the fragment is added into climContent.
        findViewById(R.id.viewPagerContent).setVisibility(View.GONE);
        findViewById(R.id.climContent).setVisibility(View.VISIBLE);
        FragmentTransaction ft = d().a();
        // The fragment is built from the same device and configMode as the pager would have been.
        ft.a(R.id.climContent, ClimatizationFragment.newInstance(device, configMode));
        ft.a();
    }

    /**
     * Checks cloudId first, then icon. The first missing value shows its toast and returns false.
     */
    public final boolean validateDevice() {
        if (device.cloudId == null) {
            Toast.makeText(this, R.string.pleaseSelectElan, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (device.icon == null) {
            Toast.makeText(this, R.string.deviceErrorTypeIr, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void sendIrCommand(String item, FragmentManager fm) {
        // The progress dialog shows the wait-for-IR text until a listener closes it.
        TextView dialogMsg = (TextView) progressDialog.findViewById(R.id.msg);
        dialogMsg.setText(getString(R.string.wait_for_ir));
        progressDialog.show();
        String url = "http://" + device.cloudId + "/api/ir";
        JSONObject elanJson = new JSONObject();
        JSONObject infoJson = new JSONObject();
        JSONArray actionsJson = new JSONArray();
        // Posts an empty JSON body to the device host's /api/ir. The same empty elanJson, plus the
        // empty infoJson and actionsJson, are handed with the key name and fm to
        // IrCodeResponseListener to work with.
        CloudRequestManager.INSTANCE.resetQueueAndSend(Request.Method.POST, elanJson, url, new IrCodeResponseListener(this, actionsJson, elanJson, infoJson, item, fm), new IrControllerErrorListener(this));
    }


    /**
     * Does nothing for keys missing from actionsInfo, so those keep the layout's default look and
     * are skipped by control-mode clicks.
     */
    public void setupButton(String type) {
        if (actionsInfo.has(type)) {
            availableButtons.add(Device.RemoteKey.fromCommand(type));
            switch (Device.RemoteKey.fromCommand(type)) {
                case power_off:
                    findViewById(R.id.onOffBtn).setBackgroundResource(!whiteTheme ? R.drawable.tlacitko_horni : R.drawable.white_tlacitko_horni);
                    ((ImageView) findViewById(R.id.onOffImg)).setImageResource(whiteTheme ? R.drawable.on_off_set : R.drawable.on_off);
                    break;
                case mute:
                    findViewById(R.id.muteBtn).setBackgroundResource(!whiteTheme ? R.drawable.tlacitko_horni : R.drawable.white_tlacitko_horni);
                    ((ImageView) findViewById(R.id.muteImg)).setImageResource(whiteTheme ? R.drawable.w_ir_mute : R.drawable.mute);
                    break;
                case exit:
                    findViewById(R.id.exitBtn).setBackgroundResource(!whiteTheme ? R.drawable.tlacitko_horni : R.drawable.white_tlacitko_horni);
                    ((TextView) findViewById(R.id.exitTxt)).setTextColor(whiteTheme ? getResources().getColor(R.color.white_grey_to_white_click) : Color.WHITE);
                    break;
                case info:
                    findViewById(R.id.infoBtn).setBackgroundResource(!whiteTheme ? R.drawable.tlacitko_horni : R.drawable.white_tlacitko_horni);
                    ((ImageView) findViewById(R.id.infoImg)).setImageResource(whiteTheme ? R.drawable.w_ir_info : R.drawable.info);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * These static accessors expose private state to helper classes that receive the activity as
     * their owner.
     */
    public static AppCompatDialog getProgressDialog(ActivityIRController owner) {
        return owner.progressDialog;
    }

    public static ArrayList<Integer> getSelectedIds(ActivityIRController owner) {
        return owner.selectedIds;
    }

    public static ArrayList<String> getActionNames(ActivityIRController owner) {
        return owner.actionNames;
    }

    public static boolean isWhiteTheme(ActivityIRController owner) {
        return owner.whiteTheme;
    }
}
