package app.picker;

import app.device.Device;
import app.keymap.IrControllerFragment;
import app.keymap.SmartRemoteFragment;

public class DevicePagerAdapter extends a.b.f.a.C {
    public Device device;
    public boolean fullMode;

    public DevicePagerAdapter(a.b.f.a.r manager, Device device, boolean fullMode){
        super(manager);

        this.device = device;
        this.fullMode = fullMode;
    }

    @Override
    public a.b.f.a.l b(int position) {

        switch (position){
            case 0:
                return new SmartRemoteFragment().newInstance(device, fullMode);

            case 1:
                return new IrControllerFragment().newInstance(device, fullMode);
        }

        return null;
    }

    @Override
    public int a() {
        return 2;
    }
}
