/*
 * Volley success callback that deletes the CloudAccountTable row whose username equals the held
 * record's title; the response body and the held fragment are not used.
 */
package app.cloud;

import com.android.volley.Response;

import app.database.CloudAccountTable;
import app.device.StoredRecord;

import org.json.JSONObject;

public class SaveSubuserListener implements Response.Listener<JSONObject> {
  public final AccountsFragment fragment;
  public final StoredRecord subuser;

  public SaveSubuserListener(AccountsFragment accountsFragment, StoredRecord storedRecord) {
    fragment = accountsFragment;
    subuser = storedRecord;
  }

  @Override
  public void onResponse(JSONObject json) {
    CloudAccountTable.deleteByUsername(subuser.title);
  }
}
