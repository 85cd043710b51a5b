/*
 * Handles the JSON reply to a Volley request for a new IR code. It records the code, builds the
 * device entry for one action key and mirrors that entry into the activity's saved state and
 * action info. It then redraws the keymap fragments and the activity's buttons. The listener keeps
 * no state of its own and mutates the array, objects and collections owned by the activity.
 */
package app.ui;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.activity.ActivityIRController;
import app.keymap.ClimatizationFragment;
import app.keymap.IrControllerFragment;
import app.keymap.SmartRemoteFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IrCodeResponseListener implements Response.Listener<JSONObject> {

    public final ActivityIRController m_Obj;
    public final JSONArray m_IRCodes;
    public final JSONObject m_Entry;
    public final JSONObject m_Devices;
    public final String m_Key;
    public final android.support.v4.app.FragmentManager m_Holder;

    public IrCodeResponseListener(ActivityIRController o, JSONArray irCodes, JSONObject entry, JSONObject devices, String key, android.support.v4.app.FragmentManager holder) {
        m_Obj = o;
        m_IRCodes = irCodes;
        m_Entry = entry;
        m_Devices = devices;
        m_Key = key;
        m_Holder = holder;
    }

    @Override
    public void onResponse(JSONObject response) {
        // A null reply only closes the progress dialog and leaves every collection unchanged.
        if (response == null) {
            ActivityIRController.getProgressDialog(m_Obj).dismiss();
            return;
        }

        try {
            // getInt throws if "ir code" is missing or not numeric, which skips the rest of this
            // block. The fragments are still redrawn and the dialog still closes.
            ActivityIRController.getSelectedIds(m_Obj).add(response.getInt("ir code"));
            m_IRCodes.put(response.get("ir code"));
            m_Entry.put("ir codes", m_IRCodes);
            // JSONObject.NULL keeps the "type" key present with a null value, whereas a plain Java
            // null would remove the key.
            m_Entry.put("type", JSONObject.NULL);
            m_Entry.put("ir LED", m_Obj.irLedValue);
            m_Devices.put(m_Key, m_Entry);
            m_Obj.savedState.put(m_Key, m_Entry);
            // The list is not checked for duplicates, so a repeated key is appended again.
            ActivityIRController.getActionNames(m_Obj).add(m_Key);

            // Copies the savedState entry into actionsInfo for every action name, replacing any
            // older value. A name missing from savedState throws and ends the loop.
            for (int i = 0; i < ActivityIRController.getActionNames(m_Obj).size(); i++) {
                if (m_Obj.actionsInfo.has(ActivityIRController.getActionNames(m_Obj).get(i))) {
                    m_Obj.actionsInfo.remove(ActivityIRController.getActionNames(m_Obj).get(i));
                    m_Obj.actionsInfo.put(ActivityIRController.getActionNames(m_Obj).get(i), m_Obj.savedState.get(ActivityIRController.getActionNames(m_Obj).get(i)));
                } else {
                    m_Obj.actionsInfo.put(ActivityIRController.getActionNames(m_Obj).get(i), m_Obj.savedState.get(ActivityIRController.getActionNames(m_Obj).get(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the three keymap fragment types are redrawn, each through its own method.
        if (m_Holder.c().size() > 0) {
            for (android.support.v4.app.Fragment fragment : m_Holder.c()) {
                if (fragment instanceof SmartRemoteFragment) {
                    ((SmartRemoteFragment) fragment).refreshButtons();
                }
                if (fragment instanceof IrControllerFragment) {
                    ((IrControllerFragment) fragment).updateButtons();
                }
                if (fragment instanceof ClimatizationFragment) {
                    ((ClimatizationFragment) fragment).setupButtons();
                }
            }
        }

        m_Obj.refreshButtons();
        // The dialog closes last, after all buttons reflect the new code.
        ActivityIRController.getProgressDialog(m_Obj).dismiss();
    }
}
