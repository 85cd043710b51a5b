/*
 * Click handler that opens a device dialog for one device of the scene being edited and shows it
 * under the tag "dialogScene". It installs a SceneUpdateListener that copies the dialog's result
 * back into the fragment's device list.
 */
package app.scene.ui;

import android.view.View;

import app.device.Device;

public class SceneDialogClickListener implements View.OnClickListener {

    public final SceneSettingsFragment.SceneDevicesAdapter holder;
    public final Device scene;

    public SceneDialogClickListener(SceneSettingsFragment.SceneDevicesAdapter viewholder, Device device) {
        holder = viewholder;
        scene = device;
    }

    @Override
    public void onClick(View view) {
        DeviceDialog dialog = DeviceDialog.newInstance(scene, SceneSettingsFragment.getScene(holder.fragment));
        dialog.show(holder.fragment.t(), "dialogScene");
        dialog.setActionListener(new SceneUpdateListener(this));
    }

}
