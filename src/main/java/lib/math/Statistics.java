package lib.math;

public class Statistics {

    // whether the text is a decimal number
    public static boolean isFloatNumber(String text) {
        try {
            Float.parseFloat(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
