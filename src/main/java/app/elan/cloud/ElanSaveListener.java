/*
 * Save button handler for an eLan dialog: it checks that three text fields are filled, copies
 * their text onto a Device2 and starts a cloud login for that device. Fields are checked in order
 * and only the first empty one gets a toast, so nothing is written to the device until all three
 * have text. The login result goes to a LoginCallback built around this listener, which gives it
 * access to the fragment, fields, dialog and device kept here.
 */
package app.elan.cloud;

import android.app.Dialog;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.device.Device2;
import app.network.CloudRequestManager;

public class ElanSaveListener implements View.OnClickListener{
    public final ElanSearchFragment fragment;
    public final EditText ipField;
    public final EditText usernameField;
    public final TextInputEditText passwordField;
    public final Dialog dialog;
    public final Device2 elan;

    public ElanSaveListener(ElanSearchFragment fragment, EditText ipField, EditText usernameField, TextInputEditText passwordField, Device2 elan, Dialog dialog){
        this.fragment = fragment;
        this.ipField = ipField;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.elan = elan;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // An empty IP field gives the nameError toast, an empty username gives fillName and an
        // empty password gives fillPass.
        if (TextUtils.isEmpty(ipField.getText())) {
            Toast.makeText(Application.getInstance(), R.string.nameError, Toast.LENGTH_SHORT)
                    .show();
        }else if(TextUtils.isEmpty(usernameField.getText())){
            Toast.makeText(Application.getInstance(), R.string.fillName, Toast.LENGTH_SHORT)
                    .show();
        }else if(TextUtils.isEmpty(passwordField.getText())){
            Toast.makeText(Application.getInstance(), R.string.fillPass, Toast.LENGTH_SHORT)
                    .show();
        }else {
            // The IP field text goes into label, the username into hardwareVersion and the
            // password into firmwareVersion, overwriting what the device held; encrypted is then
            // set to true before the login starts.
            elan.label = ipField.getText().toString();
            elan.hardwareVersion = usernameField.getText().toString();
            elan.firmwareVersion = passwordField.getText().toString();
            elan.encrypted = true;

            CloudRequestManager.INSTANCE.eLanLogin(elan, new LoginCallback(this));
        }
    }
}
