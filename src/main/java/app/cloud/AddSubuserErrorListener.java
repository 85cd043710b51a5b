/*
 * Volley error callback for the create-subuser request: it shows a short failure toast on the
 * application context and ignores both the error details and the fragment it holds.
 */
package app.cloud;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class AddSubuserErrorListener implements Response.ErrorListener {
  public final AddSubuserFragment fragment;

  public AddSubuserErrorListener(AddSubuserFragment addSubuserFragment) {
    fragment = addSubuserFragment;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    Toast.makeText(Application.getInstance(), R.string.subusers_failed_create, Toast.LENGTH_SHORT).show();
  }

}
