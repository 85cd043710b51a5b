/*
 * Toggles the cloud-features check box on the settings screen. It subscribes or unsubscribes cloud
 * information, flips the box and stores the inverse of the box's new state under the
 * don't-use-cloud preference key. While the cloud is connected, a checked box cannot be unchecked.
 */
package app.ui;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Toast;

import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;
import cz.dratemex.ihcmarf.common.Application;

public class CloudToggleListener implements View.OnClickListener {
    public final ActivityOthersSettings m_Obj;
    public final CheckedTextView m_CheckBox;

    public CloudToggleListener(ActivityOthersSettings o, CheckedTextView checkBox) {
        m_Obj = o;
        m_CheckBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        // When CLOUD_CONNECTED is true and the box is checked, the click only shows a toast and
        // returns, leaving subscription, box and preference untouched.
        if (Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED"))
            if (m_CheckBox.isChecked()) {
                Toast.makeText(Application.getInstance(), R.string.cant_disable_cloud_feature, Toast
                        .LENGTH_SHORT).show();
                return;
            }

        // The subscription change is decided from the state before the flip: a checked box means
        // cloud is on, so this click turns it off.
        if (m_CheckBox.isChecked()) {
            Application.unsubscribeCloudInformation();
        } else {
            Application.subscribeCloudInformation();
        }
        m_CheckBox.setChecked(!m_CheckBox.isChecked());
        // The stored value is the opposite of the box, e.g. a box now checked writes false for the
        // don't-use key.
        Preferences.INSTANCE.writeBoolean(m_Obj.getString(R.string.dontUseCloudFeatures),
                !m_CheckBox.isChecked());
    }
}
