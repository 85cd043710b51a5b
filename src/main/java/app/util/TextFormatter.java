/*
 * Produces display text in two ways. One helper styles the text between a pair of markers and
 * strips the markers. The other appends a small superscript "°C" to a temperature string. A shared
 * DecimalFormat, set up in the static block, always uses '.' as its decimal separator.
 */
package app.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class TextFormatter {

    /**
     * Static and mutable, so every user shares one instance and its settings.
     */
    public static DecimalFormat decimalFormat = new DecimalFormat();

    static {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(symbols);
    }

    /**
     * Formats text between the marker with provided CharacterStyles and then removes the markers. If only 1 marker
     * then the text is not styled and the marker is not removed.
     */
    public static CharSequence styleBetweenMarkers(CharSequence original, String marker, CharacterStyle... characterStyle) {
        int first = marker.length();
        int firstMarkerStart = original.toString().indexOf(marker);
        int firstMarkerEnd = firstMarkerStart + first;
        // The search starts after the first marker so that the same occurrence is not matched
        // again.
        int secondMarkerStart = original.toString().indexOf(marker, firstMarkerEnd);
        int secondMarkerEnd = secondMarkerStart + first;
        CharSequence result = original;

        if (firstMarkerStart > -1 && secondMarkerStart > -1) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(original);
            for (CharacterStyle style : characterStyle) {
                spannableStringBuilder.setSpan(style, firstMarkerEnd, secondMarkerStart, 0);
            }
            // Deleting the later marker first keeps the earlier marker's indexes valid. Example:
            // "a**b**c" with "**" gives first=1, second=4. The span 3..4 covers "b", and the
            // result is "abc".
            spannableStringBuilder.delete(secondMarkerStart, secondMarkerEnd);
            spannableStringBuilder.delete(firstMarkerStart, firstMarkerEnd);
            result = spannableStringBuilder;
        }

        return result;
    }

    public static CharSequence formatTemperature(String value) {
        SpannableStringBuilder temp = new SpannableStringBuilder(value + "°C");
        // The span covers the two appended characters. For "21.5" it runs from 4 to 6, and at 259
        // that text is drawn at 60% size.
        temp.setSpan(new SuperscriptSpan(), value.length(), value.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        temp.setSpan(new RelativeSizeSpan(.6f), value.length(), value.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return temp;
    }
}
