/*
 * Opens a delete confirmation for one device on a long press. The message is filled from the
 * device's label and MAC, and a new DeleteElanTask reads the MAC through this listener's elan
 * field.
 */
package app.cloud;

import android.view.View;

import app.device.Device2;
import app.picker.DialogUtils;

import cz.dratemex.ihc_mairf_cloud.R;

public class ElanLongClickListener implements View.OnLongClickListener {

    public final Device2 elan;
    public final ElanFragment.ElanAdapter adapter;

    public ElanLongClickListener(ElanFragment.ElanAdapter accountAdapter, Device2 elan) {
        this.adapter = accountAdapter;
        this.elan = elan;
    }

    @Override
    public boolean onLongClick(View v) {
        DialogUtils.showConfirmDialog(adapter.fragment.h(), adapter.fragment.a(R.string.confirm_delete_cloud_elan, elan.label, elan.mac), null, new DeleteElanTask(ElanLongClickListener.this));
        // Returning true marks the long press as handled.
        return true;
    }
}
