/*
 * Volley error listener that holds an AddElanFragment2 and does nothing when an error arrives.
 */
package app.elan.cloud;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class FirmwareErrorListener implements Response.ErrorListener{
    public final AddElanFragment2 target;
    public FirmwareErrorListener(AddElanFragment2 addElanFragment2) {
        this.target = addElanFragment2;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
