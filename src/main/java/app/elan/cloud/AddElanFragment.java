/*
 * Shows a stored ELAN's name, address and port read-only and collects an e-mail username and
 * password for connecting it to the cloud. newInstance stores the Device2 in the arguments, c
 * reads it back, and c also saves its original visible flag in elanEnabled. Each time U runs, a
 * login request goes to the ELAN. Save validates the input, marks the ELAN visible and restarts
 * WebSocketService. startConnectWait arms a 30 s timeout that the waiting flag can suppress. P,
 * onDismiss, the back box, ConfirmClickListener and ConnectTimeoutTask all use elanEnabled to undo
 * visible=true for an ELAN that was not visible before.
 */
package app.elan.cloud;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.WebSocketService;

import app.database.ElanDao;
import app.device.Device2;
import app.network.CloudRequestManager;
import app.util.Preferences;
import app.util.SessionManager;

public class AddElanFragment extends android.support.v4.app.DialogFragment implements View.OnClickListener
{
    /**
     * Assigned by n(Bundle); ConfirmClickListener dismisses it through getDialog.
     */
    public Dialog dialog;
    public EditText usernameField;
    public TextInputEditText passwordField;
    public Device2 elan;
    /**
     * ConnectTimeoutTask reports failure only while this is still false, so setting it true
     * through setWaiting within the 30 s cancels the report.
     */
    public boolean waiting = false;
    /**
     * Holds elan.visible as it was before this dialog wrote anything, because connectService later
     * overwrites elan.visible with true.
     */
    public boolean elanEnabled = false;
    /**
     * Appended to the package name to build the action that receiver is registered for in
     * connectService.
     */
    public static String receiverAction = "CLOUD_CONNECT_RECEIVER";
    /**
     * Fixed query string holding the placeholder tokens replaceName and replacePassword; this
     * class only exposes it through getConnectParams.
     */
    public static String connectParams = "CLEN=1&CLNAME=replaceName&CLPASS=replacePassword&CLMANIP=0&CLIP=0&CLPORT=0";
    public boolean whiteTheme = false;
    /**
     * handler and timeoutRunnable stay null until startConnectWait, so every cleanup checks both
     * before calling removeCallbacks.
     */
    public Handler handler;
    public Runnable timeoutRunnable;
    /**
     * Created with the fragment, registered only in connectService and unregistered in T.
     */
    public BroadcastReceiver receiver = new CloudStatusReceiver(this);

    /**
     * The key "elan" must match the one c reads with getParcelable.
     */
    public static AddElanFragment newInstance(Device2 elan)
    {
        AddElanFragment frag = new AddElanFragment();
        Bundle args = new Bundle();
        args.putParcelable("elan", elan);
        frag.m(args);
        return frag;
    }

    @Override
    public void c(Bundle savedInstanceState)
    {
        super.c(savedInstanceState);

        // a and n both read whiteTheme to choose a layout or a style.
        whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
        elan = m().getParcelable("elan");
        // Without an "elan" argument, elanEnabled keeps its default of false.
        if (elan != null)
        {
            this.elanEnabled = elan.visible;
        }

    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The name, address and port fields below are filled from elan and disabled, so the user
        // can only edit the username and password.
        final View root = inflater.inflate(whiteTheme ? R.layout.white_frag_add_elan : R.layout.frag_add_elan, container, false);

        EditText textName = root.findViewById(R.id.ipName);
        textName.setText(elan.label);
        textName.setEnabled(false);

        EditText textAddress = root.findViewById(R.id.ipAddress);
        textAddress.setText(elan.ip);
        textAddress.setRawInputType(Configuration.KEYBOARD_12KEY);
        textAddress.setEnabled(false);

        // Appending "" turns the numeric port into text for setText.
        EditText textPort = root.findViewById(R.id.ipPort);
        textPort.setText(elan.port+"");
        textPort.setEnabled(false);

        usernameField = root.findViewById(R.id.username);
        passwordField = root.findViewById(R.id.password);

        // The reboot, MAC and firmware rows of the inflated layout are hidden in this dialog.
        root.findViewById(R.id.elan_reboot).setVisibility(View.GONE);
        root.findViewById(R.id.elan_reboot_title).setVisibility(View.GONE);
        root.findViewById(R.id.elan_mac_title).setVisibility(View.GONE);
        root.findViewById(R.id.elan_mac).setVisibility(View.GONE);
        root.findViewById(R.id.elan_fw_version_title).setVisibility(View.GONE);
        root.findViewById(R.id.elan_fw_version).setVisibility(View.GONE);

        // Save and the back box both use this fragment as listener, and onClick tells them apart
        // by view id.
        root.findViewById(R.id.save).setOnClickListener(this);
        setupBackButton(root, R.string.back);

        // Only on tablets is Application.setChildWidth applied to mainLayout.
        if (Application.isTablet())
        {
            Application.setChildWidth(root, R.id.mainLayout);
        }

        return root;
    }

    @Override
    public void P()
    {
        super.P();
        // Cancels a pending 30 s timeout so that it cannot stop the service or show a dialog after
        // this point.
        if (handler != null && timeoutRunnable != null) handler.removeCallbacks(timeoutRunnable);
        // Saves the ELAN as not visible again only if it was not visible before, which undoes
        // connectService's visible=true.
        if (!elanEnabled)
        {
            elan.visible = false;
            ElanDao.updateSelected(elan);
        }
    }

    @Override
    public void T()
    {
        super.T();
        // Safe to call even if Save was never pressed, because unregisterReceiver2 swallows the
        // exception thrown for an unregistered receiver.
        unregisterReceiver2();
    }

    @Override
    public void U()
    {
        super.U();
        // Each call to U sends a new login request and opens a new wait session.
        requestLogin();
    }

    @Override
    public Dialog n(Bundle savedInstanceState)
    {
        // The style follows whiteTheme, and a black window background is set only for the dark
        // theme.
        dialog = new Dialog(h(), whiteTheme ? R.style.WhiteDialogTheme : R.style.DialogTheme);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!whiteTheme) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // The fragment is its own dismiss listener, so onDismiss cancels the timeout and undoes
        // visibility.
        dialog.setOnDismissListener(this);
        return dialog;
    }

    /**
     * Sets the back label, picks the arrow icon by theme and sends clicks to the controlBoxLeft
     * case of onClick.
     */
    public final void setupBackButton(View root, int label)
    {
        TextView text = root.findViewById(R.id.controlBoxLeftText);
        text.setText(a(label));
        ImageView image = root.findViewById(R.id.controlBoxLeftImage);
        image.setImageResource(whiteTheme ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn);
        root.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    public void onClick(View view)
    {
        int res = view.getId();
        switch (res)
        {
            case R.id.controlBoxLeft:
                // Back closes the dialog and, for an ELAN that was not visible before, writes
                // visible=false back through ElanDao.
                ka().dismiss();
                if (!elanEnabled)
                {
                    elan.visible = false;
                    ElanDao.updateSelected(elan);
                }
                break;

            case R.id.save:
                // validateInput has already shown a toast on failure, so nothing else changes
                // here.
                if (!validateInput()) return;
                connectService();
                break;
        }
    }

    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if (handler != null && timeoutRunnable != null) handler.removeCallbacks(timeoutRunnable);
        if (!elanEnabled)
        {
            elan.visible = false;
            ElanDao.updateSelected(elan);
        }
    }

    public final void requestLogin()
    {
        // Shows a wait dialog before the request so the user sees progress while waiting for the
        // ELAN.
        SessionManager.INSTANCE.startSession(R.string.waitPls, n(), "waitDialog");
        String request = "http://" + elan.ip + ":" + elan.port + "/LogAuth.shtml";
        CloudRequestManager.INSTANCE.sendJsonRequest(0, null, request, new CloudNameListener(this),
                new CloudNameErrorListener(this), null);

    }

    /**
     * Checks run in order and stop at the first failure with one toast: for example, "abc" is not
     * empty but fails the e-mail pattern, so only wrongEmail shows and the password is not
     * checked.
     */
    public final boolean validateInput()
    {
        if (TextUtils.isEmpty(usernameField.getText()))
        {
            Toast.makeText(h(), a(R.string.fillName), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(usernameField.getText().toString()).matches())
        {
            Toast.makeText(h(), a(R.string.wrongEmail), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(passwordField.getText()))
        {
            Toast.makeText(h(), a(R.string.fillPass), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * If h() is null, only the toast runs: nothing is registered, saved or started.
     */
    public final void connectService()
    {
        if (h() == null) Toast.makeText(h(), R.string.unexpectedError, Toast.LENGTH_SHORT).show();
        else
        {
            // The receiver is registered before the service restarts, because a broadcast sent
            // before registration is not delivered to it.
            h().registerReceiver(receiver, new IntentFilter(h().getPackageName() + receiverAction));
            // visible=true is saved here; the exit paths reset it when elanEnabled is false.
            elan.visible = true;
            ElanDao.updateSelected(elan);
            // Stopping and then starting WebSocketService makes it start fresh.
            h().stopService(new Intent(h(), WebSocketService.class));
            h().startService(new Intent(h(), WebSocketService.class));
            SessionManager.INSTANCE.startSession(R.string.waitPls, n(), "waitDialog");
            // Uses a new Handler rather than the handler field, so the cleanup in P and onDismiss
            // cannot cancel this 5 s task.
            new Handler().postDelayed(new CloudConfigRunnable(this), 5000L);
        }

    }

    public void startConnectWait()
    {
        SessionManager.INSTANCE.startSession(R.string.waitPls, n(), "waitDialog");

        // Cleared before the timeout is armed, so a true value left over from an earlier attempt
        // cannot suppress this report.
        waiting = false;

        // Reports the ELAN as unreachable unless the wait ends within 30 s
        handler = new Handler();
        // Both fields are overwritten on each call, so cleanup can cancel only the most recent
        // timeout.
        timeoutRunnable = new ConnectTimeoutTask(this);
        handler.postDelayed(timeoutRunnable, 30000);
    }


    /**
     * Ignoring every exception lets T call this whether or not the receiver was registered.
     */
    public final void unregisterReceiver2()
    {
        try
        {
            h().unregisterReceiver(receiver);
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * ConfirmClickListener acts only when all is true, so the timeout path, which passes false,
     * leaves the fragment's dialog open.
     */
    public void showConfigureDialog(String msg, boolean all)
    {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(h(), R.style.MaterialDialog);
        dialog.b(a(R.string.configureCloud));
        dialog.a(msg);
        // The "Ok" label is paired with a ConfirmClickListener that carries the all flag.
        dialog.c("Ok", new ConfirmClickListener(this, all));
        dialog.a().show();
    }


    /**
     * These static accessors let the helper classes in this package read and write the fragment's
     * fields.
     */
    public static boolean isWaiting(AddElanFragment ft)
    {
        return ft.waiting;
    }

    /**
     * Returns the value it stored.
     */
    public static boolean setWaiting(AddElanFragment ft, boolean waiting)
    {
        ft.waiting = waiting;
        return waiting;
    }

    public static boolean isElanEnabled(AddElanFragment ft)
    {
        return ft.elanEnabled;
    }

    public static Device2 getElan(AddElanFragment ft)
    {
        return ft.elan;
    }

    public static Dialog getDialog(AddElanFragment ft)
    {
        return ft.dialog;
    }

    public static EditText getUsernameField(AddElanFragment ft)
    {
        return ft.usernameField;
    }

    public static TextInputEditText getPasswordField(AddElanFragment ft)
    {
        return ft.passwordField;
    }

    public static void unregisterReceiverOf(AddElanFragment ft)
    {
        ft.unregisterReceiver2();
    }

    /**
     * Returns the template with its placeholder tokens unchanged.
     */
    public static String getConnectParams() { return connectParams; }
}
