/*
 * Toggles a device's selection when its row is tapped. The Device2 visible flag, the row checkbox
 * and the stored selection are changed together, the last through ElanDao.updateSelected.
 */
package app.cloud;

import android.view.View;

import app.device.Device2;
import app.database.ElanDao;

public class ElanClickListener implements View.OnClickListener {

    public final ElanFragment.ElanAdapter adapter;
    public final ElanFragment.ElanViewHolder holder;
    public final Device2 elan;

    public ElanClickListener(ElanFragment.ElanAdapter elanAdapter, ElanFragment.ElanViewHolder holder, Device2 elan) {
        this.adapter = elanAdapter;
        this.holder = holder;
        this.elan = elan;
    }

    @Override
    public void onClick(View v) {
        if (holder.checkBox.isChecked()) {
            // Unchecking is refused unless getCloudSelected returns more than one entry, so with
            // one entry a tap on a checked row changes nothing.
            if (ElanDao.getCloudSelected().size() > 1) {
                elan.visible = false;
                holder.checkBox.setChecked(false);
                ElanDao.updateSelected(elan);
            }
        } else {
            elan.visible = true;
            holder.checkBox.setChecked(true);
            ElanDao.updateSelected(elan);
        }
    }
}
