/*
 * Volley success callback for a subuser enable or disable request. Once the server responds, it
 * copies the requested state into the local record, saves it through CloudAccountTable and
 * confirms with a toast.
 */
package app.cloud;

import android.widget.Toast;

import com.android.volley.Response;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.database.CloudAccountTable;
import app.device.StoredRecord;

import org.json.JSONObject;

public class ToggleSubuserSuccessListener implements Response.Listener<JSONObject> {
  public final AccountsFragment fragment;
  public final StoredRecord subuser;
  /**
   * Target state carried by the request: true means disable, false means enable.
   */
  public final boolean disable;

  public ToggleSubuserSuccessListener(AccountsFragment accountsFragment, StoredRecord storedRecord, boolean isDisabled) {
    fragment = accountsFragment;
    subuser = storedRecord;
    disable = isDisabled;
  }

  @Override
  public void onResponse(JSONObject json) {
    // The local flag changes only here, after success, so it follows the server's answer; the
    // response body is ignored.
    subuser.disabled = disable;
    CloudAccountTable.save(subuser);
    // The toast follows the requested state rather than the response.
    Toast.makeText(Application.getInstance(), disable ? R.string.subusers_success_disable : R.string.subusers_success_enable, Toast.LENGTH_SHORT).show();
  }
}
