/*
 * Static helpers with no shared state beyond two formatter instances: version comparison, stream
 * and Latin-1 byte decoding, SHA-1 and MD5 digests, 16-bit signed reinterpretation, and a
 * cloud-or-local query condition. The digest helpers print exceptions and return null instead of
 * throwing, and the hex-returning ones go through toHexString.
 */
package app.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import org.apache.commons.lang3.StringUtils;

public class CommonUtils {

    /**
     * Formats with up to two fraction digits, e.g. 2.5 stays 2.5 and 3.14159 prints 3.14.
     */
    public static DecimalFormat decimalFormat = new DecimalFormat("##.##");
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());

    /**
     * Returns -1, 0 or 1, and null sorts after any version. Dot-separated parts are compared left
     * to right as numbers, e.g. "1.2.10" vs "1.2.9" gives 1, and "1.2" vs "1.2.0" gives -1 because
     * the shorter list comes first.
     */
    public static Integer compareVersions(String verA, String verB) {

        if(verA == null && verB == null) {
            return 0;
        }

        if(verA == null) {
            return 1;
        }

        if(verB == null) {
            return -1;
        }

        String[] vals1 = verA.split("\\.");
        String[] vals2 = verB.split("\\.");

        int i = 0;

        for(String str : vals1) {

            if(!StringUtils.isNumeric(str)) {
                // Keeps only the digits, so "3b" compares as 3.
                vals1[i] = str.replaceAll("[^0-9]", "");
            }

            i++;
        }

        i = 0;

        for(String str : vals2) {

            if(!StringUtils.isNumeric(str)) {
                vals2[i] = str.replaceAll("[^0-9]", "");
            }

            i++;
        }

        i = 0;
        while(i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }

        // compare first non-equal ordinal number
        if (i < vals1.length && i < vals2.length) {
            int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
            return Integer.signum(diff);
        }

        // the strings are equal or one string is a substring of the other
        return Integer.signum(vals1.length - vals2.length);
    }

    /**
     * Each byte maps to the char of equal value, 0 to 255.
     */
    public static String bytesToLatin1String(byte[] data) {
        String result = "";

        try {
            result = new String(data, 0, data.length, "ISO-8859-1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Joins the lines with their line breaks dropped. A null stream gives an empty string, and a
     * failed read returns what was read so far.
     */
    public static String readStream(InputStream is, boolean fixBrackets) {
        String retVal = "";
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();
            } catch (Exception ignored) {
            } finally {
                retVal = sb.toString();
                // Appends one brace when the text ends in a single "}" but not in "}}".
                if (!retVal.endsWith("}}") && retVal.endsWith("}") && fixBrackets) {
                    retVal = retVal + "}";
                }

            }
        }

        return retVal;
    }

    /**
     * Returns the raw 20-byte digest of the ISO-8859-1 bytes, not hex, or null on failure.
     */
    public static byte[] sha1(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(input.getBytes("ISO-8859-1"));
            return digest.digest();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String sha1(byte[] input) {
        try {
            return toHexString(MessageDigest.getInstance("SHA-1").digest(input));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String hash(byte[] input) {
        try {
            return toHexString(MessageDigest.getInstance("MD5").digest(input));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes two lowercase hex digits per byte, with negative bytes shown as unsigned, e.g. -1
     * gives "ff".
     */
    public static String toHexString(byte[] input) {
        String result = "";

        for (int i = 0; i < input.length; ++i) {
            result = result + String.format("%02x", input[i]);
        }

        return result;
    }

    /**
     * Pads the two's-complement hex of val to eight digits and keeps the first four
     * (useOnlyHighByte) or the last four, then reads them as signed 16-bit. For example, 65535
     * becomes "0000ffff", giving -1 from the low half or 0 from the high half.
     */
    public static long twosComplementValue(long val, boolean useOnlyHighByte) {

        String format;

        {
            byte[] bytes = BigInteger.valueOf(val).toByteArray();
            format = String.format(Locale.getDefault(), "%8s", toHexString(bytes)).replace(' ', '0');

            Log.e("fromTwosComplement", "GIVEN: " + val + ", HEX: " + format + ", INT VALUE: " + Long.valueOf((format.length() > 4) ? format.substring(format.length() - 4) : format, 16));
        }

        long retVal = (useOnlyHighByte && format.length() > 4) ? Long.valueOf(format.substring(0, 4), 16) : Long.valueOf(format.length() > 4 ? format.substring(format.length() - 4) : format, 16);
        // interpret the 16-bit value as signed
        if (retVal >= 32768L) {
            retVal = retVal - 65535L - 1L;
        }

        Log.e("toTwosComplement", "OUT: " + retVal);
        return retVal;
    }

    /**
     * Applies the same 16-bit mapping to an int, e.g. 40000 becomes -25536.
     */
    public static int toSignedShort(int value) {
        return value >= 32768 ? value - 65535 - 1 : value;
    }

    /**
     * Returns SQL condition text, and for non-cloud rows a null isCloud also matches.
     */
    public static String cloudFilter(boolean isCloud) {
        return isCloud ? "isCloud=1" : "(isCloud=0 OR isCloud IS NULL)";
    }
}
