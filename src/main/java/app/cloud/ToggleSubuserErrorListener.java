/*
 * Volley error callback for enabling or disabling a subuser. It passes the error to ErrorParser
 * with no response object, then shows either an admin-privileges toast or a failure toast that
 * matches the attempted action.
 */
package app.cloud;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class ToggleSubuserErrorListener implements Response.ErrorListener {
  public final AccountsFragment fragment;
  public final boolean disable;

  public ToggleSubuserErrorListener(AccountsFragment accountsFragment, boolean isDisabled) {
    fragment = accountsFragment;
    // Chooses the failure text: true selects subusers_failed_disable, false selects
    // subusers_failed_enable.
    disable = isDisabled;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    // 11: subuser lacks the privilege for this resource
    int errorCode = ErrorParser.INSTANCE.parseErrorCode(error, null);
    if (errorCode == 11) {
      Toast.makeText(Application.getInstance(), R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(Application.getInstance(), disable ? R.string.subusers_failed_disable : R.string.subusers_failed_enable, Toast.LENGTH_SHORT).show();
    }

  }
}
