/*
 * Copies the state of a checkbox into the centralSource flag of the DeviceSelection that is stored
 * as the tag of the clicked view.
 */
package app.dialog;

import android.view.View;
import android.widget.CheckBox;

import cz.dratemex.ihcmarf.heating.ActivityCoolArea;

public class CoolAreaCheckListener implements View.OnClickListener {
    public final ActivityCoolArea.DeviceAdapter adapter;
    /**
     * This checkbox is read on every click. The clicked view must carry a DeviceSelection tag, or
     * the cast throws.
     */
    public final CheckBox box;

    public CoolAreaCheckListener(ActivityCoolArea.DeviceAdapter adapter, CheckBox box) {
        this.adapter = adapter;
        this.box = box;
    }

    @Override
    public void onClick(View v) {
        ((ActivityCoolArea.DeviceSelection) v.getTag()).centralSource = box.isChecked();
    }
}
