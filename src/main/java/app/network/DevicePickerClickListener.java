/*
 * On click, it lists the selected devices as "ip:port" strings in a StringPickerFragment and hands
 * the choice to a DevicePickListener. That listener reads this object's adapter and title back to
 * show the upload confirmation.
 */
package app.network;

import android.view.View;

import app.callback.ActionHandler;
import app.database.ElanDao;
import app.device.Device2;
import app.picker.StringPickerFragment;

import java.util.List;

public class DevicePickerClickListener implements View.OnClickListener {
    public final ItemListAdapter.UploadListAdapter callback;
    public final String pickerTitle;

    public DevicePickerClickListener(ItemListAdapter.UploadListAdapter callback, String pickerTitle) {
        this.callback = callback;
        this.pickerTitle = pickerTitle;
    }

    @Override
    public void onClick(View v) {
        //show the choice
        List<Device2> ips = ElanDao.getSelectedList(false);
        // There is one entry per device, in the list's order; an empty list gives an empty picker.
        String[] array = new String[ips.size()];
        for (int i = 0; i < ips.size(); i++) {
            array[i] = ips.get(i).ip + ":" + ips.get(i).port;
        }
        StringPickerFragment fragment = StringPickerFragment.newInstance(array, ActionHandler.ActionKey.elanList);
        fragment.setCallback(new DevicePickListener(this));

        fragment.show(callback.uploadDialog.t(), "picker");
    }
}
