/*
 * Supplies a two-page pager for one device, building a SmartRemoteFragment at position 0 and an
 * IrControllerFragment at position 1, both from the stored device and fullMode flag.
 */
package app.picker;

import app.device.Device;
import app.keymap.IrControllerFragment;
import app.keymap.SmartRemoteFragment;

public class DevicePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    public Device device;
    public boolean fullMode;

    public DevicePagerAdapter(android.support.v4.app.FragmentManager manager, Device device, boolean fullMode){
        super(manager);

        this.device = device;
        this.fullMode = fullMode;
    }

    @Override
    public android.support.v4.app.Fragment b(int position) {

        switch (position){
            case 0:
                return new SmartRemoteFragment().newInstance(device, fullMode);

            case 1:
                return new IrControllerFragment().newInstance(device, fullMode);
        }

        // Any position other than 0 or 1 yields null; a() reports 2 pages.
        return null;
    }

    @Override
    public int a() {
        return 2;
    }
}
