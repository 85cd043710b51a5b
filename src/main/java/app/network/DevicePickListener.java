/*
 * Handles the picker's choice of an "ip:port" entry. It strips the port, finds the stored device
 * with that IP and asks the upload list adapter to show its upload confirmation under the picker's
 * title. A null choice or an unknown IP does nothing.
 */
package app.network;

import app.callback.ActionHandler;
import app.database.ElanDao;
import app.device.Device2;

public class DevicePickListener implements ActionHandler {
    public final DevicePickerClickListener clickListener;

    public DevicePickListener(DevicePickerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void handleAction(ActionKey key, Object value) {
        if(value != null) {
            // drop the port from the picked "ip:port" entry
            String ip = (String) value;
            if(ip.contains(":")) ip = ip.substring(0, ip.lastIndexOf(":"));
            Device2 temp = ElanDao.getByIp(ip);
            if (temp != null) {
                clickListener.callback.showUploadConfirm(clickListener.pickerTitle, temp);
            }
        }
    }

    @Override
    public void handleActions(ActionKey key, Object... values) {

    }
}
