/*
 * Holds a 32-bit word as four eight-element arrays of 0/1 digits, one per byte, and converts
 * between them and long values through zero-padded binary strings. setBytes or setByte fill the
 * arrays, and toLong and getByte read them back. The static string helpers turn digit arrays into
 * strings and back.
 */
package app.device;

import java.io.Serializable;
import java.util.Arrays;

public class BitWord implements Serializable {
    /**
     * Each array lists one byte's bits most significant first; byte3 holds bits 24 to 31 and byte0
     * holds bits 0 to 7.
     */
    public long[] byte3 = new long[8];
    public long[] byte2 = new long[8];
    public long[] byte1 = new long[8];
    public long[] byte0 = new long[8];

    public BitWord () {

    }

    public void setBytes(long word) {
        // Each byte is masked, shifted down, written in binary and left-padded with zeros to eight
        // digits; e.g. word 0x1234 gives byte1 "00010010" and byte0 "00110100".
        byte3 = parseBitString(String.format("%8s", Long.toBinaryString((word & 0xFF000000) >> 24)).replace(' ', '0'));
        byte2 = parseBitString(String.format("%8s", Long.toBinaryString((word & 0x00FF0000) >> 16)).replace(' ', '0'));
        byte1 = parseBitString(String.format("%8s", Long.toBinaryString((word & 0x0000FF00) >> 8)).replace(' ', '0'));
        byte0 = parseBitString(String.format("%8s", Long.toBinaryString(word & 0x000000FF)).replace(' ', '0'));
    }

    public final long[] parseBitString (String string) {
        long[] retval = new long[string.length()];
        for (int i = 0; i < retval.length; i++) {
            // Any character that is not a decimal digit throws NumberFormatException.
            retval[i] = Long.parseLong(String.valueOf(string.charAt(i)));
        }
        return retval;
    }

    public static String joinBits (long[] bits) {
        String retval = "";

        for (int i = 0; i < bits.length; i++) {
            retval += String.valueOf(bits[i]);
        }
        return retval;
    }

    /**
     * Only the low eight bits of word are stored; byteNumber 1, 2 and 3 select byte3, byte2 and
     * byte1, matching getByte, and any other number selects byte0.
     */
    public void setByte (long word, int byteNumber) {
        String binaryValue = String.format("%8s", Long.toBinaryString( word & 0x000000FF)).replace(' ', '0');
        switch (byteNumber) {
            case 0:
            default:
                byte0 = parseBitString(binaryValue);
                break;
            case 1:
                byte3 = parseBitString(binaryValue);
                break;
            case 2:
                byte2 = parseBitString(binaryValue);
                break;
            case 3:
                byte1 = parseBitString(binaryValue);
                break;
        }
    }

    public static long toLong (BitWord bitWord) {
        long ret = 0;
        try {
            // Joins byte3 down to byte0 into one binary string, so byte1 "00010010" with the other
            // bytes zero gives 4608; on a parse failure the trace is printed and 0 is returned.
            ret = Long.parseLong(joinBits(bitWord.byte3) + joinBits(bitWord.byte2) + joinBits(bitWord.byte1) + joinBits(bitWord.byte0), 2);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static long getByte(BitWord aBitWord, int byteNum) {
        switch (byteNum) {
            case 1:
                return Long.parseLong(joinBits(aBitWord.byte3), 2);
            case 2:
                return Long.parseLong(joinBits(aBitWord.byte2), 2);
            case 3:
                return Long.parseLong(joinBits(aBitWord.byte1), 2);
        }
        return Long.parseLong(joinBits(aBitWord.byte0), 2);
    }

    public static long[] parseBits(String string) {
        long[] retval = new long[string.length()];
        for (int i = 0; i < retval.length; i++) {
            retval[i] = Integer.parseInt(String.valueOf(string.charAt(i)));
        }
        return retval;
    }

    public static String bitsToString (long[] bits) {
        String retval = "";

        for (int i = 0; i < bits.length; i++) {
            retval += String.valueOf(bits[i]);
        }
        return retval;
    }

    /**
     * Builds rotation_num zeros followed by eight minus rotation_num bits: with right true, the
     * bits after the first rotation_num; otherwise, the leading bits. For "10110011" and 2, right
     * true gives "00110011" = 51 and right false gives "00101100" = 44; a count above the string
     * length throws.
     */
    public static int rotateBits (long[] byteArray, boolean right, int rotation_num) {
        String binaryWord = "";
        String byteCode = "";
        long[] retval = new long[8];
        long value = 0;

        byteCode = bitsToString(byteArray);

        Arrays.fill(retval, 0);

        for (int i = 0; i < rotation_num; i++) {
            binaryWord += "0";
        }

        if (right) {
            //vpravo
            binaryWord += byteCode.substring(rotation_num, byteCode.length());
        } else {
            //vlevo
            binaryWord += byteCode.substring(0, byteCode.length()  -rotation_num);
        }

        retval = parseBits(binaryWord);
        value = Integer.parseInt(bitsToString(retval), 2);

        return (int)value;
    }

}
