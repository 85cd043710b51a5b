/*
 * Volley success callback for subuser creation: it saves the fragment's subuser record into
 * CloudAccountTable, ignoring the response body, then asks the host activity to show the account
 * list.
 */
package app.cloud;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.cloud.ActivityCloudAccountsSettings;

import app.database.CloudAccountTable;

import org.json.JSONObject;

public class AddSubuserSuccessListener implements Response.Listener<JSONObject> {
  public final AddSubuserFragment fragment;

  public AddSubuserSuccessListener(AddSubuserFragment addSubuserFragment) {
    fragment = addSubuserFragment;
  }

  @Override
  public void onResponse(JSONObject response) {
    CloudAccountTable.save(fragment.subuser);
    // When h() is null the record is still saved but no list is shown; a non-null result is cast
    // to ActivityCloudAccountsSettings.
    if (fragment.h() != null) {
      ((ActivityCloudAccountsSettings) fragment.h()).showAccountList();
    }
  }
}
