/*
 * Handles a successful /api info response. It fills the device's protocol, description, version,
 * label, MAC and alias from the "info" object, then saves the device through ElanDao unless
 * another row already matches, and finally posts the label with sendLabelUpdate. The wait dialog
 * is closed first, so it is also closed when parsing fails.
 */
package app.elan.cloud;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.database.ElanDao;
import app.util.AppConfig;
import app.util.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ElanInfoListener
    implements Response.Listener<JSONObject> {
    public final AddElanFragment2 owner;
    public ElanInfoListener(AddElanFragment2 owner) {
        this.owner = owner;
    }
    @Override
    public void onResponse(JSONObject response) {
        SessionManager.INSTANCE.stopSession();
        try {
            JSONObject info = response.getJSONObject("info");
            // The first firmware type whose "<type> version" key exists is used. ELAN-IR gives
            // protocol "ir" and every other type gives "rf"; outside cloud builds an rf
            // description gets a suffix, so type X becomes "X-BLACK".
            for (String s : AppConfig.firmwareTypes) {
                if (info.has(s + " version")) {
                    if (s.equals("ELAN-IR")) {
                        AddElanFragment2.getDevice(this.owner).protocol = "ir";
                    } else {
                        AddElanFragment2.getDevice(this.owner).protocol = "rf";
                    }
                    AddElanFragment2.getDevice(this.owner).description = s + ((AppConfig.cloudBuild || AddElanFragment2.getDevice(this.owner).protocol.equals("ir")) ? "" : "-BLACK");
                    AddElanFragment2.getDevice(this.owner).version = info.getString(s + " version");
                    if (TextUtils.isEmpty(AddElanFragment2.getElanLabel(this.owner))) AddElanFragment2.setElanLabel(this.owner, s);
                    break;
                } 
            }
            if (TextUtils.isEmpty(AddElanFragment2.getDevice(this.owner).label)) {
                AddElanFragment2.getDevice(this.owner).label = AddElanFragment2.getElanLabel(this.owner);
            }
            AddElanFragment2.getDevice(this.owner).mac = info.getString("MAC address").toUpperCase();
            AddElanFragment2.getDevice(this.owner).alias = info.getString("API version");

            // Saves when the lookup equals the device's own rowId, or when the device has a
            // positive rowId and the lookup is negative (own 5, lookup -1). Any other mismatch
            // (own 5, lookup 7) is reported as an existing device, and the label update is
            // skipped.
            long timestamp = ElanDao.getRowId(AddElanFragment2.getDevice(this.owner));
            if (AddElanFragment2.getDevice(this.owner).rowId != timestamp) {
                if (AddElanFragment2.getDevice(this.owner).rowId > 0 && timestamp < 0) {
                    ElanDao.save(AddElanFragment2.getDevice(this.owner));
                } else {
                    Toast.makeText(Application.getInstance(), R.string.elan_exists_error, Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                ElanDao.save(AddElanFragment2.getDevice(this.owner));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(Application.getInstance(), R.string.elan_not_reacheable, Toast.LENGTH_SHORT).show();
            return;
        }
        AddElanFragment2.sendLabelUpdate(AddElanFragment2.getDevice(this.owner), new ReturnToScreenListener(this), new ReturnToScreenErrorListener(this));
    }
}
