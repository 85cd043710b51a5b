/*
 * Draws a vertical-bar chart of consumption values on a scrollable canvas and works out its own
 * axis scaling from the data. onDraw runs drawAxes first, which computes the shared geometry
 * (column width, baseline, value range, pixels per unit) into fields and draws grid lines and
 * period labels. drawSeries then reads those same fields to turn each value into a bar height, so
 * it must not run before drawAxes. setValues, setType, setWhatTypeOfPeriodIsSelected and the
 * colour and width setters replace that state and trigger a redraw or a new layout pass. Width
 * comes from the enclosing scroll viewport, not from the measured view size.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.util.Preferences;
import app.device.UtilityData;

import org.apache.commons.lang3.math.NumberUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bar chart of utility consumption values over a selected period.
 */
public class EnergyChart extends View {

    /**
     * Viewport width in pixels; onMeasure derives the view's width from it and drawAxes derives
     * the plot width from it.
     */
    public int horizontalScrollWidth;

    // Whether the light ("white") theme colours are used
    public boolean whiteEnabled = false;

    /**
     * Layout and scale state shared by drawAxes and drawSeries; every draw recomputes leftX,
     * originX, bottomY, plotWidth, columnWidth and the value range, so only topY keeps its
     * constructor value.
     */
    public float leftX, originX, topY, bottomY, plotWidth, plotHeight, columnWidth,
        maxValue, minValue, yScale, lowerTickValue, tickUnit;
    public Paint gridPaint, axisPaint, dashedPaint, dataPaint;
    /**
     * Used for font measurement; longestMonthLabel reserves room under the baseline for rotated
     * month names.
     */
    public String longestWeekdayLabel, longestMonthLabel, currency;
    public TextPaint textPaint;
    public Context context;
    /**
     * Seven names, Monday first, used as column labels when periodType is 1.
     */
    public static final int[] weekdayLabels = {R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday,
            R.string.friday, R.string.saturday, R.string.sunday};
    /**
     * Twelve names, January first, used as column labels when periodType is 3 or 4.
     */
    public static final int[] monthLabels = {R.string.january, R.string.february, R.string.march, R.string.april,
            R.string.may, R.string.june, R.string.july, R.string.august, R.string.september,
            R.string.october, R.string.november, R.string.december};

    /**
     * Selects the x-axis labels: 0 and 2 number the columns, 1 shows weekdays, 3 and 4 show
     * months; in period 0 the bars also sit half a column to the left of each divider.
     */
    public int periodType = 0;

    /**
     * Only read for hotWater and electricity series, where 1 to 7 pick a specific shade and any
     * other value picks the base electric colour.
     */
    public int colorLevel = 0;

    /**
     * Twelve demo values that the chart shows until setValues replaces them.
     */
    public static final float[] sampleValues = {85.0f, 74.0f, 65.0f, 98.0f, 83.0f, 79.0f, 55.0f, 30.0f, 91.0f, 82.0f, 50.0f, 99.0f};
    public HashMap<String, float[]> seriesByName = new HashMap<>();
    /**
     * Index 0 decides column count and scale; each entry needs a matching entry in seriesTypes at
     * the same index.
     */
    public List<float[]> seriesValues = new ArrayList<>();
    public List<UtilityData.UtilityType> seriesTypes = new ArrayList<>();
    /**
     * Pixel y of each bar's top, keyed by series index and rebuilt on every drawSeries.
     */
    public SparseArray<List<Float>> seriesPoints = new SparseArray<>();

    /**
     * True when the axis range was multiplied by 100 for fractional data; drawSeries then scales
     * each value the same way.
     */
    public boolean valuesScaled = false;
    public DecimalFormat decimalFormat = new DecimalFormat("#.#");

    /**
     * Colours depend on the light theme flag read once here; setWhiteEnabled recolours the grey
     * paints and text later but leaves dataPaint as set here until drawSeries picks a series
     * colour.
     */
    public EnergyChart(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;

        // Read the light theme setting
        whiteEnabled = Preferences.INSTANCE.readBoolean(Application.getInstance().getString(R.string.enableWhite));

        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(getContext().getResources().getColor(whiteEnabled ? R.color.w_grey : R.color.s_grey));
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(1);

        dashedPaint = new Paint();
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setColor(getContext().getResources().getColor(whiteEnabled ? R.color.w_grey : R.color.s_grey));
        dashedPaint.setAntiAlias(true);
        dashedPaint.setStrokeWidth(0.8f);
        // Two pixels drawn, twelve skipped, giving a sparse dotted grid.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{2, 12}, 0);
        dashedPaint.setPathEffect(dashPathEffect);

        axisPaint = new Paint();
        axisPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        axisPaint.setColor(getContext().getResources().getColor(whiteEnabled ? R.color.w_grey : R.color.s_grey));
        axisPaint.setStrokeWidth(2);

        dataPaint = new Paint();
        dataPaint.setColor(context.getResources().getColor(whiteEnabled ? R.color.w_blue_water : R.color.b_blue_water));
        dataPaint.setAntiAlias(true);
        dataPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dataPaint.setStrokeWidth(10);

        textPaint = new TextPaint();
        textPaint.setColor(context.getResources().getColor(whiteEnabled ? R.color.w_grey : R.color.white));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(Application.spToPx(12));

        // Provisional margins; drawAxes overwrites all of these except topY.
        leftX = Application.dpToPx(10);
        originX = Application.dpToPx(0);
        topY = Application.dpToPx(10);
        bottomY = Application.dpToPx(10);

        // Strict length comparison in longestString keeps the first name among equally long ones.
        longestWeekdayLabel = longestString(weekdayLabels);
        longestMonthLabel = longestString(monthLabels);

        // The preference value replaces this default whenever the read returns a value.
        currency = "$";
        currency = Preferences.INSTANCE.readString("currency");

        // Initial sample series, replaced by setValues
        seriesValues.add(sampleValues);
        // Keeps seriesTypes the same length as seriesValues so drawSeries can look up a colour for
        // the sample series.
        seriesTypes.add(UtilityData.UtilityType.coldWater);

        // Starting width before setmHorizontalScrollViewWidth supplies the real viewport width.
        horizontalScrollWidth = (int) Application.dpToPx(20f);
    }

    /**
     * Uses only the first series to set columns and scale, and stores the results for drawSeries.
     */
    public final void drawAxes(Canvas canvas) {

        leftX = 0f;
        // Right edge of the visible plot, 10dp inside the viewport.
        originX = ((float) horizontalScrollWidth) - Application.dpToPx(10);

        // Leaves room below the axis for a rotated month name plus 10dp.
        bottomY = canvas.getHeight() - (Application.dpToPx(10) + textPaint.measureText(longestMonthLabel));

        plotWidth = originX - leftX;

        // One spare column keeps the last bar off the edge, so 12 values give 13 columns; above 12
        // values the width is fixed at a thirteenth of the viewport so the extra columns spill
        // past it for scrolling.
        columnWidth = plotWidth / (seriesValues.get(0).length + 1);
        if (seriesValues.get(0).length > 12) {
            columnWidth = plotWidth / 13;
        }

        // The baseline spans every column, including those beyond the viewport.
        canvas.drawLine(leftX, bottomY, columnWidth * (seriesValues.get(0).length + 1), bottomY, gridPaint);

        // Zeros and negatives are left out of the minimum so they do not pull the axis down to
        // zero; if nothing is positive the whole array is used.
        float[] filtered = filterPositive(seriesValues.get(0));
        minValue = NumberUtils.min(filtered);
        maxValue = NumberUtils.max(seriesValues.get(0));
        // Ten to the power of one less than the digit count, e.g. max 250 gives exponentOf 3 and a
        // tick of 100.
        lowerTickValue = (int) Math.pow(10, exponentOf(maxValue) - 1);
        tickUnit = (int) Math.pow(10, exponentOf(maxValue) - 1);
        // Only one positive reading, or none at all, leaves no usable range, so a lower bound is
        // made up.
        if ((filtered.length == 0) || (filtered.length == 1)) {
            // One positive value makes min equal max, so one magnitude step is subtracted: max 45
            // gives min 45 - 10 = 35.
            if (filtered.length == 1) {
                minValue = maxValue - roundUpToPowerOfTen(maxValue);
            } else minValue = 0f;
        }

        valuesScaled = false;
        // Values such as 0.5 to 0.9 become 50 to 90, which keeps niceStep's rounding away from
        // tiny fractional ranges.
        if (minValue > 0.0f && minValue < 1.0f) {
            maxValue *= 100;
            minValue *= 100;
            valuesScaled = true;
        }
        // Pads both ends by a rounded eighth of the rounded range: with the sample data min 30,
        // max 99, range 69 rounds up to 100, an eighth is 12.5, rounded to 10, giving 20 to 109.
        float step = niceStep((float) ((niceStep(maxValue - minValue, false) / 8)), true);
        maxValue += step;
        minValue -= step;
        if (minValue < 0f) minValue = 0f;
        // Rounded-up span mapped onto the plot height; for 20 to 109 the span 89 rounds to 100.
        float labelRange = niceStep(maxValue - minValue, false);
        step = niceStep(labelRange / 8, true);

        plotHeight = bottomY - (topY + Application.dpToPx(textPaint.getTextSize()));
        // Pixels per value unit, so a value of minValue + labelRange would reach the top of the
        // plot area.
        yScale = plotHeight / ((int) labelRange);

        // Restored before measuring so label metrics stay fixed at 12sp.
        textPaint.setTextSize(Application.spToPx(12));
        // Line height of the text, used to nudge rotated labels sideways so they sit beside their
        // divider.
        float width = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;

        // Horizontal dashed grid lines
        for (int i = 1; i <= 10; i++) {

            Path path = new Path();

            // Ten dotted lines a ninth of plotHeight apart, independent of labelRange, so they are
            // guides rather than value ticks.
            path.moveTo(leftX, bottomY - (plotHeight / 9f) * i);
            path.lineTo(columnWidth * (seriesValues.get(0).length + 1), bottomY - (plotHeight / 9f) * i);

            canvas.drawPath(path, dashedPaint);
        }

        // X axis labels and vertical divider lines for the selected period type
        switch (periodType) {
            // Numbers the columns 1 to n under each divider.
            case 0:
                for (int i = 1; i <= seriesValues.get(0).length; i++) {
                    String intValue = "" + i;
                    float textWidth;
                    // Half a digit's width centres one digit and a full digit's width centres two,
                    // treating every digit as as wide as "1".
                    if (intValue.length() > 1) {
                        textWidth = textPaint.measureText("1");
                    } else {
                        textWidth = textPaint.measureText("1") / 2;
                    }
                    float xVal = leftX + (columnWidth * (i)) - textWidth;
                    canvas.drawText(intValue, xVal, bottomY + Application.dpToPx(20), textPaint);
                    Path path = new Path();
                    path.moveTo(leftX + (columnWidth * (i)), bottomY);
                    path.lineTo(leftX + (columnWidth * (i)), topY);
                    canvas.drawPath(path, dashedPaint);

                }
                break;
            // Always draws seven weekday labels, whatever the series length.
            case 1:
                for (int i = 1; i <= weekdayLabels.length; i++) {
                    String weekday = context.getResources().getString(weekdayLabels[i - 1]);

                    canvas.save();
                    // Rotating -90 degrees about the text start makes the name run upward;
                    // starting it at baseline + text length + 10dp makes it end 10dp below the
                    // axis.
                    canvas.rotate(-90, leftX + columnWidth * (i) + (width / 3f), bottomY + textPaint.measureText(weekday) + Application.dpToPx(10));
                    canvas.drawText(weekday, leftX + columnWidth * (i) + (width / 3f), bottomY + textPaint.measureText(weekday) + Application.dpToPx(10), textPaint);
                    canvas.restore();

                    Path path = new Path();
                    path.moveTo(leftX + (columnWidth * (i)), bottomY);
                    path.lineTo(leftX + (columnWidth * (i)), topY);
                    canvas.drawPath(path, dashedPaint);

                }
                break;
            case 2:
                for (int i = 1; i <= seriesValues.get(0).length; i++) {
                    String intValue = i + "";
                    float textWidth;
                    if (intValue.length() > 1) {
                        textWidth = textPaint.measureText("1");
                    } else {
                        textWidth = textPaint.measureText("1") / 2;
                    }
                    float xVal = leftX + (columnWidth * (i)) - textWidth;
                    canvas.drawText(intValue, xVal, bottomY + Application.dpToPx(20), textPaint);

                    Path path = new Path();
                    path.moveTo(leftX + (columnWidth * (i)), bottomY);
                    path.lineTo(leftX + (columnWidth * (i)), topY);
                    canvas.drawPath(path, dashedPaint);
                }
                break;
            // Both period types label twelve month columns.
            case 3:
            case 4:
                for (int i = 1; i <= monthLabels.length; i++) {
                    String month = context.getResources().getString(monthLabels[i - 1]);

                    canvas.save();
                    canvas.rotate(-90, leftX + columnWidth * (i) + (width / 3f), bottomY + textPaint.measureText(month) + Application.dpToPx(10));
                    canvas.drawText(month, leftX + columnWidth * (i) + (width / 3f), bottomY + textPaint.measureText(month) + Application.dpToPx(10), textPaint);
                    canvas.restore();

                    Path path = new Path();
                    path.moveTo(leftX + (columnWidth * (i)), bottomY);
                    path.lineTo(leftX + (columnWidth * (i)), topY);
                    canvas.drawPath(path, dashedPaint);
                }
                break;
        }
    }

    /**
     * Needs the scale fields from drawAxes in the same pass; otherwise bars use stale or default
     * geometry.
     */
    public final void drawSeries(Canvas canvas) {

        for (int seriesNumber = 0; seriesNumber < seriesValues.size(); seriesNumber++) {
            List<Float> points = new ArrayList<>();
            for (float value : seriesValues.get(seriesNumber)) {
                // Matches the 100-fold scaling applied to the axis range in drawAxes.
                if (valuesScaled)
                    value *= 100;

                // Clamp values below the axis minimum
                if (value < minValue) {
                    // Values under the axis minimum, such as zeros left out of the minimum, become
                    // zero-height bars instead of running below the baseline.
                    value = minValue;
                }
                // Screen y grows downward, so larger values give smaller y: with min 20 and
                // labelRange 100, value 99 ends 79 percent of plotHeight above the baseline.
                points.add(bottomY - yScale * (value - minValue));
            }
            seriesPoints.put(seriesNumber, points);
        }

        for (int series = 0; series < seriesPoints.size(); series++) {

            // dataPaint is shared, so its colour must be set again for every series.
            switch (seriesTypes.get(series)) {
                case hotWater:
                case electricity:
                    switch (colorLevel) {
                        case 1:
                            dataPaint.setColor(context.getResources().getColor(whiteEnabled ? R.color.w_red_eleT1 : R.color.b_red_eleT1));
                            break;
                        case 2:
                            dataPaint.setColor(context.getResources().getColor(whiteEnabled ? R.color.w_red_eleT2 : R.color.b_red_eleT2));
                            break;
                        case 3:
                            dataPaint.setColor(context.getResources().getColor(whiteEnabled ? R.color.w_red_eleT3 : R.color.b_red_eleT3));
                            break;
                        case 4:
                            dataPaint.setColor(context.getResources().getColor(whiteEnabled ? R.color.w_red_eleT4 : R.color.b_red_eleT4));
                            break;
                        case 5:
                            dataPaint.setColor(context.getResources().getColor(whiteEnabled ? R.color.w_red_eleL1 : R.color.b_red_eleL1));
                            break;
                        case 6:
                            dataPaint.setColor(context.getResources().getColor(whiteEnabled ? R.color.w_red_eleL2 : R.color.b_red_eleL2));
                            break;
                        case 7:
                            dataPaint.setColor(context.getResources().getColor(whiteEnabled ? R.color.w_red_eleL3 : R.color.b_red_eleL3));
                            break;
                        default:
                            dataPaint.setColor(context.getResources().getColor(whiteEnabled ? R.color.w_red_ele : R.color.b_red_ele));
                    }
                    break;
                case T1:
                    dataPaint.setColor(context.getResources().getColor(whiteEnabled ? R.color.w_red_eleT1 : R.color.b_red_eleT1));
                    break;
                case T2:
                    dataPaint.setColor(context.getResources().getColor(whiteEnabled ? R.color.w_red_eleT2 : R.color.b_red_eleT2));
                    break;
                case T3:
                    dataPaint.setColor(context.getResources().getColor(whiteEnabled ? R.color.w_red_eleT3 : R.color.b_red_eleT3));
                    break;
                case T4:
                    dataPaint.setColor(context.getResources().getColor(whiteEnabled ? R.color.w_red_eleT4 : R.color.b_red_eleT4));
                    break;
                case gas:
                    dataPaint.setColor(context.getResources().getColor(whiteEnabled ? R.color.w_yellow_gas : R.color.b_yellow_gas));
                    break;
                default:
                    // water
                    dataPaint.setColor(context.getResources().getColor(whiteEnabled ? R.color.w_blue_water : R.color.b_blue_water));
            }

            // Shifts each further series 12 pixels right so bars of several series sit side by
            // side.
            float pos = 0f + 12 * series;
            float shift = pos;

            for (int i = 1; i <= seriesValues.get(0).length; i++) {
                if (i <= seriesPoints.get(series).size()) {
                    if (periodType == 0) {
                        // Simplifies to pos minus half a column, placing period-0 bars midway
                        // between dividers; other periods keep pos and sit on the divider.
                        shift = -(columnWidth * i) / 2 + (columnWidth * (i - 1)) / 2 + pos;
                    }

                    // Each bar is a 10-pixel-thick line from the baseline up to its stored y.
                    canvas.drawLine(leftX + (columnWidth * (i)) + shift, bottomY, leftX + (columnWidth * (i)) + shift, seriesPoints.get(series).get(i - 1), dataPaint);
                }
            }
        }

    }

    public int getmHorizontalScrollViewWidth() {
        return this.horizontalScrollWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawAxes(canvas);
        drawSeries(canvas);
    }

    /**
     * The width is a whole multiple of a truncated column width: a 370px viewport at 3x density
     * gives 340px usable, so 31 values give 26 × 32 = 832px, wider than the viewport.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int newWidth = (int) (this.horizontalScrollWidth - Application.dpToPx(10));
        int width;
        if (seriesValues.get(0).length > 12) {
            width = (newWidth / 13) * (seriesValues.get(0).length + 1);
        } else {
            width = (newWidth / (seriesValues.get(0).length + 1)) * (seriesValues.get(0).length + 1);
        }
        setMeasuredDimension(width, heightMeasureSpec);

    }

    /**
     * Changes only the labels and bar offset; the data stays the same.
     */
    public void setWhatTypeOfPeriodIsSelected(int type) {
        this.periodType = type;
        invalidate();
    }

    /**
     * dataPaint is not touched because drawSeries picks its colour on every draw.
     */
    public void setWhiteEnabled(boolean enabled) {
        this.whiteEnabled = enabled;
        int grey = getContext().getResources().getColor(whiteEnabled ? R.color.w_grey : R.color.s_grey);
        gridPaint.setColor(grey);
        dashedPaint.setColor(grey);
        axisPaint.setColor(grey);
        textPaint.setColor(context.getResources().getColor(whiteEnabled ? R.color.w_grey : R.color.white));
        invalidate();
    }

    public void setmCurrency(String currency) {
        this.currency = currency;
        invalidate();
    }

    /**
     * Skipping an unchanged width avoids a needless layout pass; a new width needs requestLayout
     * because onMeasure computes the view width from it.
     */
    public void setmHorizontalScrollViewWidth(int width) {
        if (this.horizontalScrollWidth == width) return;
        this.horizontalScrollWidth = width;
        requestLayout();
    }

    /**
     * Returns the label with the most characters, the first of any tie, or "" when the array is
     * empty.
     */
    public final String longestString(int[] labels) {

        String longest = "";
        for (int label : labels) {
            String current = context.getResources().getString(label);
            if (current.length() > longest.length()) {
                longest = current;
            }
        }
        return longest;
    }

    /**
     * Returns a new array of the values above zero, in order, or the same input array when none is
     * positive.
     */
    public final float[] filterPositive(final float[] floats) {
        List<Float> positiveList = new ArrayList<>();

        for (float i : floats) {
            if (i > 0) {
                positiveList.add(i);
            }
        }

        if (positiveList.size() > 0) {
            float[] resultArray = new float[positiveList.size()];
            for (int i = 0; i < positiveList.size(); i++) {
                resultArray[i] = positiveList.get(i);
            }
            return resultArray;
        }

        return floats;
    }

    /**
     * Rounds a range to 1, 2, 5 or 10 times a power of ten: with round false it moves up to the
     * next of those, so 69 becomes 100; with round true it takes the nearest, so 12.5 becomes 10.
     */
    public final float niceStep(double range, boolean round) {
        double exponent;  // exponent of range
        double fraction;  // range scaled to [1, 10)
        double niceFraction;  // nice, rounded fraction

        // Splits the range into a power of ten and a leading factor in [1, 10), e.g. 89 gives
        // exponent 1 and fraction 8.9.
        exponent = Math.floor(Math.log10(range));
        fraction = range / Math.pow(10, exponent);

        if (round) {
            if (fraction < 1.5)
                niceFraction = 1.0;
            else if (fraction < 3.0)
                niceFraction = 2.0;
            else if (fraction < 7.0)
                niceFraction = 5.0;
            else
                niceFraction = 10.0;
        } else {
            if (fraction <= 1.0)
                niceFraction = 1.0;
            else if (fraction <= 2.0)
                niceFraction = 2.0;
            else if (fraction <= 5.0)
                niceFraction = 5.0;
            else
                niceFraction = 10.0;
        }

        return (float) (niceFraction * Math.pow(10, exponent));
    }

    /**
     * Replaces every series with a single one; NumberUtils.max rejects an empty array, so values
     * must hold at least one element.
     */
    public void setValues(float[] values, int period) {
        seriesValues.clear();
        seriesValues.add(values);
        // Length of the largest value as text; the weekday name is used when the currency text is
        // longer.
        longestWeekdayLabel = String.valueOf(NumberUtils.max(seriesValues.get(0)));
        if (longestWeekdayLabel.length() < currency.length()) {
            longestWeekdayLabel = longestString(weekdayLabels);

        }
        periodType = period;
        invalidate();
    }

    /**
     * Keeps exactly one type to match the single series stored by setValues.
     */
    public void setType(UtilityData.UtilityType type, int activeLevel) {
        seriesTypes.clear();
        seriesTypes.add(type);
        this.colorLevel = activeLevel;
        invalidate();
    }

    /**
     * Magnitude step used to invent a lower bound for a single positive value: 45 gives 10, 450
     * also 10, 4500 gives 100; exactly 1,000,000,000 falls through to 0.
     */
    public final float roundUpToPowerOfTen(float val) {

        if (val < 10) return 1.0f;
        else if (val < 100) return 10.0f;
        else if (val < 1000) return 10.0f;
        else if (val < 10000) return 100.0f;
        else if (val < 100000) return 1000.0f;
        else if (val < 1000000) return 1000.0f;
        else if (val < 10000000) return 1000.0f;
        else if (val < 100000000) return 10000.0f;
        else if (val < 1000000000) return 100000.0f;
        else if (val > 1000000000) return 10000000.0f;
        return 0.0f;
    }

    /**
     * Digit count of the integer part for values from 1 upward, 1 for anything below 10 including
     * zero and negatives, and 0 for exactly 1,000,000,000.
     */
    public final float exponentOf(float val) {
        if (val < 10) return 1.0f;
        else if (val < 100) return 2.0f;
        else if (val < 1000) return 3.0f;
        else if (val < 10000) return 4.0f;
        else if (val < 100000) return 5.0f;
        else if (val < 1000000) return 6.0f;
        else if (val < 10000000) return 7.0f;
        else if (val < 100000000) return 8.0f;
        else if (val < 1000000000) return 9.0f;
        else if (val > 1000000000) return 10.0f;
        return 0.0f;
    }

}
