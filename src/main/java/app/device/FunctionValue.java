/*
 * Serializable pairing of a FunctionType with an integer level, whose string form is the type's
 * constant name.
 */
package app.device;

import java.io.Serializable;

public class FunctionValue implements Serializable {

    public enum FunctionType {
        unknown,
        invalid,
        red,
        green,
        blue,
        brightness,
        on,
        temperature,
        switchOnOff,
        rollUp,
        rollDown,
        whiteBalance,
        mainProgram,
        holiday,
        correction,
        mode,
        control,
        power,
        state,
        delayed_off,
        delayed_on,
        increase,
        decrease,
        temperatures,
        temperatureIN,
        temperatureOUT,
        temp_uid,
        ;
    }

    public FunctionType type;
    public int level;

    /**
     * Returns the constant name, e.g. "rollUp"; throws NullPointerException while type is unset.
     */
    @Override
    public String toString() {
        return type.name();
    }
}
