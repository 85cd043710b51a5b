/*
 * Volley error listener that ignores every failure; the stored SyncTimeConfirmListener reference
 * is not read here.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class EmptyErrorListener implements Response.ErrorListener {

    public final SyncTimeConfirmListener m_Obj;

    public EmptyErrorListener(SyncTimeConfirmListener m) {
        m_Obj = m;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
