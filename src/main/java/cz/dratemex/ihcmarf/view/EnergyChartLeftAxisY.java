/*
 * Draws the left vertical axis of an energy chart as its own narrow view: a grid line, a currency
 * symbol near the top, and eleven value labels spaced by a rounded step. setData stores the series
 * and sets the label column from the wider of the currency symbol and the series maximum. It then
 * calls requestLayout so onMeasure can make the view that wide plus a 20 dp margin. onDraw runs
 * drawAxis, which takes the value range from the first series, pads it by a rounded amount and
 * maps values to pixels. The constructor seeds sample values and a cold-water type so the view can
 * draw before any data arrives.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.device.UtilityData;
import app.util.Preferences;

import org.apache.commons.lang3.math.NumberUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EnergyChartLeftAxisY extends View {
    public static final int[] monthNames = {R.string.january, R.string.february, R.string.march, R.string.april,
            R.string.may, R.string.june, R.string.july, R.string.august, R.string.september, R.string.october,
            R.string.november, R.string.december};
    public static final int[] weekdayNames = {R.string.monday, R.string.tuesday, R.string.wednesday,
            R.string.thursday, R.string.friday, R.string.saturday, R.string.sunday};
    /**
     * Placeholder series added by the constructor and replaced on the first setData call.
     */
    public static final float[] sampleValues = {85f, 74f, 65f, 98f, 83f, 79f, 55f, 30f, 91f, 82f,
            50f, 99f};

    // dimension vars
    public float axisWidth = 0, labelWidth = 0f, plotWidth, plotHeight, rightEdge, bottomEdge, leftEdge, topEdge, pointSpacing, pixelsPerUnit;

    // data vars
    public float step, tickUnit, maxValue, minValue;
    public int periodType = 0;
    public boolean whiteTheme = false;
    public boolean showPercent = false;
    public HashMap<String, float[]> valueCache = new HashMap<String, float[]>();
    public List<float[]> dataSeries = new ArrayList<float[]>();
    public List<UtilityData.UtilityType> chartTypes = new ArrayList<UtilityData.UtilityType>();
    public SparseArray<List<Float>> seriesValues = new SparseArray<List<Float>>();
    /**
     * "#.#" keeps at most one decimal for plain values; "#.####" keeps four for the fractions
     * shown in percent mode.
     */
    public DecimalFormat valueFormat = new DecimalFormat("#.#"), percentFormat = new DecimalFormat("#.####");

    // graphics vars
    public Paint gridPaint, linePaint, axisPaint;
    public TextPaint labelPaint;
    public Context context;

    // string vars
    public String longestWeekday, longestMonth, currencySymbol;

    public EnergyChartLeftAxisY(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // The theme flag only picks the paint colours set below, so it is read before any paint is
        // built.
        this.whiteTheme = Preferences.INSTANCE.readBoolean(Application.getInstance().getString(R.string.enableWhite));

        // init grid lines
        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(this.context.getResources().getColor(
                whiteTheme ? R.color.w_grey : R.color.s_grey));
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(1f);

        // init axis paint
        axisPaint = new Paint();
        axisPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        axisPaint.setColor(this.context.getResources().getColor(
                whiteTheme ? R.color.w_grey : R.color.s_grey));
        axisPaint.setStrokeWidth(2f);

        // init line paint
        linePaint = new Paint();
        linePaint.setColor(this.context.getResources()
                .getColor(whiteTheme ? R.color.w_blue_water : R.color.b_blue_water));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(10);
        // Dashes are 4 px drawn and 10 px skipped, starting at phase 0.
        linePaint.setPathEffect(new DashPathEffect(new float[]{4, 10}, 0));

        // init labels
        labelPaint = new TextPaint();
        labelPaint.setColor(this.context.getResources().getColor(
                whiteTheme ? R.color.w_grey : R.color.white));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(Application.spToPx(12));

        // init missing dimens
        leftEdge = Application.dpToPx(10f);
        // drawAxis overwrites leftEdge, rightEdge and bottomEdge on every draw; only topEdge keeps
        // its 10 dp value from here.
        rightEdge = Application.dpToPx(0f);
        topEdge = Application.dpToPx(10f);
        bottomEdge = Application.dpToPx(10f);

        // get longest week day and month
        longestWeekday = longestLabel(weekdayNames);
        longestMonth = longestLabel(monthNames);
        currencySymbol = "$";
        // The preference value replaces the "$" default, and setmCurrency can replace it again
        // later.
        currencySymbol = Preferences.INSTANCE.readString("currency");

        dataSeries.add(sampleValues);
        chartTypes.add(UtilityData.UtilityType.coldWater);
    }

    public final void drawAxis(Canvas canvas) {
        String theLabel;

        // axisWidth is labelWidth plus 20 dp, so right-aligned labels placed 10 dp left of this
        // line fit inside the view.
        leftEdge = axisWidth;
        rightEdge = canvas.getWidth();
        // Space below the axis equals the measured width of the longest month name plus 10 dp.
        bottomEdge = canvas.getHeight() - (Application.dpToPx(10f) + labelPaint.measureText(longestMonth));

        canvas.drawLine(leftEdge, topEdge, leftEdge, bottomEdge, gridPaint);

        // The currency symbol is drawn at 20 sp. The size is set back to 12 sp before the value
        // labels, but plotHeight below still reads the 20 sp size.
        labelPaint.setTextSize(Application.spToPx(20));

        canvas.drawText(currencySymbol, leftEdge - labelPaint.measureText(currencySymbol) - Application.dpToPx(10f), topEdge + labelPaint.getTextSize(), labelPaint);

        float[] dataSerie = dataSeries.get(0);

        // Zero and negative values are dropped before taking the minimum, so a series with gaps of
        // 0 does not pull the range down to zero.
        dataSerie = positiveValues(dataSerie);

        maxValue = dataSerie.length == 0 ? 0 : NumberUtils.max(dataSeries.get(0));
        minValue = dataSerie.length == 0 ? 0 : NumberUtils.min(dataSerie);
        // Power of ten one digit below the maximum, e.g. a maximum of 850 has 3 digits and gives
        // 100.
        step = (int) Math.pow(10, digitCount(maxValue) - 1);
        tickUnit = (int) Math.pow(10, digitCount(maxValue) - 1);

        if (dataSerie.length == 0 || maxValue == minValue) {
            // A flat series would give a zero range, so the minimum is moved down by
            // orderOfMagnitude, e.g. max = min = 50 gives min 40.
            if (maxValue == minValue) {
                minValue = maxValue - orderOfMagnitude(maxValue);
            } else {
                minValue = 0;
            }
        }

        showPercent = false;
        // Values strictly between 0 and 1 are scaled by 100 so the step rounding works on whole
        // numbers; labels are divided back by 100 when printed.
        if (minValue > 0 && minValue < 1) {
            maxValue *= 100;
            minValue *= 100;
            showPercent = true;
        }

        // Padding added above and below, e.g. with the sample values max 99 and min 30: the range
        // of 69 rounds up to 100, 100 / 8 = 12.5 rounds to 10, giving max 109 and min 20.
        float minusAndPlus = niceStep(niceStep(maxValue - minValue, false) / 8, true);
        // Steps above 1 are truncated to whole numbers so labels do not show fractions from float
        // rounding.
        if (minusAndPlus > 1) minusAndPlus = (int) minusAndPlus;
        maxValue += minusAndPlus;
        minValue -= minusAndPlus;
        // The padded minimum is clamped so the axis never starts below zero.
        if (minValue < 0) minValue = 0;
        // Continuing the example, the range 89 rounds up to 100, and 100 / 8 = 12.5 rounds to a
        // label step of 10, so labels read 20, 30, …, 120.
        float newRange = niceStep(maxValue - minValue, false);
        float labelStep = niceStep(newRange / 8, true);
        if (labelStep > 1) labelStep = (int) labelStep;
        // draw vertical axis and labels
        plotWidth = rightEdge - leftEdge;
        // The top edge and the 20 sp text size passed through dpToPx are taken off the height,
        // which leaves room for the currency symbol.
        plotHeight = bottomEdge - (topEdge + Application.dpToPx(labelPaint.getTextSize()));

        // Divides the width into length + 1 gaps for the full, unfiltered series.
        pointSpacing = plotWidth / (dataSeries.get(0).length + 1);
        // Pixels per value unit, with the rounded range newRange filling plotHeight.
        pixelsPerUnit = plotHeight / newRange;

        labelPaint.setTextSize(Application.spToPx(12));

        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        // Adding a third of the font height to the baseline roughly centres each label on its tick
        // height.
        float fontHeight = metrics.descent - metrics.ascent;

        // Label j sits j * labelStep units above bottomEdge; in the example, 10 steps of 10 span
        // the 100-unit range, which reaches the top of the plot.
        for (int j = 0; j <= 10; j++) {
            if (showPercent) {
                float label = minValue + j * labelStep;
                label /= (100f);
                theLabel = percentFormat.format(label) + "";
            } else {
                float label = minValue + j * labelStep;
                theLabel = valueFormat.format(label) + "";
            }

            canvas.drawText(theLabel, leftEdge - labelPaint.measureText(theLabel)
                    - Application.dpToPx(10f), bottomEdge - pixelsPerUnit
                    * (j * labelStep) + fontHeight / 3, labelPaint);
        }
    }

    @Override
    public void onDraw(Canvas paramCanvas) {
        drawAxis(paramCanvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // axis width is the label width plus a fixed margin
        axisWidth = labelWidth + Application.dpToPx(20);

        setMeasuredDimension((int) axisWidth, heightMeasureSpec);
    }

    public void setType(UtilityData.UtilityType type) {
        // The list always holds just one type after this call.
        chartTypes.clear();
        chartTypes.add(type);
        invalidate();
    }

    public void setWhatTypeOfPeriodIsSelected(int periodType) {
        this.periodType = periodType;
        invalidate();
    }

    public void setWhiteEnabled(boolean enableWhite) {
        whiteTheme = enableWhite;
        invalidate();
    }

    public void setmCurrency(String mCurrency) {
        this.currencySymbol = mCurrency;
        invalidate();
    }

    /**
     * Compares character counts, not drawn widths. On a tie the first name found is kept, and an
     * empty array gives "".
     */
    public final String longestLabel(int[] stringResources) {
        String currentLongest = "";

        for (int i : stringResources) {
            String testString = context.getResources().getString(i);
            if (testString.length() > currentLongest.length()) {
                currentLongest = testString;
            }
        }

        return currentLongest;
    }

    /**
     * Keeps the order of the positive values. If none are positive, the input array itself is
     * returned unchanged, e.g. an all-zero series.
     */
    public final float[] positiveValues(float[] allValues) {
        List<Float> positiveValues = new ArrayList<Float>();

        for (float f : allValues) {
            if (f > 0) {
                positiveValues.add(f);
            }
        }

        if (positiveValues.size() > 0) {
            allValues = new float[positiveValues.size()];
            for (int j = 0; j < positiveValues.size(); j++) {
                allValues[j] = positiveValues.get(j);
            }
        }

        return allValues;
    }

    /**
     * Rounds to 1, 2, 5 or 10 times a power of ten. With round set it picks the nearest using cut
     * points 1.5, 3 and 7, e.g. 12.5 gives 10; without it, it picks the next value not below, e.g.
     * 12.5 gives 20. An input of 0 makes the exponent negative infinity and the result 0.
     */
    public final float niceStep(double value, boolean round) {
        double exponent = Math.floor(Math.log10(value));
        double fraction = value / Math.pow(10, exponent);
        double niceFraction;

        if (round) {
            if (fraction < 1.5) {
                niceFraction = 1;
            } else if (fraction < 3) {
                niceFraction = 2;
            } else if (fraction < 7) {
                niceFraction = 5;
            } else {
                niceFraction = 10;
            }
        } else {
            if (fraction <= 1) {
                niceFraction = 1;
            } else if (fraction <= 2) {
                niceFraction = 2;
            } else if (fraction <= 5) {
                niceFraction = 5;
            } else {
                niceFraction = 10;
            }
        }

        return (float) (niceFraction * Math.pow(10, exponent));
    }

    /**
     * The array becomes the only series and wt is stored as the period type.
     */
    public void setData(float[] f, int wt) {
        dataSeries.clear();
        dataSeries.add(f);

        float maxValue = f.length == 0 ? 0 : NumberUtils.max(dataSeries.get(0));

        // longestWeekday is reused here to hold the maximum value as text. It falls back to the
        // longest weekday name only when that text is shorter than the currency symbol.
        longestWeekday = String.valueOf(maxValue);

        if (longestWeekday.length() < currencySymbol.length())
            longestWeekday = longestLabel(weekdayNames);

        // The symbol is measured at the 20 sp size drawAxis uses for it, and the value at 12 sp,
        // so labelWidth fits whichever is wider as drawn.
        labelPaint.setTextSize(Application.spToPx(20));
        float textWidthCurrencySymbol = labelPaint.measureText(currencySymbol);
        labelPaint.setTextSize(Application.spToPx(12));
        labelWidth = NumberUtils.max(textWidthCurrencySymbol, labelPaint.measureText(String.valueOf(maxValue)));

        periodType = wt;

        // requestLayout makes onMeasure run again with the new labelWidth.
        requestLayout();
    }

    /**
     * Amount a flat range is opened by, e.g. 500 gives 10 and 5000 gives 100. Exactly one billion
     * matches no branch and gives 0.
     */
    public final float orderOfMagnitude(float value) {

        if (value < 10) {
            return 1;
        } else if (value < 100) {
            return 10;
        } else if (value < 1000) {
            return 10;
        } else if (value < 10000) {
            return 100;
        } else if (value < 100000) {
            return 1000;
        } else if (value < (1000 * 1000)) {
            return 1000;
        } else if (value < (10 * 1000 * 1000)) {
            return 1000;
        } else if (value < (100 * 1000 * 1000)) {
            return 10000;
        } else if (value < (1000 * 1000 * 1000)) {
            return 100000;
        } else if (value > (1000 * 1000 * 1000)) {
            return (10 * 1000 * 1000);
        }

        return 0;
    }

    /**
     * Count of integer digits for values of 10 and up. Anything below 10, including negatives,
     * counts as 1, and exactly one billion matches no branch and gives 0.
     */
    public final float digitCount(float value) {

        if (value < 10) {
            return 1;
        } else if (value < 100) {
            return 2;
        } else if (value < 1000) {
            return 3;
        } else if (value < 10000) {
            return 4;
        } else if (value < 100000) {
            return 5;
        } else if (value < (1000 * 1000)) {
            return 6;
        } else if (value < (10 * 1000 * 1000)) {
            return 7;
        } else if (value < (100 * 1000 * 1000)) {
            return 8;
        } else if (value < (1000 * 1000 * 1000)) {
            return 9;
        } else if (value > (1000 * 1000 * 1000)) {
            return 10;
        }

        return 0;
    }
}
