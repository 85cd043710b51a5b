/*
 * Handles one device's version reply on the app-update screen. It finds the first configured
 * firmware type with a "<type> version" key in the reply's info object, sets the device's
 * protocol, version and description from it, and saves the device. It then increments the pending
 * counter it shares with UpdateErrorListener and starts the latest-firmware download once that
 * counter equals the number of selected devices.
 */
package app.ui;

import android.util.Log;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.activity.ActivityAppUpdate;

import org.json.JSONException;
import org.json.JSONObject;

import app.database.ElanDao;
import app.device.Device2;
import app.util.AppConfig;

public class VersionResponseListener implements Response.Listener<JSONObject> {
    public final ActivityAppUpdate activity;
    public final Device2 info;

    public VersionResponseListener(ActivityAppUpdate activity, Device2 info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            JSONObject data = response.getJSONObject("info");
            for (String fwType : AppConfig.firmwareTypes) {
                if (data.has(fwType + " version")) {
                    // Only ELAN-IR maps to the ir protocol; any other matched type is recorded as
                    // rf. The break below stops at the first match in AppConfig order.
                    if (fwType.equals("ELAN-IR")) {
                        this.info.protocol = "ir";
                    } else {
                        this.info.protocol = "rf";
                    }
                    this.info.version = data.getString(fwType + " version");
                    // Example: on a non-cloud build, an rf device matching type T gets the
                    // description "T-BLACK", while an ir device or any cloud build gets plain "T".
                    this.info.description = fwType + ((AppConfig.cloudBuild || this.info.protocol.equals("ir")) ? "" : "-BLACK");
                    break;
                }
            }
            ElanDao.save(this.info);
            Log.e("checkIfShowUpdateDialog", this.info.label + " fw: " + this.info.version);
        } catch (JSONException e) {
        }
        // This runs even when parsing failed, because the JSONException is caught above, so a
        // malformed reply still counts toward the completion total. A reply with no matching key
        // saves the device with its fields unchanged.
        ActivityAppUpdate.incrementPendingCount(this.activity);
        if (ActivityAppUpdate.getPendingCount(this.activity) == ElanDao.getSelectedList(false).size()) {
            this.activity.downloadLatestFw();
        }
    }
}
