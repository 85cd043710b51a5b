/*
 * Parses a firmware info response into the device held by an AddElanFragment2, saves it through
 * ElanDao and shows the version on screen. The first entry of AppConfig.firmwareTypes whose
 * "<family> version" key appears under "info" sets protocol, version and description. The device
 * is saved whether or not any family matched.
 */
package app.elan.cloud;

import android.widget.TextView;

import com.android.volley.Response;

import cz.dratemex.ihc_mairf_cloud.R;

import app.database.ElanDao;
import app.util.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareInfoListener implements Response.Listener<JSONObject>{
    public final AddElanFragment2 target;
    public FirmwareInfoListener(AddElanFragment2 addElanFragment2) {
        target = addElanFragment2;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            JSONObject jobOb = response.getJSONObject("info");
            // For example, an info object {"ELAN-IR version":"1.2"} gives protocol "ir", version
            // "1.2" and description "ELAN-IR"; the break stops at the first match.
            for(String family: AppConfig.firmwareTypes) {
                if (jobOb.has(family + " version")) {
                    if(family.equals("ELAN-IR")) {
                        AddElanFragment2.getDevice(target).protocol = "ir";
                    } else {
                        AddElanFragment2.getDevice(target).protocol = "rf";
                    }
                    AddElanFragment2.getDevice(target).version = jobOb.getString(family+" version");
                    // Protocol must be set before this line because the suffix depends on it;
                    // "-BLACK" is appended only for non-ir devices when cloudBuild is false.
                    AddElanFragment2.getDevice(target).description= family+(AppConfig.cloudBuild || AddElanFragment2.getDevice(target).protocol.equals("ir")  ? "" : "-BLACK");
                    break;
                }
            }

            ElanDao.save(AddElanFragment2.getDevice(target));

            // The version text view is updated only when target.E() returns non-null.
            if(target.E() != null){
                ((TextView) target.E().findViewById(R.id.elan_fw_version)).setText(AddElanFragment2.getDevice(target).version);
            }
        } catch (JSONException e) {
            // A missing "info" object ends here, before the save and the view update, so the
            // device is neither changed nor stored.
            e.printStackTrace();
        }
    }
}
