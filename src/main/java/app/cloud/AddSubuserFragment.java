/*
 * Form for creating or editing a cloud subuser. c uses the isNew flag from m() to choose between a
 * new empty StoredRecord and a record loaded by id, and the view fills the username and password
 * fields from that record. Save copies the fields back into the record, validates them and POSTs
 * them to /v1/subusers. The record is written to CloudAccountTable only later, by
 * AddSubuserSuccessListener, after the server answers successfully.
 */
package app.cloud;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;

import app.device.StoredRecord;
import app.database.CloudAccountTable;
import app.network.CloudRpcClient;
import app.util.Preferences;

import cz.dratemex.ihc_mairf_cloud.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSubuserFragment extends android.support.v4.app.Fragment implements View.OnClickListener {
  public EditText usernameInput;
  public TextInputEditText passwordInput;
  /**
   * True only when m() carried isNew=true, in which case no id is read.
   */
  public boolean isNew = false;
  /** Local StoredRecord instance that represents either an existing or a new subuser account */
  public StoredRecord subuser;
  public boolean whiteTheme = false;

  @Override
  public void c(Bundle savedInstanceState) {
    super.c(savedInstanceState);
    // Bundle.getBoolean returns false for an absent key, so a missing flag means edit mode and a
    // lookup by id.
    isNew = m().getBoolean("isNew");
    if (isNew == true) {
      subuser = new StoredRecord();
    } else {
      // Bundle.getLong yields 0 when no id was supplied.
      subuser = CloudAccountTable.findById(m().getLong("id"));
    }
  }

  /**
   * The fields are copied into subuser before each check, so a failed check still leaves the typed
   * text in the record. Checking stops at the first empty field: with both fields empty, only the
   * email toast is shown.
   */
  public final boolean validateInput() {
    subuser.title = usernameInput.getText().toString();
    if (TextUtils.isEmpty(subuser.title)) {
      Toast.makeText(h(), R.string.fillEmail, Toast.LENGTH_SHORT).show();
      return false;
    }
    subuser.value = passwordInput.getText().toString();
    if (TextUtils.isEmpty(subuser.value)) {
      Toast.makeText(h(), R.string.fillPass, Toast.LENGTH_SHORT).show();
      return false;
    }
    return true;
  }

  /** Prepare and issue a POST /v1/subusers request */
  public final void sendCreateRequest() {
    // The stored JWT goes into the query string, not the JSON body.
    String authKey = Preferences.INSTANCE.readString("CLOUD_AUTHKEY");
    JSONObject requestObj = new JSONObject();
    try {
      requestObj.put("username", subuser.title);
      requestObj.put("password", subuser.value);
      // The base address comes from the cloud_ip_port string resource.
      String url = a(R.string.cloud_ip_port) + "/v1/subusers?jwt=" + authKey;
      // Both listeners hold this fragment; the success listener reads subuser only when the
      // response arrives.
      CloudRpcClient.INSTANCE.sendRequest(Request.Method.POST, url, requestObj, new AddSubuserSuccessListener(this), new AddSubuserErrorListener(this));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.save) { // Triggered by user pressing the "Save" button
      // A request goes out only when both fields are non-empty.
      if (validateInput()) {
        sendCreateRequest();
      }
    }
  }

  @Override
  public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The theme is re-read on each view creation and picks between the white and the normal form
    // layout.
    whiteTheme = Preferences.INSTANCE.readBoolean(a(R.string.enableWhite));
    View rootView = inflater.inflate(whiteTheme ? R.layout.white_frag_cloud_add_acc : R.layout.frag_cloud_add_acc, container, false);
    usernameInput = (EditText) rootView.findViewById(R.id.username);
    passwordInput = (TextInputEditText) rootView.findViewById(R.id.password);
    // Populate form fields with existing values (blank if starting the "add subuser" process)
    usernameInput.setText(subuser.title);
    passwordInput.setText(subuser.value);
    rootView.findViewById(R.id.save).setOnClickListener(this);
    return rootView;
  }
}
