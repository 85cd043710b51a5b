/*
 * Walks the user through a list of eLAN devices in a dialog, one device at a time, asking for a
 * login for each device whose encrypted flag is unset. The list is filled once from
 * ElanDao.getSelectedList(false), and currentIndex then moves forward after a skip, a Volley reply
 * or an ItemCallback call. Each time it moves, showCurrentElan fills the fields for the next
 * device, or calls ia() once the list is used up. Sign-in saves the typed name and password on the
 * device and sends the login with this fragment as callback. Skip hides the device and deletes the
 * data tied to it.
 */
package app.elan.cloud;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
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

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.callback.ActionHandler;
import app.callback.ItemCallback;
import app.database.DeviceScheduleTable;
import app.database.DeviceTable;
import app.database.DeviceTypeTable;
import app.database.ElanDao;
import app.database.FloorplanTable;
import app.database.HeatSourceTable;
import app.database.ProductTypeTable;
import app.database.RoomDeviceTable;
import app.database.RoomSceneTable;
import app.database.RoomTable;
import app.database.RoomTypeTable;
import app.database.SceneTable;
import app.database.TempScheduleTable;
import app.device.Device2;
import app.device.Room;
import app.network.CloudRequestManager;
import app.util.Preferences;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ElanLoginFragment extends android.support.v4.app.DialogFragment implements View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener, ItemCallback {
    public EditText usernameField;
    public TextInputEditText passwordField;
    public CheckedTextView rememberCheckBox;
    public TextView elanNameView;
    public ActionHandler listener;
    /**
     * Set in c and read by a and n, so it only picks the white layout and style if c has run
     * before them.
     */
    public boolean whiteTheme = false;
    /**
     * Filled only once, so later calls to loadElans keep both the list and the current position.
     */
    public List<Device2> elanList = new ArrayList<Device2>();
    /**
     * Index into elanList of the device on screen; it can reach elanList.size(), which
     * showCurrentElan treats as the end.
     */
    public int currentIndex = 0;

    public static ElanLoginFragment newInstance() {
        return new ElanLoginFragment();
    }

    @Override
    public void c(Bundle c) {
        super.c(c);
        whiteTheme = Preferences
                .INSTANCE.readBoolean(a(R.string.enableWhite));
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        int layoutResourceId = R.layout.fragment_elan_login_dialog;
        if (whiteTheme)
        {
            layoutResourceId = R.layout.white_fragment_elan_login_dialog;
        }
        View v = inflater.inflate(layoutResourceId, parent, false);
        elanNameView = (TextView) v.findViewById(R.id.elanName);
        usernameField = (EditText) v.findViewById(R.id.username);
        passwordField = (TextInputEditText) v.findViewById(R.id.password);
        rememberCheckBox = (CheckedTextView) v.findViewById(R.id.rememberPassword);
        // All three views share onClick, which branches on the view id.
        rememberCheckBox.setOnClickListener(this);
        v.findViewById(R.id.skip).setOnClickListener(this);
        v.findViewById(R.id.signIn).setOnClickListener(this);
        if (Application.isTablet()) {
            Application.setChildWidth(v, R.id.loginLayout);
        }
        return v;
    }

    @Override
    public void U() {
        super.U();
        // The list must be filled before it is indexed; if it stays empty, showCurrentElan sees 0
        // >= 0 and calls ia().
        loadElans();
        showCurrentElan();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rememberPassword:
                // The box is flipped here by hand on each click, and attemptLogin later reads its
                // state.
                rememberCheckBox.setChecked(!rememberCheckBox.isChecked());
                return;
            case R.id.signIn:
                attemptLogin();
                return;
            case R.id.skip:
                // removeElan reads currentIndex before it is increased, so the device removed is
                // the one that was shown.
                removeElan();
                currentIndex++;
                showCurrentElan();
                return;
            default:
                return;
        }
    }

    public final void removeElan() {
        Device2 device = elanList.get(currentIndex);
        String elanIp = device.ip + ":" + device.port;
        // The typed name is kept, the password is cleared and both flags are turned off before the
        // device is saved.
        device.hardwareVersion = usernameField.getText().toString();
        device.firmwareVersion = "";
        device.encrypted = false;
        device.visible = false;
        ElanDao.save(device);
        // If no device is left in the selected list, every table listed here is emptied or
        // filtered by its flag, and device values are reset; otherwise only rows for this elanIp
        // are removed.
        if (ElanDao.getSelectedList(false).size() == 0) {
            RoomDeviceTable.deleteByCloud(false);
            RoomSceneTable.deleteAll();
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
            // Room-device links can only be found through their rooms, so they are deleted before
            // the rooms themselves.
            for (Room room : RoomTable.getAll()) {
                if (room.houseId.equals(elanIp)) {
                    RoomDeviceTable.deleteByRoomId(room.key);
                }
            }
            RoomTable.deleteByElanIp(elanIp);
            DeviceTable.deleteByElanIp(elanIp);
            SceneTable.deleteByElanIp(elanIp);
            HeatSourceTable.deleteByElanIp(elanIp);
            TempScheduleTable.deleteByElanIp(elanIp);
            DeviceScheduleTable.deleteByElanIp(elanIp);
        }
    }

    @Override
    public Dialog n(Bundle c) {
        int dialogThemeId = R.style.DialogTheme;
        if (whiteTheme)
        {
            dialogThemeId = R.style.WhiteDialogTheme;
        }
        Dialog dialog = new Dialog(h(), dialogThemeId);
        dialog.setCanceledOnTouchOutside(true);
        // Cancelling still ends in onDismiss, which is registered below and notifies the listener.
        dialog.setCancelable(true);
        dialog.requestWindowFeature(1);
        if (!whiteTheme) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(-16777216));
        }
        dialog.setOnDismissListener(this);
        return dialog;
    }

    public final void loadElans() {
        if (!elanList.isEmpty()) {
            return;
        }

        // Devices whose encrypted flag is already set, a flag that attemptLogin copies from the
        // remember box, are left out.
        if (ElanDao.getSelectedList(false).size() > 0) {
            Iterator<Device2> it = ElanDao.getSelectedList(false).iterator();
            while (it.hasNext()) {
                Device2 device = it.next();
                if (!device.encrypted) {
                    elanList.add(device);
                }
            }
            return;
        }
        // Reached only when nothing is selected.
        ia();
    }

    public final void showCurrentElan() {
        // With two devices and currentIndex 2, for example, ia() is called instead of reading past
        // the end.
        if (currentIndex >= elanList.size()) {
            ia();
            return;
        }

        Device2 device = elanList.get(currentIndex);
        elanNameView.setText(device.label + " - " + device.ip + ":" + device.port);
        // The name comes from hardwareVersion, the password field always starts blank, and the box
        // reflects encrypted.
        usernameField.setText(device.hardwareVersion);
        passwordField.setText("");
        rememberCheckBox.setChecked(device.encrypted);
    }

    @Override
    public void onResponse(JSONObject response) {
        // Any successful reply moves on to the next device; the JSON body is not read.
        currentIndex++;
        showCurrentElan();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Nothing is shown when h() gives null. A 401 status means bad credentials, and any other
        // status or a missing response means the device is not reachable. The index stays put, so
        // the same device can be tried again.
        if (h() != null) {
            NetworkResponse response = error.networkResponse;
            if (response != null) {
                if (response.statusCode == 401) {
                    Toast.makeText(h(), a(R.string.cloudLoginBadCredentials), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(h(), a(R.string.elan_not_reacheable), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(h(), a(R.string.elan_not_reacheable), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onItemChanged(Device2 device) {
        // Like onResponse, this moves on to the next device.
        currentIndex++;
        showCurrentElan();
    }

    @Override
    public void onRefresh() {
        currentIndex++;
        showCurrentElan();
    }

    @Override
    public void onItemSelected(Device2 device) {
        // Shows the bad-credentials message through the application context and leaves the index
        // unchanged.
        Toast.makeText(Application.getInstance(), a(R.string.cloudLoginBadCredentials), Toast.LENGTH_SHORT).show();
    }

    public final void attemptLogin() {
        Device2 device = elanList.get(currentIndex);
        // The values are written to the in-memory device before validation, so they stay on it
        // even when a toast rejects them; they are saved only when both fields are non-empty.
        device.hardwareVersion = usernameField.getText().toString();
        device.firmwareVersion = passwordField.getText().toString();
        if (TextUtils.isEmpty(device.hardwareVersion)) {
            Toast.makeText(h(), a(R.string.fillName), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(device.firmwareVersion)) {
            Toast.makeText(h(), a(R.string.fillPass), Toast.LENGTH_SHORT).show();
        } else {
            // The remember choice is stored in encrypted and saved before the request is sent,
            // which decides whether loadElans lists this device again.
            device.encrypted = rememberCheckBox.isChecked();
            ElanDao.save(device);
            // This fragment serves as the callback, so the outcome comes back through one of its
            // listener methods, each of which either advances or shows a toast.
            CloudRequestManager.INSTANCE.eLanLogin(device, this);
        }
    }

    public void setListener(ActionHandler listener) {
        this.listener = listener;
    }

    @Override
    public void P() {
        super.P();

        if (listener != null) {
            // Both P and onDismiss call the handler with a null first argument and a fresh Object,
            // so no device data reaches it.
            listener.handleAction(null, new Object());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (listener != null) {
            listener.handleAction(null, new Object());
        }
    }

}
