package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.callback.IndexedListener;
import app.device.UtilityData;
import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Bars of all meters of the current energy view, each as high as the meter's consumption in the selected
 * period. A tap on a bar opens the next view down (water, gas, electricity, its tariffs, their phases),
 * navigateBack() goes up again; the listener is told the new view and the tapped meter.
 *
 * Views: 0 overview, 1 water, 2 gas, 10 electricity, 3 tariffs of a meter, 4-7 phases of tariff 1-4,
 * 8 cold water, 9 hot water.
 */
public class EnergyBarAll extends View {

    public List<UtilityData> meters = new ArrayList<>();
    public int currentView = 0;
    public int periodIndex = 0;
    public IndexedListener listener;
    public int horizontalScrollWidth = 0;
    public boolean whiteEnabled;
    public float columnWidth;
    public float downX, downY;
    public final int touchSlop;
    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final DecimalFormat decimalFormat = new DecimalFormat("#.##");

    public EnergyBarAll(Context context, AttributeSet attrs) {
        super(context, attrs);
        whiteEnabled = Preferences.INSTANCE.readBoolean(context.getString(R.string.enableWhite));
        textPaint.setColor(context.getColor(whiteEnabled ? R.color.w_grey : R.color.white));
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnTypeViewChangedListener(IndexedListener listener) {
        this.listener = listener;
    }

    public int getmHorizontalScrollViewWidth() {
        return horizontalScrollWidth;
    }

    public void setmHorizontalScrollViewWidth(int width) {
        horizontalScrollWidth = width;
        requestLayout();
    }

    public void updateData(List<UtilityData> meters, int currentView, int periodIndex) {
        this.meters = new ArrayList<>(meters);
        this.currentView = currentView;
        this.periodIndex = periodIndex;
        requestLayout();
        invalidate();
    }

    /**
     * Goes one view up.
     */
    public void navigateBack() {
        int previous;
        switch (currentView) {
            case 8:
            case 9:
                previous = 1;
                break;
            case 3:
                previous = 10;
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                previous = 3;
                break;
            default:
                previous = 0;
                break;
        }
        if (listener != null) {
            listener.onIndexedItem(previous, null);
        }
    }

    /**
     * The view a tap on the meter's bar opens, or -1 when there is nothing below.
     */
    public final int nextView(UtilityData meter) {
        switch (currentView) {
            case 0:
                if (meter.type == UtilityData.UtilityType.coldWater || meter.type == UtilityData.UtilityType.hotWater) {
                    return 1;
                }
                return meter.type == UtilityData.UtilityType.gas ? 2 : 10;
            case 1:
                return meter.type == UtilityData.UtilityType.hotWater ? 9 : 8;
            case 10:
                return 3;
            case 3:
                int tariff = tariffOf(meter);
                return tariff > 0 ? 3 + tariff : -1;
            default:
                return -1;
        }
    }

    public static int tariffOf(UtilityData meter) {
        switch (meter.type) {
            case T1:
            case T2:
            case T3:
            case T4:
                return meter.type.ordinal() - UtilityData.UtilityType.T1.ordinal() + 1;
            default:
                for (int i = 1; i <= 4; i++) {
                    if (meter.unitName.startsWith("T" + i)) {
                        return i;
                    }
                }
                return 0;
        }
    }

    /**
     * Colour level of the meter for EnergyBar.colorOf: its phase (5-7) or tariff (1-4).
     */
    public static int levelOf(UtilityData meter) {
        for (int i = 1; i <= 3; i++) {
            if (meter.unitName.contains("_L" + i)) {
                return 4 + i;
            }
        }
        return tariffOf(meter);
    }

    /**
     * The meter's consumption in the selected period: 0 day, 1 week, 2 month, 3 year.
     */
    public final float valueOf(UtilityData meter) {
        float[] values;
        switch (periodIndex) {
            case 1:
                values = meter.weeklyValues;
                break;
            case 2:
                values = meter.monthlyDailyValues.get(Calendar.getInstance().get(Calendar.MONTH));
                break;
            case 3:
                values = meter.monthlyValues;
                break;
            default:
                values = meter.hourlyValues;
                break;
        }
        float sum = 0;
        for (float value : values) {
            sum += value;
        }
        return (float) (sum / meter.multiplier);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int count = Math.max(1, meters.size());
        columnWidth = Math.max(64 * density, (float) horizontalScrollWidth / count);
        int width = (int) Math.max(horizontalScrollWidth, columnWidth * count);
        setMeasuredDimension(width, resolveSize((int) (200 * density), heightMeasureSpec));
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (meters.isEmpty()) {
            return;
        }
        float textHeight = textPaint.getFontSpacing();
        float bottom = getHeight() - 2 * textHeight;
        float plotHeight = bottom - 2 * textHeight;
        float max = 0;
        for (UtilityData meter : meters) {
            max = Math.max(max, valueOf(meter));
        }
        for (int i = 0; i < meters.size(); i++) {
            UtilityData meter = meters.get(i);
            float value = valueOf(meter);
            float center = columnWidth * i + columnWidth / 2;
            float top = bottom - (max > 0 ? plotHeight * value / max : 0);
            barPaint.setColor(EnergyBar.colorOf(getContext(), meter.type, levelOf(meter), whiteEnabled));
            canvas.drawRect(center - columnWidth / 4, top, center + columnWidth / 4, bottom, barPaint);
            canvas.drawText(decimalFormat.format(value), center, top - textHeight / 2, textPaint);
            String label = TextUtils.isEmpty(meter.title) ? meter.type.getLocalizedName() : meter.title;
            canvas.drawText(TextUtils.ellipsize(label, textPaint, columnWidth, TextUtils.TruncateAt.END).toString(),
                    center, bottom + textHeight, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    performClick();
                    int index = (int) (event.getX() / columnWidth);
                    if (index >= 0 && index < meters.size()) {
                        int next = nextView(meters.get(index));
                        if (next >= 0 && listener != null) {
                            listener.onIndexedItem(next, meters.get(index));
                        }
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
