/*
 * ItemCallback that reacts to device events for an AddElanFragment2: a selection shows a
 * cloudLoginBadCredentials toast, a change copies the item's rawState onto the fragment's device
 * and requests its label, and a refresh requests the info again.
 */
package app.elan.cloud;

import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.callback.ItemCallback;
import app.device.Device2;

public class ElanSearchCallback implements ItemCallback {
    public final AddElanFragment2 target;

    public ElanSearchCallback(AddElanFragment2 addElanFragment2) {
        this.target = addElanFragment2;
    }

    @Override
    public void onItemSelected(Device2 item) {

        Toast.makeText(Application.getInstance(), R.string.cloudLoginBadCredentials,
                Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onItemChanged(Device2 item) {
        AddElanFragment2.getDevice(target).rawState = item.rawState;
        AddElanFragment2.requestLabel(target);
    }

    @Override
    public void onRefresh() {
        AddElanFragment2.requestInfo(target);
    }
}
