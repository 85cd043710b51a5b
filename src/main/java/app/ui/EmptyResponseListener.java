/*
 * Volley response listener that ignores every response; the stored SyncTimeConfirmListener
 * reference is not read here.
 */
package app.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class EmptyResponseListener implements Response.Listener<JSONObject> {
    public final SyncTimeConfirmListener m_Obj;

    public EmptyResponseListener(SyncTimeConfirmListener m) {
        m_Obj = m;
    }

    @Override
    public void onResponse(JSONObject response) {

    }
}
