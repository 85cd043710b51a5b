/*
 * When the firmware update request fails, it reports the locally known firmware instead. For each
 * firmware type of the current build it keeps a FirmwareUpdate only if a local version exists.
 */
package app.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.util.AppConfig;

public final class UpdateErrorListener implements Response.ErrorListener {

    public final Context context;

    public UpdateErrorListener(Context context) {
        this.context = context;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        int target = AppConfig.cloudBuild ? AppConfig.primaryFirmwareTypes.length : AppConfig.secondaryFirmwareTypes.length;
        // Slots follow the type list's indexes and stay null where there is no local version: with
        // three types and only the second installed, the callback gets [null, fw, null]. Nothing
        // is reported when no callback is registered.
        FirmwareUpdate[] actual = new FirmwareUpdate[target];
        if (UpdateChecker.getCallback() != null) {
            String[] firmwareUrlList = AppConfig.cloudBuild ? AppConfig.primaryFirmwareTypes : AppConfig.secondaryFirmwareTypes;
            for (int i = 0; i < firmwareUrlList.length; i++) {
                String url = firmwareUrlList[i];
                FirmwareUpdate fw = new FirmwareUpdate(url);
                if (fw.getLocalVersion(context) != null) {
                    actual[i] = fw;
                }
            }
            UpdateChecker.getCallback().onUpdateResult(actual);
        }
    }
}
