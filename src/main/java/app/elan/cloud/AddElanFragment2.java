/*
 * Edits the connection settings of one ELAN device, which is either a new one or an existing row
 * loaded from ElanDao, and runs the network checks that come before saving. The view is filled
 * from elanDevice, and validateForm copies the form back into it before any request is sent.
 * saveDevice, or the right control box, then either logs in through CloudRequestManager or fetches
 * /api info, and the info listeners persist the device and post its label. The wait dialog opened
 * by requestInfo is closed by those listeners, and the static accessors at the bottom let the
 * listener classes read and change this fragment's state.
 */
package app.elan.cloud;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;

import app.callback.IntListener;
import app.database.ElanDao;
import app.device.Device2;
import app.network.CloudRequestManager;
import app.util.AppConfig;
import app.util.Preferences;
import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.elan.ActivityElan;
import cz.dratemex.ihcmarf.network.RequestService;

import org.json.JSONObject;

public class AddElanFragment2 extends android.support.v4.app.Fragment implements View.OnClickListener {

    /**
     * Working copy edited by the form. It is loaded by id for existing devices and created empty
     * for new ones, then changed by validateForm and the info listeners before ElanDao saves it.
     */
    public Device2 elanDevice;
    public boolean isNew;
    public CheckedTextView rememberPasswordBox;

    public boolean fromGuide = false;
    /**
     * Fallback label that the info listener sets from the first matching firmware type, only while
     * it is still empty; it is copied into elanDevice.label when the user gave no name.
     */
    public String elanLabel = "";

    /**
     * Set only when the attached activity is an IntListener; the view builder calls it whenever
     * fromGuide is false.
     */
    public IntListener.ChildIntListener host;

    /**
     * Returns 0 when every field passes, otherwise the string id of the first failing check, in
     * form order. Fields are copied into elanDevice as they pass, so a failure leaves the earlier
     * ones already written, and encrypted is copied first in every case. Example: name "Hall" with
     * an empty address sets label to "Hall" and returns ipError.
     */
    public final int validateForm() {
        elanDevice.encrypted = rememberPasswordBox.isChecked();

        final EditText elanName = E().findViewById(R.id.ipName);
        if(TextUtils.isEmpty(elanName.getText())) {
            return R.string.nameError;
        } else {
            elanDevice.label = elanName.getText().toString();
        }

        final EditText elanAddr = E().findViewById(R.id.ipAddress);
        if(TextUtils.isEmpty(elanAddr.getText())) {
            return R.string.ipError;
        } else {
            elanDevice.ip = elanAddr.getText().toString();
        }

        final EditText elanPort = E().findViewById(R.id.ipPort);
        if(TextUtils.isEmpty(elanPort.getText())) {
            return R.string.portError;
        } else {
            try {
                // Non-numeric or out-of-int-range text such as "80a" or "99999999999" throws here
                // and maps to portErrorNumber.
                elanDevice.port = Integer.valueOf(elanPort.getText().toString());
            } catch (NumberFormatException e) {
                return R.string.portErrorNumber;
            }
        }

        // An address and port that fail the URL check are reported with the same port message as a
        // non-numeric port.
        if (!(android.webkit.URLUtil.isValidUrl("http://" + elanDevice.ip + ":" + elanDevice.port)))
            return R.string.portErrorNumber;

        final EditText elanUsername = E().findViewById(R.id.username);
        if(TextUtils.isEmpty(elanUsername.getText())) {
            return R.string.fillName;
        } else {
            // The username text is stored in hardwareVersion and the password text in
            // firmwareVersion; saveDevice compares these two fields against the stored row.
            elanDevice.hardwareVersion = elanUsername.getText().toString();
        }

        final TextInputEditText elanPassword = E().findViewById(R.id.password);
        if(TextUtils.isEmpty(elanPassword.getText())) {
            return R.string.fillPass;
        } else {
            elanDevice.firmwareVersion = elanPassword.getText().toString();
        }

        return 0;
    }

    /**
     * Opens the wait dialog, then sends a GET to /api with the device's cookie headers;
     * ElanInfoListener or ElanInfoErrorListener stops the dialog, and on success the device is
     * saved and its label posted.
     */
    public final void requestInfo() {
        SessionManager.INSTANCE.startSession(R.string.waitPls, n(), "waitDialog");
        String url = "http://" + elanDevice.ip + ":"  + elanDevice.port + "/api";
        CloudRequestManager.INSTANCE.sendJsonRequestWithHeaders(
            Request.Method.GET, null, url,
            CloudRequestManager.cookieHeaders(elanDevice),
            new ElanInfoListener(this), new ElanInfoErrorListener(this),
            false,
            elanDevice);
    }

    /**
     * Sends a GET to the label endpoint without the wait dialog or cookie headers; the reply goes
     * to the label download and label error listeners.
     */
    public final void requestLabel() {
        String url = "http://" + elanDevice.ip + ":"  + elanDevice.port + "/api/configuration/label";

        CloudRequestManager.INSTANCE.sendJsonRequest(
            Request.Method.GET, null, url,
            new ElanLabelDownloadListener(this),
            new ElanLabelErrorListener(this),
            elanDevice);
    }

    /**
     * Same /api request as requestInfo, but it opens no wait dialog and the caller supplies the
     * listeners.
     */
    public static void sendInfoRequest(Device2 device, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        String url = "http://" + device.ip + ":"  + device.port + "/api";
        CloudRequestManager.INSTANCE.sendJsonRequestWithHeaders(
            Request.Method.GET, null, url,
            CloudRequestManager.cookieHeaders(device),
            responseListener, errorListener,
            false,
            device);
    }

    /**
     * POSTs the label as {"ELAN label": label}; any exception while building or sending the
     * request is only printed.
     */
    public static void sendLabelUpdate(Device2 config, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        try {
            JSONObject elanLabel = new JSONObject();
            elanLabel.put("ELAN label", config.label);
            String url = "http://" + config.ip + ":" + config.port + "/api/configuration/label";
            CloudRequestManager.INSTANCE.sendJsonRequest(
                Request.Method.POST, elanLabel, url,
                responseListener, errorListener,
                config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void verifyCredentials() {
        CloudRequestManager.INSTANCE.eLanLogin(elanDevice, new ElanSearchCallback(this));
    }

    /**
     * New devices always go through login. For an existing device, a fresh /api read is enough
     * when the stored row is missing, when the stored and entered credentials are all empty, or
     * when both match ignoring case (stored "admin", entered "ADMIN"). Any other change goes
     * through login first. validateForm must have run, so that elanDevice holds the entered
     * values.
     */
    public final void saveDevice() {
        if(isNew) {
            verifyCredentials();
        } else {
            final Device2 pvdl = ElanDao.getById(elanDevice.rowId);
            if (pvdl != null) {
                if (TextUtils.isEmpty(pvdl.hardwareVersion) && TextUtils.isEmpty(pvdl.firmwareVersion)
                    && TextUtils.isEmpty(elanDevice.hardwareVersion) && TextUtils.isEmpty(elanDevice.firmwareVersion)) {
                    requestInfo();
                } else if (pvdl.hardwareVersion.equalsIgnoreCase(elanDevice.hardwareVersion)
                    && pvdl.firmwareVersion.equalsIgnoreCase(elanDevice.firmwareVersion)) {
                    requestInfo();
                } else {
                    verifyCredentials();
                }
            } else {
                requestInfo();
            }
        }
    }

    @Override
    public void U() {
        super.U();
        // Only existing devices re-request /api info here, and the firmware listeners handle the
        // reply.
        if (!isNew) {
            sendInfoRequest(elanDevice, new FirmwareInfoListener(this), new FirmwareErrorListener(this));
        }
    }

    @Override
    public void onClick(View v) {
        // Holds the string id returned by validateForm; a non-zero value aborts with a toast.
        int warnText = 0;
        switch (v.getId()) {
            case R.id.rememberPassword:
                rememberPasswordBox.setChecked(!rememberPasswordBox.isChecked());
                break;
            case R.id.controlBoxLeft:
                // Cancelling a new device deletes any row stored at elanDevice's ip and port, so a
                // row saved earlier in this add flow is removed before going home.
                if(isNew) {
                    Device2 fake = ElanDao.getByIpPort(elanDevice.ip, elanDevice.port);
                    if (fake != null) {
                        ElanDao.deleteById(fake.rowId);
                    }
                }
                ((ActivityElan)h()).showHomeFragment(false);
                break;
            case R.id.saveFromGuide:
            case R.id.save:
                warnText = validateForm();
                if(warnText != 0) {
                    Toast.makeText(Application.getInstance(), warnText, Toast.LENGTH_SHORT).show();
                    return;
                }
                saveDevice();
                break;
            // Validates first; a new device then fetches /api info, whose listener saves it, while
            // an existing device fetches its label.
            case R.id.controlBoxRight:
                warnText = validateForm();
                if(warnText != 0) {
                    Toast.makeText(Application.getInstance(), warnText, Toast.LENGTH_SHORT).show();
                    return;
                }
                if(isNew) {
                    requestInfo();
                } else {
                    requestLabel();
                }
                break;
            case R.id.configureCloud:
                // A negative result from compareVersions for the device version against "3.0.165"
                // shows the old-firmware toast and opens no cloud settings.
                if (RequestService.compareVersions(elanDevice.version, "3.0.165") < 0) {
                    Toast.makeText(Application.getInstance(), R.string.functionNotAvailableOldFW, Toast.LENGTH_LONG).show();
                    return;
                }
                AddElanFragment.newInstance(elanDevice).a(t(), "cloudsettings");
                break;
            case R.id.elan_reboot:
                if (h() != null) {
                    // Nothing is shown when h() returns null; the positive button goes to
                    // RebootClickListener and the negative button to CancelDialogListener.
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(h(), R.style.MaterialDialog);
                    builder.b(R.string.restartElanTitle);
                    builder.a(R.string.restartElan);
                    builder.c(R.string.syncTimeYes, new RebootClickListener(this));
                    builder.a(R.string.syncTimeNo, new CancelDialogListener(this));
                    builder.a().show();
                }
                break;
        }
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        // isNew is read unconditionally, fromGuide keeps its default false unless its key exists,
        // and an existing device is loaded by the stored id. elanDevice must be set here before
        // the view is built, because the view reads it.
        isNew = m().getBoolean("isNew");
        if (m().containsKey("fromGuide")) {
            fromGuide = m().getBoolean("fromGuide");
        }
        if(!isNew) {
            elanDevice = ElanDao.getById(m().getLong("id"));
        } else {
            elanDevice = new Device2();
        }
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        if (activity instanceof IntListener) {
            // The activity is cast to ChildIntListener after only an IntListener check.
            host = (IntListener.ChildIntListener) activity;
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v;
        // The theme preference picks the white or the default layout, and both are expected to
        // hold every view id used below.
        if (Preferences.INSTANCE.readBoolean(a(R.string.enableWhite))) {
            v = inflater.inflate(R.layout.white_frag_add_elan, container, false);
        } else {
            v = inflater.inflate(R.layout.frag_add_elan, container, false);
        }

        // The box shows elanDevice.encrypted; onClick toggles it, and validateForm reads it back.
        rememberPasswordBox = v.findViewById(R.id.rememberPassword);
        rememberPasswordBox.setVisibility(android.view.View.VISIBLE);
        rememberPasswordBox.setOnClickListener(this);
        rememberPasswordBox.setChecked(elanDevice.encrypted);

        ((EditText)v.findViewById(R.id.ipName)).setText(elanDevice.label);
        ((EditText)v.findViewById(R.id.ipAddress)).setText(elanDevice.ip);
        ((EditText)v.findViewById(R.id.ipPort)).setText("" + elanDevice.port);

        ((EditText)v.findViewById(R.id.username)).setText(elanDevice.hardwareVersion);
        ((TextInputEditText)v.findViewById(R.id.password)).setText(elanDevice.firmwareVersion);

        // Reboot controls start hidden and reappear only for existing devices outside the guide;
        // the MAC and firmware rows are hidden for new devices.
        v.findViewById(R.id.elan_reboot).setVisibility(View.GONE);
        v.findViewById(R.id.elan_reboot_title).setVisibility(View.GONE);
        if (isNew) {
            v.findViewById(R.id.elan_mac_title).setVisibility(View.GONE);
            v.findViewById(R.id.elan_mac).setVisibility(View.GONE);
            v.findViewById(R.id.elan_fw_version_title).setVisibility(View.GONE);
            v.findViewById(R.id.elan_fw_version).setVisibility(View.GONE);
        } else {
            ((TextView)v.findViewById(R.id.elan_mac)).setText(elanDevice.mac);
            ((TextView)v.findViewById(R.id.elan_fw_version)).setText(elanDevice.version);
            v.findViewById(R.id.elan_reboot).setOnClickListener(this);
        }
        if (fromGuide) {
            v.findViewById(R.id.titleFromGuide).setVisibility(View.VISIBLE);
            v.findViewById(R.id.saveFromGuide).setVisibility(View.VISIBLE);
            v.findViewById(R.id.saveFromGuide).setOnClickListener(this);

            // In guide mode the guide save button replaces the normal one, and host is not called.
            v.findViewById(R.id.save).setVisibility(View.GONE);
        } else {
            host.onIntValue(R.string.back);
            if (!isNew) {
                v.findViewById(R.id.elan_reboot).setVisibility(View.VISIBLE);
                v.findViewById(R.id.elan_reboot_title).setVisibility(View.VISIBLE);
                v.findViewById(R.id.configureCloud).setVisibility(android.view.View.VISIBLE);
                // Devices whose protocol the info listener set to "ir" get no cloud settings
                // button.
                if (!TextUtils.isEmpty(elanDevice.protocol) && elanDevice.protocol.equals("ir")) {
                    v.findViewById(R.id.configureCloud).setVisibility(View.GONE);
                }
            }
        }
        v.findViewById(R.id.configureCloud).setOnClickListener(this);
        v.findViewById(R.id.save).setOnClickListener(this);

        // Runs last, so non-cloud builds and the opt-out preference hide cloud settings whatever
        // was decided above.
        if (!AppConfig.cloudBuild) {
            v.findViewById(R.id.configureCloud).setVisibility(View.GONE);
        } else if (Preferences.INSTANCE.readBoolean(a(R.string.dontUseCloudFeatures))) {
            v.findViewById(R.id.configureCloud).setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Accessors used by the listener classes; setElanLabel returns the value it stored.
     */
    public static String setElanLabel(AddElanFragment2 owner, final String elanLabel) {
        owner.elanLabel = elanLabel;
        return elanLabel;
    }

    // GETTERS
    public static String getElanLabel(AddElanFragment2 owner) {
        return owner.elanLabel;
    }

    public static boolean isFromGuide(AddElanFragment2 owner) {
        return owner.fromGuide;
    }

    public static Device2 getDevice(AddElanFragment2 owner) {
        return owner.elanDevice;
    }

    public static void requestLabel(AddElanFragment2 owner) {
        owner.requestLabel();
    }

    public static void requestInfo(AddElanFragment2 owner) {
        owner.requestInfo();
    }
}
