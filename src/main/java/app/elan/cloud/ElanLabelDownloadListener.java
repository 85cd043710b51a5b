/*
 * Handles the ELAN label reply for AddElanFragment2: a non-empty label is stored on the fragment,
 * then requestInfo continues the flow. A JSON error shows a not-reachable toast and returns
 * without requesting info.
 */
package app.elan.cloud;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ElanLabelDownloadListener
    implements Response.Listener<JSONObject> {
    public final AddElanFragment2 owner;

    public ElanLabelDownloadListener(AddElanFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            Log.d("downloadElanLabel", response.toString());
            if (!TextUtils.isEmpty(response.getString("ELAN label"))) {
                try {
                    // Re-reads the label's characters as ISO-8859-1 bytes and decodes them as
                    // UTF-8, turning UTF-8 bytes that were read as Latin-1 characters back into
                    // the intended text, e.g. the pair "Ã©" becomes "é".
                    AddElanFragment2.setElanLabel(owner, new String(response.getString("ELAN label").getBytes("ISO-8859-1"), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    AddElanFragment2.setElanLabel(owner, response.getString("ELAN label"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(Application.getInstance(), R.string.elan_not_reacheable, Toast.LENGTH_SHORT).show();
            return;
        }

        AddElanFragment2.requestInfo(owner);
    }
}
