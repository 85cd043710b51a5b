/*
 * Holds one decoded device frame together with the attribute it was read as, its receive time and
 * an enabled flag, and translates between that frame and plain integers. The read methods pick
 * bits or bytes out of `frame`, choosing the position by the stored `type` or by the attribute
 * passed in, and cast the result to int. The build methods work the other way: each makes a fresh
 * BitWord, writes a value and sets marker bits in byte3 slots 6 and 7 according to `type` and the
 * caller's flags. `type` and `frame` must both be set before any read or build, because switching
 * on a null enum throws NullPointerException.
 */
package app.device;

import app.util.CommonUtils;
import java.io.Serializable;

public class DeviceState implements Serializable {

    public long timestamp;
    /**
     * Chooses the branch taken by isActive, the build methods, readStatus, readPosition, readLevel
     * and, for some types, readSetting and readState.
     */
    public DeviceAttribute type;
    /**
     * Last received word; every read method decodes from it, while the build methods never touch
     * it and return new words instead.
     */
    public BitWord frame;
    public boolean enabled = true;

    /**
     * Only on, rollDown and brightness can report active, and only when byte1 slot 7 equals 1;
     * every other type falls through the switch to false.
     */
    public boolean isActive() {
        switch (type) {
            case on:
            case rollDown:
            case brightness:
                if (frame.byte1[7] == 1) {
                    return true;
                }
        }
        return false;
    }


    /**
     * Delayed types either carry the value through setBytes with marker byte3[6], or send marker
     * byte3[7] alone and ignore the value. For other types, with value 1 and timeBased false, the
     * result has byte3[7] = 1 and byte0[7] = 1; with timeBased true it has byte3[6] = 1 and
     * byte1[7] = 1.
     */
    public BitWord buildCommand(long value, boolean updateColor, boolean timeBased) {
        BitWord b = new BitWord();
        switch (type) {
            case delayed_on:
            case delayed_off:
                if (updateColor) {
                    b.setBytes(value);
                    b.byte3[6] = 1;
                } else {
                    b.byte3[7] = 1;
                }
                break;
            default:
                if (timeBased) {
                    b.byte3[6] = 1;
                    b.byte1[7] = value;
                } else {
                    b.byte3[7] = 1;
                    b.byte0[7] = value;
                }
        }
        return b;
    }

    public int readValue(DeviceAttribute dat) {
        // Starting at 1 means a battery request whose byte3[0] is not 1 returns 1 rather than the
        // stored bit.
        long v = 1;
        switch (dat) {
            case battery:
                if (frame.byte3[0] == 1)
                    v = frame.byte3[7];
                break;
            case on:
                // Reports byte3[7] only while byte3[0] is 0; when byte3[0] is set the result is
                // forced to 0.
                v = frame.byte3[0] == 0 ? frame.byte3[7] : 0;
                break;
            default:
                v = CommonUtils.twosComplementValue(BitWord.toLong(frame), false);
        }
        return (int) v;
    }

    /**
     * Switches on the stored type first and only then on the requested attribute, unlike
     * readValue, which ignores the type.
     */
    public int readSetting(DeviceAttribute dat) {
        long v = 1;
        switch (type) {
            case temperatures:
                // For a temperatures frame, temperatureSet decodes the whole word with flag true
                // and temperatureAct decodes it with flag false; any other attribute gives 0.
                v = dat == DeviceAttribute.temperatureSet ? CommonUtils.twosComplementValue(BitWord.toLong(frame), true) : 0;
                if (dat == DeviceAttribute.temperatureAct)
                    v = CommonUtils.twosComplementValue(BitWord.toLong(frame), false);
                break;
            default:
                switch (dat) {
                    case battery:
                        if (frame.byte3[0] == 1)
                            v = frame.byte1[7];
                        break;
                    case error:
                        v = frame.byte1[5];
                        break;
                    case openWindow:
                        v = frame.byte1[6];
                        break;
                    case openWindowSensitivity:
                        // Sensitivity and off-time both come from byte2 but use opposite rotate
                        // directions, with counts 6 and 2.
                        v = BitWord.rotateBits(frame.byte2, false, 6);
                        break;
                    case openWindowOffTime:
                        v = BitWord.rotateBits(frame.byte2, true, 2);
                        break;
                    default:
                        v = BitWord.getByte(frame, 4);
                }
        }
        return (int) v;
    }

    /**
     * An on or temperatureIN type fixes the decoding whatever attribute is asked for; only the
     * remaining types look at `dat`.
     */
    public int readState(DeviceAttribute dat) {
        long v = 1;
        switch (type) {
            case on:
                v = frame.byte3[0] == 0 ? frame.byte3[7] : 0;
                break;
            case temperatureIN:
                v = CommonUtils.twosComplementValue(BitWord.toLong(frame), false);
                break;
            default:
                if (dat == DeviceAttribute.battery) {
                    if (frame.byte3[0] == 1)
                        v = frame.byte3[7];
                } else if (dat == DeviceAttribute.on)
                    v = frame.byte3[0] == 0 ? frame.byte3[7] : 0;
                else
                    v = CommonUtils.twosComplementValue(BitWord.toLong(frame), false);
        }
        return (int) v;
    }

    @Override
    public String toString() {
        return type.name();
    }

    /**
     * Delayed types return the full word as a long narrowed to int; others read byte1[7] when
     * reverse_up is true, otherwise byte0[7].
     */
    public int readStatus(boolean reverse_up) {
        long v = 0;
        switch (type) {
            case delayed_on:
            case delayed_off:
                v = BitWord.toLong(frame);
                break;
            default:
                v = reverse_up ? frame.byte1[7] : frame.byte0[7];
        }
        return (int) v;
    }

    /**
     * timeBased wins over updateColor when both are true. A rollUp type gets only the value in
     * byte0[7], with no marker bits set.
     */
    public BitWord buildAlternate(long value, boolean updateColor, boolean timeBased) {
        BitWord b = new BitWord();
        switch (type) {
            case rollUp:
                b.byte0[7] = value;
                break;
            default:
                if (timeBased) {
                    b.byte3[6] = 1;
                    b.byte1[7] = value;
                } else if (updateColor) {
                    b.byte3[6] = 1;
                    b.byte3[7] = 1;
                    b.setByte(value, 2);
                } else {
                    b.byte3[7] = 1;
                    b.byte0[7] = value;
                }
        }
        return b;
    }

    /**
     * Reads the positions written by buildAlternate: toggle reads byte1[7] (the timeBased slot),
     * alternatePos reads byte 2 (the updateColor slot), otherwise byte0[7].
     */
    public int readPosition(boolean toggle, boolean alternatePos) {
        long v = 0;
        switch (type) {
            case rollUp:
                v = frame.byte0[7];
                break;
            default:
                if (toggle) {
                    v = frame.byte1[7];
                } else if (alternatePos) {
                    v = BitWord.getByte(frame, 2);
                } else {
                    v = frame.byte0[7];
                }
        }
        return (int) v;
    }

    /**
     * Each sensor attribute maps to one bit slot. Battery again needs byte3[0] == 1, and an
     * unlisted attribute reads byte 4 through getByte.
     */
    public int readField(DeviceAttribute dat) {
        long v = 1;
        switch (dat) {
            case battery:
                if (frame.byte3[0] == 1)
                    v = frame.byte3[7];
                break;
            case tamper:
                v = frame.byte2[6];
                break;
            case tamperOpenClose:
                v = frame.byte2[7];
                break;
            case validitySensor:
                v = frame.byte1[5];
                break;
            case sensor:
                v = frame.byte1[6];
                break;
            case sensorOpenClose:
                v = frame.byte1[7];
                break;
            case motor:
                v = frame.byte3[5];
                break;
            case direction:
                v = frame.byte3[6];
                break;
            default:
                v = BitWord.getByte(frame, 4);
        }
        return (int) v;
    }

    /**
     * For default types the flags are tested in the order timeBased, then updateBrightness, then
     * plain. With value 5 and only updateBrightness true, the word gets byte3[6] = 1, byte3[7] = 1
     * and byte2[7] = 5; the demo type always builds that same shape.
     */
    public BitWord buildWithFlags(long value, boolean updateLight, boolean timeBased, boolean updateBrightness) {
        BitWord b = new BitWord();
        switch (type) {
            case increase:
            case decrease:
                if (updateLight) {
                    b.setBytes(value);
                    b.byte3[6] = 1;
                } else {
                    b.byte3[7] = 1;
                }
                break;
            case demo:
                b.byte3[6] = 1;
                b.byte3[7] = 1;
                b.byte2[7] = value;
                break;
            case whiteBalance:
            case red:
            case green:
            case blue:
                b.setBytes(value);
                break;
            default:
                if (timeBased) {
                    b.byte3[6] = 1;
                    b.byte1[7] = value;
                } else if (updateBrightness) {
                    b.byte3[6] = 1;
                    b.byte3[7] = 1;
                    b.byte2[7] = value;
                } else {
                    b.setBytes(value);
                    b.byte3[7] = 1;
                }
        }
        return b;
    }

    /**
     * Colour and step types return the whole word. Others read byte1[7] when toggle is true,
     * byte2[7] when dimmer is true (the slot that buildWithFlags fills for brightness), otherwise
     * byte 4.
     */
    public int readLevel(boolean toggle, boolean dimmer) {
        long v = 1;
        switch (type) {
            case whiteBalance:
            case increase:
            case decrease:
                v = BitWord.toLong(frame);
                break;
            case red:
            case green:
            case blue:
                v = BitWord.toLong(frame);
                break;
            default:
                v = toggle ? frame.byte1[7] : dimmer ? frame.byte2[7] : BitWord.getByte(frame, 4);
        }
        return (int) v;
    }

    /**
     * The switch has only a default branch, so every type is encoded the same way, through
     * setBytes.
     */
    public BitWord buildFromValue(long value) {
        BitWord bw = new BitWord();
        switch (type) {
            default:
                bw.setBytes(value);
                break;
        }
        return bw;
    }

    /**
     * The marker bits are reversed compared with buildCommand: updateTemp pairs byte3[7] with the
     * value in byte1[7], and the other path pairs byte3[6] with byte0[7].
     */
    public BitWord buildToggle(long value, boolean updateTemp) {
        BitWord b = new BitWord();
        switch (type) {
            default:
                if (updateTemp) {
                    b.byte3[7] = 1;
                    b.byte1[7] = value;
                } else {
                    b.byte3[6] = 1;
                    b.byte0[7] = value;
                }
        }
        return b;
    }

    /**
     * Unlisted channels fall back to byte0[7]; battery keeps the initial 1 unless byte3[0] is set.
     */
    public int readChannel(DeviceAttribute channelType) {
        long v = 1;
        switch (channelType) {
            case alarm:
                v = frame.byte0[6];
                break;
            case disarm:
                v = frame.byte1[7];
                break;
            case tamper:
                v = frame.byte2[7];
                break;
            case battery:
                if (frame.byte3[0] == 1)
                    v = frame.byte3[7];
                break;
            default:
                v = frame.byte0[7];
        }
        return (int) v;
    }


    public enum DeviceAttribute {
        unknown, invalid,
        red, green, blue, brightness, on, temperature, switchOnOff, rollUp, rollDown, whiteBalance, mainProgram, holiday,
        correction, mode, control, power, state, delayed_off, delayed_on, increase, decrease, temperatures, temperatureIN,
        temperatureOUT, error, battery, openWindow, temperatureSet, temperatureAct, alarm, disarm, tamper, tamperOpenClose,
        motor, direction, sensor, sensorOpenClose, validitySensor, demo, openWindowSensitivity, openWindowOffTime, openValve,
        temp_uid;
    }

}
