/*
 * Maps DeviceType ordinals to fixed case numbers 1 to 8 for eight of its constants.
 */
package app.scene.ui;

import app.device.Device.DeviceType;

// Ordinal lookup table for switching over DeviceType values.
public class TypeSwitchMap {
    /**
     * Sized to all DeviceType constants. Any constant not listed below keeps the default 0, so a
     * lookup by its ordinal yields 0.
     */
    public static final int[] $SwitchMap$app$device$types$DeviceType = new int[DeviceType.values().length];

    static {
        // Each entry sits in its own try, so a constant absent at run time, which throws
        // NoSuchFieldError, leaves only that slot at 0 while the other entries are still filled.
        try {
            $SwitchMap$app$device$types$DeviceType[DeviceType.rgb.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$device$types$DeviceType[DeviceType.white.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$device$types$DeviceType[DeviceType.heatCollArea.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$device$types$DeviceType[DeviceType.integer.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$device$types$DeviceType[DeviceType.safeon.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$device$types$DeviceType[DeviceType.shutters.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$device$types$DeviceType[DeviceType.gate.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$device$types$DeviceType[DeviceType.detector.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
