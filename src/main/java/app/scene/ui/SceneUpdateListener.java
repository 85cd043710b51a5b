/*
 * Action handler that receives an updated device from the device dialog. It copies that device's
 * groupList onto every device in the fragment's list whose deviceNumber matches, ignoring case.
 * The batch variant handleActions does nothing.
 */
package app.scene.ui;

import java.util.List;

import app.callback.ActionHandler;
import app.device.Device;

public class SceneUpdateListener implements ActionHandler {

    public final SceneDialogClickListener holder;

    public SceneUpdateListener(SceneDialogClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void handleAction(ActionHandler.ActionKey actionkey, Object obj) {
        // obj must be a Device, or this cast throws ClassCastException.
        Device updated = (Device) obj;
        for (Device device : (List<Device>) SceneSettingsFragment.getDevices(holder.holder.fragment)) {
            if (device.deviceNumber.equalsIgnoreCase(updated.deviceNumber)) {
                // The entry is fetched again through indexOf, which returns the first element
                // equal to the loop's device.
                Device device1 = (Device) SceneSettingsFragment.getDevices(holder.holder.fragment).get(SceneSettingsFragment.getDevices(holder.holder.fragment).indexOf(device));
                device1.groupList = updated.groupList;
            }
        }
    }

    @Override
    public void handleActions(ActionHandler.ActionKey actionkey, Object... aobj) {

    }
}
