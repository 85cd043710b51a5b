/*
 * Draws a weekly time schedule as a custom Android view and lets the user edit it by touch. The
 * view shows a 0–24 hour scale, seven day columns of coloured slot bars, drag handles on the
 * selected slot's edges, and a column of day toggles used as copy targets. onDraw runs
 * drawTimeScale, drawWeekSchedule, drawSlotHandles and drawCopyToControls in that order, and each
 * step reads geometry stored by the one before. Touch handlers hit-test the rectangles kept from
 * the last draw. Selection lives in selectedDayIndex, selectedSlot and pressedSlot, where -1 means
 * none, and edits change the Schedule's slots in place before calling invalidate.
 */
package cz.dratemex.ihcmarf.device_schedule;

import android.support.v4.app.FragmentActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.callback.ScheduleHandler;
import app.database.DeviceScheduleTable;
import app.device.Device;
import app.device.Schedule;
import app.device.schedule.TempScheduleDialog;
import app.util.Preferences;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The view receives its own touch events and passes them to a GestureDetector whose listener is
 * this view. onDown, onSingleTapUp and onLongPress handle taps, while onTouchEvent handles edge
 * dragging and the final commit.
 */
public class DeviceScheduleTimeView extends View implements GestureDetector.OnGestureListener {
    /**
     * Short day-name resources indexed from 0 (Monday) to 6 (Sunday). drawCopyToControls uses the
     * same index for the toggle rectangle and for the selectedDays key.
     */
    public static final int[] dayNameIds = new int[]{
            R.string.temp_schedule_monday_short,
            R.string.temp_schedule_tuesday_short,
            R.string.temp_schedule_wednesday_short,
            R.string.temp_schedule_thursday_short,
            R.string.temp_schedule_friday_short,
            R.string.temp_schedule_saturday_short,
            R.string.temp_schedule_sunday_short};

    /**
     * These geometry fields are static, so every instance shares them and each constructor call
     * overwrites them from its own resources. drawCopyToControls and drawTimeScale declare local
     * rowHeight variables that hide this one.
     */
    public static float rowHeight;   //height of one row
    public static float strokeWidth;
    public static float rowTopOffset; //vertical offset for top of the first data row
    public static float zeroOffset;
    /**
     * The constructor sets this to 40dp, but drawWeekSchedule resets it to 35dp on every draw. It
     * is also added as a vertical offset to the end point of the day divider lines.
     */
    public static float leftPadding;
    public static float rightPadding;
    //columns-related totals
    public static float columnStartX;
    /**
     * Copied from schedule.type by both setters. It chooses the colour and label rules in
     * drawWeekSchedule, and any kind not tested there falls into the generic mode 1–4 mapping.
     */
    public Device.DeviceKind deviceType;
    public static float columnWidth;
    /**
     * Pixels per minute of the day, recomputed in drawWeekSchedule as the timeline height divided
     * by 1440. For example, a 720 px timeline gives 0.5, which places 06:00 180 px below
     * timelineTop.
     */
    public float minuteScale;
    /**
     * Vertical pixel bounds of the 24-hour timeline, written by drawTimeScale. They stay 0 until
     * the first draw, so minuteScale is also 0 before that.
     */
    public float timelineTop;
    public float timelineBottom;

    /**
     * Working list for the day being drawn. drawWeekSchedule assigns a fresh list for each day and
     * stores it in dayRectsByDay, so after a draw this field refers to the last drawn day's
     * rectangles.
     */
    public ArrayList<RectF> dayRects = new ArrayList<>();
    /**
     * Rebuilt by drawSlotHandles for the selected slot only; pressedSlot is an index into this
     * list.
     */
    public ArrayList<SlotHandle> slotHandles = new ArrayList<>();

    /**
     * Slot rectangles per day index, in the day's slot order, as last drawn. With a day selected,
     * only that day and later ones are drawn, so the keys run from selectedDayIndex to 6. The
     * touch handlers recover the first key as 7 minus the map size.
     */
    public Map<Integer, ArrayList<RectF>> dayRectsByDay = new HashMap<>();
    /**
     * Top and bottom pixel edges of each slot per day, filled alongside dayRectsByDay in the same
     * loop.
     */
    public Map<Integer, float[]> slotTops = new HashMap<>();
    public Map<Integer, float[]> slotBottoms = new HashMap<>();
    /**
     * Hit areas of the seven copy-to toggles, where the list index equals the day index. The list
     * is rebuilt on every draw that has a selected day.
     */
    public ArrayList<RectF> dayToggleRects = new ArrayList<>();
    /**
     * Copy-target flags keyed 0 to 6. clearDaySelection writes all seven keys, so size() is 7, and
     * copyScheduleToSelectedDays uses that as its loop bound.
     */
    public SparseBooleanArray selectedDays = new SparseBooleanArray();

    /**
     * Read once in the constructor; every paint and bitmap choice below depends on it, so a later
     * preference change does not affect an existing view.
     */
    public boolean whiteTheme = false;
    /**
     * True when the pressed handle is the slot's start edge. onTouchEvent sets it from the
     * handle's showStart flag, and dragSlotEdge reads it.
     */
    public boolean draggingTop;
    public Context context;
    public GestureDetector gestureDetector;
    public Schedule deviceSchedule;
    public Paint gridPaint;
    public Paint dividerPaint;
    public TextPaint hourTextPaint;
    public TextPaint scaleTextPaint;
    public TextPaint dayTextPaint;
    public Paint labelPaint;
    public Paint durationTextPaint;
    public Paint redPaint;
    public Paint orangePaint;
    public Paint greenPaint;
    public Paint bluePaint;
    public Paint greyPaint;
    /**
     * Index into the selected day's slots and into its rectangles in dayRectsByDay; -1 means no
     * slot is selected.
     */
    public int selectedSlot;
    /**
     * A day index from 0 to 6, or -1 when no day is selected. Any other value changes the whole
     * layout in drawWeekSchedule: earlier days are hidden and later ones shift.
     */
    public int selectedDayIndex;
    /**
     * Index into slotHandles of the handle under the last down event; -1 when no handle was hit.
     */
    public int pressedSlot;
    /**
     * Reassigned by many methods. After drawWeekSchedule runs with a schedule it holds day 6,
     * because the draw loop ends there, until a touch or setter replaces it.
     */
    public Schedule.Day selectedDay;
    public Bitmap handleBitmap, dayOnBitmap, dayOffBitmap;
    public Bitmap arrowUpBitmap, arrowDownBitmap;
    /**
     * Stays 0 until drawWeekSchedule copies the handle bitmap's width into it.
     */
    public float handleWidth;

    public DeviceScheduleTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        whiteTheme = Preferences.INSTANCE.readBoolean(Application.getInstance().getString(R.string.enableWhite));
        this.context = context;
        gestureDetector = new GestureDetector(context, this);

        // Resource dimensions are already in pixels; dpToPx converts literal dp values using the
        // screen density.
        rowHeight = getResources().getDimension(R.dimen.heat_time_schedule_row_height);
        strokeWidth = dpToPx(1.7f);
        rowTopOffset = getResources().getDimension(R.dimen.heat_time_schedule_row_top_offset);
        zeroOffset = dpToPx(0.0f);

        leftPadding = dpToPx(40.0f);
        rightPadding = dpToPx(16.0f);
        //columns totals
        columnStartX = dpToPx(50.0f);
        columnWidth = dpToPx(70.0f);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(whiteTheme ? this.context.getResources().getColor(R.color.w_grey) : Color.parseColor("#6D6E71"));
        gridPaint.setStrokeWidth(dpToPx(1.0f));

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(Color.parseColor("#f1f1f1"));
        dividerPaint.setStrokeWidth(dpToPx(3.0f));

        hourTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        hourTextPaint.setTextSize(spToPx(10.0f));
        hourTextPaint.setColor(whiteTheme ? this.context.getResources().getColor(R.color.w_grey) : Color.WHITE);

        scaleTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        scaleTextPaint.setTextSize(spToPx(10.0f));
        scaleTextPaint.setColor(whiteTheme ? this.context.getResources().getColor(R.color.w_grey) : Color.WHITE);

        dayTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        dayTextPaint.setTextSize(spToPx(14.0f));
        dayTextPaint.setColor(whiteTheme ? this.context.getResources().getColor(R.color.w_grey) : Color.WHITE);

        redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPaint.setColor(whiteTheme ? Color.parseColor("#FF5945") : Color.parseColor("#F82D26"));

        orangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        orangePaint.setColor(whiteTheme ? Color.parseColor("#FFC541") : Color.parseColor("#F5863C"));

        greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setColor(whiteTheme ? Color.parseColor("#7BBA88") : Color.parseColor("#93A26C"));

        bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bluePaint.setColor(whiteTheme ? Color.parseColor("#1CBBD4") : Color.parseColor("#00C0F3"));

        greyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greyPaint.setColor(whiteTheme ? Color.parseColor("#B4B5B7") : Color.DKGRAY);

        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(whiteTheme ? this.context.getResources().getColor(R.color.w_grey) : Color.WHITE);
        labelPaint.setTextSize(spToPx(10.0f));

        durationTextPaint = new TextPaint((Paint.ANTI_ALIAS_FLAG));
        durationTextPaint.setColor(whiteTheme ? this.context.getResources().getColor(R.color.w_grey) : Color.BLACK);
        durationTextPaint.setTextSize(spToPx(12));

        // -1 is the "nothing selected or pressed" sentinel tested throughout drawing and touch
        // handling.
        selectedSlot = -1;
        selectedDayIndex = -1;
        pressedSlot = -1;

        // Each bitmap is chosen by theme. The bitmap sizes feed the layout maths, so the handle
        // and toggle positions depend on which images are decoded.
        handleBitmap = BitmapFactory.decodeResource(getResources(),
                whiteTheme ? R.drawable.w_topeni_tydenni_prehled_okynko_se_zobackem_cas : R.drawable.ramecek_plan);

        dayOnBitmap = BitmapFactory.decodeResource(getResources(),
                whiteTheme ? R.drawable.w_topeni_tydenni_prehled_dny_on : R.drawable.topeni_tydenni_prehled_dny_on);

        dayOffBitmap = BitmapFactory.decodeResource(getResources(),
                whiteTheme ? R.drawable.w_topeni_tydenni_prehled_dny_off : R.drawable.topeni_tydenni_prehled_dny_off2);

        arrowUpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.w_ruzne_sipka_nahoru_off);
        arrowDownBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.w_ruzne_sipka_dolu_off);

        handleWidth = 0;
        // Fills all seven selectedDays keys before any draw or copy reads them.
        clearDaySelection();
    }

    /**
     * Width left between the horizontal paddings. Because leftPadding is static and
     * drawWeekSchedule rewrites it, the result changes after the first draw (40dp before, 35dp
     * after).
     */
    private float getCorrectedWidth() {
        return getWidth() - leftPadding - rightPadding;
    }

    /**
     * Draws a "copy to" heading, a thin vertical line and seven toggle bitmaps to the right of the
     * selected day, and records each toggle's hit rectangle for onDown. It draws nothing when no
     * day is selected, and it needs the selected day's rectangles stored by drawWeekSchedule in
     * the same pass.
     */
    public final void drawCopyToControls(Canvas canvas) {
        if (selectedDayIndex < 0) return;

        dayToggleRects.clear();

        float copyX;
        float topY;
        float bottomY;

        // With no selected slot, the column sits 7dp right of the day's bars; otherwise it sits
        // 7dp right of the first handle, so it clears the handle bitmaps. In both cases the
        // vertical span runs from the day's first slot top to its last slot bottom.
        if (selectedSlot < 0 || slotHandles.size() <= 0) {
            copyX = dayRectsByDay.get(selectedDayIndex).get(0).right + dpToPx(7.0f);
            topY = dayRectsByDay.get(selectedDayIndex).get(0).top;
            bottomY = dayRectsByDay.get(selectedDayIndex).get(dayRectsByDay.get(selectedDayIndex).size() - 1).bottom;
        } else {
            copyX = slotHandles.get(0).right + dpToPx(7.0f);
            topY = dayRectsByDay.get(selectedDayIndex).get(0).top;
            bottomY = dayRectsByDay.get(selectedDayIndex).get(dayRectsByDay.get(selectedDayIndex).size() - 1).bottom;
        }

        // The span is split into seven bands, and toggle i is placed at topY + (band + 7.9dp) * i.
        // For example, a 700 px span gives 100 px bands; with 7.9dp equal to 16 px, toggle 3
        // starts 348 px below topY.
        float rowHeight = (bottomY - topY) / 7.0f;

        int red = whiteTheme ? this.context.getResources().getColor(R.color.purple) : Color.parseColor("#00C0F3");
        Paint copyActiveTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        copyActiveTextPaint.setColor(red);

        copyActiveTextPaint.setTextSize(spToPx(12.0f));
        // gridPaint is shared with the divider lines in drawWeekSchedule, so its stroke is thinned
        // only for this line and restored to 1dp straight after.
        gridPaint.setStrokeWidth(dpToPx(0.8f));
        canvas.drawLine(copyX, topY, copyX, bottomY, gridPaint);
        gridPaint.setStrokeWidth(dpToPx(1.0f));
        // The heading is centred over the toggle column using the width of the text "COPY TO" as
        // measured with dayTextPaint.
        canvas.drawText(Application.getStringResource(R.string.temp_schedule_copy_to).toUpperCase(), copyX + dayOnBitmap.getWidth() / 2.0f - dayTextPaint.measureText("COPY TO") / 2.0f, dpToPx(20.0f), copyActiveTextPaint);

        for (int i = 0; i < 7; i++) {
            if (selectedDays.get(i)) {
                // Sunday's bitmap is pinned so that it ends exactly at bottomY, rather than
                // following the spacing formula used for the other six days.
                if (i == 6)
                    canvas.drawBitmap(dayOnBitmap, copyX, bottomY - dayOffBitmap.getHeight(), null);
                else
                    canvas.drawBitmap(dayOnBitmap, copyX, topY + (rowHeight + dpToPx(7.9f)) * i, null);

                // The shared hourTextPaint is restyled for each toggle to contrast with the on or
                // off bitmap. The change persists, so after the loop it keeps Sunday's style.
                hourTextPaint.setColor(whiteTheme ? Color.WHITE : Color.BLACK);
                hourTextPaint.setTypeface(Typeface.defaultFromStyle(whiteTheme ? Typeface.BOLD : Typeface.NORMAL));
            } else {
                if (i == 6)
                    canvas.drawBitmap(dayOffBitmap, copyX, bottomY - dayOffBitmap.getHeight(), null);
                else
                    canvas.drawBitmap(dayOffBitmap, copyX, topY + (rowHeight + dpToPx(7.9f)) * i, null);

                hourTextPaint.setColor(whiteTheme ? this.context.getResources().getColor(R.color.w_grey) : Color.WHITE);
                hourTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            // Sunday's hit rectangle starts at the formula position but ends at the bottom of its
            // pinned bitmap; the other six rectangles cover exactly their bitmaps. Label centring
            // measures with labelPaint, although the text is drawn with hourTextPaint.
            if (i == 6) {
                dayToggleRects.add(new RectF(copyX, topY + (rowHeight + dpToPx(7.9f)) * i, copyX + dayOnBitmap.getWidth(), bottomY - dayOffBitmap.getHeight() + dayOnBitmap.getHeight()));
                canvas.drawText(getResources().getString(dayNameIds[i]).toUpperCase(), copyX + dayOnBitmap.getWidth() / 2.0f - labelPaint.measureText(getResources().getString(dayNameIds[i])) / 2.0f, bottomY - dayOffBitmap.getHeight() + dayOnBitmap.getHeight() / 2.0f + labelPaint.getTextSize() / 3.0f, hourTextPaint);
            } else {
                dayToggleRects.add(new RectF(copyX, topY + (rowHeight + dpToPx(7.9f)) * i, copyX + dayOnBitmap.getWidth(), topY + dayOnBitmap.getHeight() + (rowHeight + dpToPx(7.9f)) * i));
                canvas.drawText(getResources().getString(dayNameIds[i]).toUpperCase(), copyX + dayOnBitmap.getWidth() / 2.0f - labelPaint.measureText(getResources().getString(dayNameIds[i])) / 2.0f, topY + dayOnBitmap.getHeight() / 2.0f + labelPaint.getTextSize() / 3.0f + (rowHeight + (dpToPx(7.9f))) * i, hourTextPaint);
            }
        }

    }

    /**
     * Places a handle bitmap on each movable edge of the selected slot, with its left side on the
     * slot's right side and its height centred on the edge, and labels it with that edge's time.
     * The first slot gets no top handle and the last slot gets no bottom handle, so a day's outer
     * edges cannot be grabbed.
     */
    public final void drawSlotHandles(Canvas canvas) {
        float topRowY = rowTopOffset + rowHeight;
        float bottomRowY = strokeWidth + rowTopOffset + rowHeight * 2;
        float barWidth = dpToPx(6.0f);
        //if slot isn't selected in selected day => don't waste time calculating it

        if (selectedSlot < 0 && selectedDayIndex < 0 || selectedDayIndex >= 7)
            return;

        // The earlier guard returns when neither a slot nor a day is selected, because && binds
        // tighter than ||, or when the day is out of range. This guard stops a selectedSlot left
        // over from a day that now has fewer slots.
        if (selectedSlot >= dayRectsByDay.get(selectedDayIndex).size()) return;

        // In the top-handle branch, selectedSlot != 0 holds, so showStart and showEnd are both
        // true. In the bottom-handle branch, both flags end up false. onTouchEvent reads showStart
        // as "drags the start", and the label uses showEnd.
        slotHandles.clear();

        //we need to add two slot handles (each slot handle has one side to popup)
        if (selectedSlot != 0)
            slotHandles.add(new SlotHandle(dayRectsByDay.get(selectedDayIndex).get(selectedSlot).right, dayRectsByDay.get(selectedDayIndex).get(selectedSlot).top - handleBitmap.getHeight() / 2.0f, dayRectsByDay.get(selectedDayIndex).get(selectedSlot).right + handleBitmap.getWidth(), dayRectsByDay.get(selectedDayIndex).get(selectedSlot).top + handleBitmap.getHeight() / 2.0f, selectedSlot != 0, true, deviceSchedule.findDay(selectedDayIndex).slots.get(selectedSlot).startMin, deviceSchedule.findDay(selectedDayIndex).slots.get(selectedSlot).endMin));
        if (selectedSlot != dayRectsByDay.get(selectedDayIndex).size() - 1)
            slotHandles.add(new SlotHandle(dayRectsByDay.get(selectedDayIndex).get(selectedSlot).right, dayRectsByDay.get(selectedDayIndex).get(selectedSlot).bottom - handleBitmap.getHeight() / 2.0f, dayRectsByDay.get(selectedDayIndex).get(selectedSlot).right + handleBitmap.getWidth(), dayRectsByDay.get(selectedDayIndex).get(selectedSlot).bottom + handleBitmap.getHeight() / 2.0f, selectedSlot == dayRectsByDay.get(selectedDayIndex).size() - 1, false, deviceSchedule.findDay(selectedDayIndex).slots.get(selectedSlot).startMin, deviceSchedule.findDay(selectedDayIndex).slots.get(selectedSlot).endMin));

        // The top handle shows the slot's start time and the bottom handle shows its end time. For
        // example, a slot from 420 to 540 gives "07:00" and "09:00". The minutes are captured when
        // the handle is built.
        for (SlotHandle h : slotHandles) {
            canvas.drawBitmap(handleBitmap, h.left, h.top, null);

            //draw popup text which we're moving
            String hours = formatMinutes(h.showEnd ? h.startMinute : h.endMinute);
            canvas.drawText(hours, h.left + handleBitmap.getWidth() / 2.0f - labelPaint.measureText(hours) / 2.0f + dpToPx(3.0f), h.top + handleBitmap.getHeight() / 2.0f + labelPaint.getTextSize() / 2.0f - dpToPx(1.5f), labelPaint);
        }

    }

    /**
     * Draws the day headings and slot bars, recording each slot's rectangle and pixel edges for
     * touch handling. With no day selected, all seven days fill equal columns. With one selected,
     * earlier days are skipped and the selected day moves to the first column with a wider bar,
     * labels and icons. Later days shift right to make room for the handles and the copy-to
     * column. Without a schedule, a fixed placeholder week is drawn. drawTimeScale must run first.
     */
    public final void drawWeekSchedule(Canvas canvas) {
        leftPadding = dpToPx(35.0f);
        minuteScale = (timelineBottom - timelineTop) / (60.0f * 24.0f);
        // dayWidth subtracts 100 raw pixels, not dp, from the view width before splitting it into
        // seven columns.
        float dayWidth = (getWidth() - 100) / 7.0f;

        dayRects.clear();
        dayRectsByDay.clear();
        slotTops.clear();
        slotBottoms.clear();

        if (deviceSchedule != null) {
            for (int i = 0; i <= 6; i++) {
                // Days before the selected day are skipped entirely, so no rectangles exist for
                // them and touches there find nothing.
                if (selectedDayIndex <= i || selectedDayIndex == -1) {

                    selectedDay = deviceSchedule.findDay(i);
                    handleWidth = handleBitmap.getWidth();

                    // Column position of the day. For example, selectedDayIndex 3 and i 5 give
                    // column 2; with no selection, column i is used.
                    int dayOffset = i;
                    if (!(selectedDayIndex > i)) {
                        int dayOffsetStart = selectedDayIndex == -1 ? 0 : selectedDayIndex;
                        dayOffset = i - dayOffsetStart;
                    }
                    // For the selected day and the days after it, foo is the handle width plus the
                    // toggle width plus 7dp, and paddingLeft is 18dp. These shift the later
                    // columns right and widen the selected bar. The selected day's bars still
                    // start at columnStartX, but foo does move its divider line.
                    float foo = 0;
                    float paddingLeft = 0;
                    if (selectedDayIndex != i) {
                        if (selectedDayIndex < 0) {
                            paddingLeft = dpToPx(0.0f);
                        } else if (selectedDayIndex < i) {
                            paddingLeft = dpToPx(18.0f);
                            foo = handleWidth + dayOnBitmap.getWidth() + dpToPx(7.0f);
                        } else {
                            paddingLeft = dpToPx(0.0f);
                        }


                    } else {
                        foo = handleWidth + dayOnBitmap.getWidth() + dpToPx(7.0f);
                        paddingLeft = dpToPx(18.0f);
                    }


                    float startMarginLeft = selectedDayIndex == i ? columnStartX : paddingLeft + foo + columnStartX;
                    float currentDayStartX = startMarginLeft + (dayOffset) * dayWidth;

                    // While a day is selected, every other day's heading is drawn at alpha 130 of
                    // 255.
                    if (selectedDayIndex > -1 && selectedDayIndex != i)
                        dayTextPaint.setAlpha(130);
                    else
                        dayTextPaint.setAlpha(255);

                    switch (i) {
                        case 0: {
                            canvas.drawText(Application.getStringResource(R.string.temp_schedule_monday_short).toUpperCase(), currentDayStartX, dpToPx(20.0f), dayTextPaint);
                            break;
                        }
                        case 1: {
                            canvas.drawText(Application.getStringResource(R.string.temp_schedule_tuesday_short).toUpperCase(), currentDayStartX, dpToPx(20.0f), dayTextPaint);
                            break;
                        }
                        case 2: {
                            canvas.drawText(Application.getStringResource(R.string.temp_schedule_wednesday_short).toUpperCase(), currentDayStartX, dpToPx(20.0f), dayTextPaint);
                            break;
                        }
                        case 3: {
                            canvas.drawText(Application.getStringResource(R.string.temp_schedule_thursday_short).toUpperCase(), currentDayStartX, dpToPx(20.0f), dayTextPaint);
                            break;
                        }
                        case 4: {
                            canvas.drawText(Application.getStringResource(R.string.temp_schedule_friday_short).toUpperCase(), currentDayStartX, dpToPx(20.0f), dayTextPaint);
                            break;
                        }
                        case 5: {
                            canvas.drawText(Application.getStringResource(R.string.temp_schedule_saturday_short).toUpperCase(), currentDayStartX, dpToPx(20.0f), dayTextPaint);
                            break;
                        }
                        case 6: {
                            canvas.drawText(Application.getStringResource(R.string.temp_schedule_sunday_short).toUpperCase(), currentDayStartX, dpToPx(20.0f), dayTextPaint);
                            break;
                        }
                    }


                    // A fresh list per day keeps the list already stored in the map for the
                    // previous day intact.
                    dayRects = new ArrayList<>();
                    float[] tops = new float[selectedDay.slots.size()];
                    float[] bottoms = new float[selectedDay.slots.size()];
                    int columnIndex = 0;

                    for (Schedule.Slot slot : selectedDay.slots) {
                        columnIndex++;
                        Paint paint;
                        String percentString = "";
                        Bitmap icon = null;
                        // Switch devices: mode 1 is blue, and mode 0 or any other mode is grey. No
                        // text or icon is drawn.
                        if (deviceType == Device.DeviceKind.switch_type) {
                            switch (slot.mode) {
                                case 0: {
                                    paint = greyPaint;
                                    percentString = "";
                                    break;
                                }
                                case 1: {
                                    paint = bluePaint;
                                    percentString = "";
                                    break;
                                }
                                default: {
                                    paint = greyPaint;
                                    break;
                                }
                            }
                        } else if (deviceType == Device.DeviceKind.shutters_type) {
                            // Shutters: mode 1 is blue with an up arrow, and every other mode is
                            // green with a down arrow.
                            switch (slot.mode) {
                                case 0: {
                                    paint = greenPaint;
                                    percentString = "";
                                    icon = arrowDownBitmap;
                                    break;
                                }
                                case 1: {
                                    paint = bluePaint;
                                    percentString = "";
                                    icon = arrowUpBitmap;
                                    break;
                                }
                                case 2: {
                                    paint = greenPaint;
                                    percentString = "";
                                    icon = arrowDownBitmap;
                                    break;
                                }
                                default: {
                                    paint = greenPaint;
                                    icon = arrowDownBitmap;
                                    break;
                                }
                            }
                        } else if (deviceType == Device.DeviceKind.rgb) {
                            // RGB: mode 1 is grey and labelled with setting 1's label. Other modes
                            // colour the bar with settings[mode - 1] and scale its label from
                            // 0–255 to a percentage; for example, "128" gives 128/255*100 = 50.2,
                            // shown as "50%". The shared redPaint is recoloured and keeps that
                            // colour afterwards.
                            switch (slot.mode) {
                                case 1: {
                                    paint = greyPaint;
                                    percentString = deviceSchedule.findSetting(1).label + "%";
                                    break;
                                }
                                default: {
                                    paint = redPaint;
                                    paint.setColor(Color.argb(255, deviceSchedule.settings[slot.mode - 1].red, deviceSchedule.settings[slot.mode - 1].green, deviceSchedule.settings[slot.mode - 1].blue));
                                    int intdtpercentString = (int) Math.round((Integer.parseInt(deviceSchedule.settings[slot.mode - 1].label) / (double) 255.0f * (double) 100.0f));

                                    percentString = String.valueOf(intdtpercentString) + "%";
                                    break;
                                }
                            }
                        } else if (deviceType == Device.DeviceKind.white) {
                            // White devices use the same percentage conversion, but the bar colour
                            // comes from colorForLevel applied to the setting's white value.
                            switch (slot.mode) {
                                case 1: {
                                    paint = greyPaint;
                                    percentString = deviceSchedule.findSetting(1).label + "%";
                                    break;
                                }
                                default: {
                                    paint = redPaint;
                                    paint.setColor(colorForLevel(deviceSchedule.settings[slot.mode - 1].white));
                                    int intdtpercentString = (int) Math.round((Integer.parseInt(deviceSchedule.settings[slot.mode - 1].label) / (double) 255.0f * (double) 100.0f));

                                    percentString = String.valueOf(intdtpercentString) + "%";
                                    break;
                                }
                            }
                        } else {
                            // Other kinds use findSetting(mode).label plus "%" as the text. Mode 1
                            // is grey, 2 green, 3 orange, 4 red, and anything else blue.
                            percentString = deviceSchedule.findSetting(slot.mode).label + "%";
                            switch (slot.mode) {
                                case 1: {
                                    paint = greyPaint;
                                    break;
                                }
                                case 2: {
                                    paint = greenPaint;
                                    break;
                                }
                                case 3: {
                                    paint = orangePaint;
                                    break;
                                }
                                case 4: {
                                    paint = redPaint;
                                    break;
                                }
                                default: {
                                    paint = bluePaint;
                                    break;
                                }
                            }
                        }

                        // Alpha is set on a shared paint for every slot, so it must be put back to
                        // 255 for full-opacity slots, or a dimmed value would carry over.
                        if (selectedDayIndex > -1 && selectedDayIndex != i)
                            paint.setAlpha(130);
                        else
                            paint.setAlpha(255);

                        // Minutes become pixels from timelineTop. For example, with minuteScale
                        // 0.5, a slot from 360 to 480 gets top = timelineTop + 180 and bottom =
                        // top + 60.
                        float top = timelineTop + slot.startMin * minuteScale;
                        float bottom = top + (slot.endMin - slot.startMin) * minuteScale;
                        tops[columnIndex - 1] = top;
                        bottoms[columnIndex - 1] = bottom;


                        String durationText = percentString;

                        // The selected day's bar runs from columnStartX to paddingLeft +
                        // columnWidth, making it 18dp wider than the others. Its text is
                        // right-aligned near the bottom only if the bar is taller than the text
                        // size, and its icon only if the bar is taller than the icon plus 5dp.
                        if (selectedDayIndex == i) {
                            canvas.drawRect(columnStartX + (dayOffset) * dayWidth, top, paddingLeft + columnWidth + (dayOffset) * dayWidth, bottom, paint);
                            dayRects.add(new RectF(columnStartX + (dayOffset) * dayWidth, top, paddingLeft + columnWidth + (dayOffset) * dayWidth, bottom));
                            float height = (bottom - top);
                            if (height > durationTextPaint.getTextSize()) {
                                canvas.drawText(durationText, paddingLeft + columnWidth + (dayOffset) * dayWidth - durationTextPaint.measureText(durationText) - dpToPx(3.0f), bottom - dpToPx(5.0f), durationTextPaint);
                            }

                            if (icon != null && height > icon.getHeight() + dpToPx(5)) {
                                canvas.drawBitmap(icon, paddingLeft + columnWidth + (dayOffset) * dayWidth - icon.getWidth() - dpToPx(3.0f), bottom - icon.getHeight() - dpToPx(5.0f), null);
                            }
                        } else {
                            // Every other day is shifted by foo + paddingLeft and drawn without
                            // text or icon, but still records its rectangle for touch handling.
                            canvas.drawRect(columnStartX + (foo + paddingLeft) + (dayOffset) * dayWidth, top, columnWidth + (foo + paddingLeft) + (dayOffset) * dayWidth, bottom, paint);
                            dayRects.add(new RectF(columnStartX + (foo + paddingLeft) + (dayOffset) * dayWidth, top, columnWidth + (foo + paddingLeft) + (dayOffset) * dayWidth, bottom));
                        }

                    }


                    dayRectsByDay.put(i, dayRects);
                    slotTops.put(i, tops);
                    slotBottoms.put(i, bottoms);



                    // A vertical separator follows each drawn column except Sunday's.
                    if (i != 6)
                        canvas.drawLine(foo + paddingLeft + dpToPx(82.0f) + (dayOffset) * dayWidth, minuteScale * 45.0f, foo + paddingLeft + dpToPx(82.0f) + (dayOffset) * dayWidth, leftPadding + minuteScale * (24 * 60), gridPaint);
                }

            }
        } else {
            // Placeholder week: each heading has its own x offset, and each day gets bands bounded
            // at minutes 95, 500, 750, 1150, 1300 and 1440. These bands are measured from y 0
            // rather than from timelineTop, and no rectangles are recorded, so touches find
            // nothing.
            for (int i = 0; i <= 6; i++) {

                switch (i) {
                    case 0: {
                        canvas.drawText(Application.getStringResource(R.string.temp_schedule_monday_short).toUpperCase(), dpToPx(43.0f) + i * dayWidth, dpToPx(20.0f), dayTextPaint);
                        break;
                    }
                    case 1: {
                        canvas.drawText(Application.getStringResource(R.string.temp_schedule_tuesday_short).toUpperCase(), dpToPx(46.0f) + i * dayWidth, dpToPx(20.0f), dayTextPaint);
                        break;
                    }
                    case 2: {
                        canvas.drawText(Application.getStringResource(R.string.temp_schedule_wednesday_short).toUpperCase(), dpToPx(44.0f) + i * dayWidth, dpToPx(20.0f), dayTextPaint);
                        break;
                    }
                    case 3: {
                        canvas.drawText(Application.getStringResource(R.string.temp_schedule_thursday_short).toUpperCase(), dpToPx(46.0f) + i * dayWidth, dpToPx(20.0f), dayTextPaint);
                        break;
                    }
                    case 4: {
                        canvas.drawText(Application.getStringResource(R.string.temp_schedule_friday_short).toUpperCase(), dpToPx(50.0f) + i * dayWidth, dpToPx(20.0f), dayTextPaint);
                        break;
                    }
                    case 5: {
                        canvas.drawText(Application.getStringResource(R.string.temp_schedule_saturday_short).toUpperCase(), dpToPx(45.0f) + i * dayWidth, dpToPx(20.0f), dayTextPaint);
                        break;
                    }
                    case 6: {
                        canvas.drawText(Application.getStringResource(R.string.temp_schedule_sunday_short).toUpperCase(), dpToPx(45.0f) + i * dayWidth, dpToPx(20.0f), dayTextPaint);
                        break;
                    }
                }

                if (i == 0) {
                    canvas.drawRect(columnStartX + (i) * dayWidth, minuteScale * 95.0f, columnWidth + (i) * dayWidth, minuteScale * 500.0f, bluePaint);
                    canvas.drawRect(columnStartX + (i) * dayWidth, minuteScale * 500.0f, columnWidth + (i) * dayWidth, minuteScale * 750.0f, orangePaint);
                    canvas.drawRect(columnStartX + (i) * dayWidth, minuteScale * 750.0f, columnWidth + (i) * dayWidth, minuteScale * 1150.0f, greenPaint);
                    canvas.drawRect(columnStartX + (i) * dayWidth, minuteScale * 1150.0f, columnWidth + (i) * dayWidth, minuteScale * 1300.0f, redPaint);
                    canvas.drawRect(columnStartX + (i) * dayWidth, minuteScale * 1300.0f, columnWidth + (i) * dayWidth, minuteScale * (24 * 60), bluePaint);
                } else {
                    canvas.drawRect(columnStartX + (i) * dayWidth, minuteScale * 95.0f, columnWidth + (i) * dayWidth, minuteScale * 500.0f, bluePaint);
                    canvas.drawRect(columnStartX + (i) * dayWidth, minuteScale * 500.0f, columnWidth + (i) * dayWidth, minuteScale * 750.0f, orangePaint);
                    canvas.drawRect(columnStartX + (i) * dayWidth, minuteScale * 750.0f, columnWidth + (i) * dayWidth, minuteScale * 1150.0f, greenPaint);
                    canvas.drawRect(columnStartX + (i) * dayWidth, minuteScale * 1150.0f, columnWidth + (i) * dayWidth, minuteScale * 1300.0f, redPaint);
                    canvas.drawRect(columnStartX + (i) * dayWidth, minuteScale * 1300.0f, columnWidth + (i) * dayWidth, minuteScale * (24 * 60), bluePaint);
                }

                if (i != 6) {
                    canvas.drawLine(dpToPx(82.0f) + i * dayWidth, minuteScale * 45.0f, dpToPx(82.0f) + i * dayWidth, minuteScale * (24 * 60), gridPaint);
                }
            }
        }


    }

    /**
     * Draws hour labels at a raw x of 35 px and defines the timeline bounds as a side effect. The
     * height below a 43dp top margin is split into 96 quarter-hour steps, with a label on every
     * fourth step. Because drawWeekSchedule uses timelineTop and timelineBottom, this method must
     * run before it.
     */
    public final void drawTimeScale(Canvas canvas) {
        float startY = dpToPx(43.0f) + gridPaint.getStrokeWidth();
        float textHeight = scaleTextPaint.getFontMetrics().descent - scaleTextPaint.getFontMetrics().ascent;
        // Free height is the view height minus 38 grid stroke widths. For example, a 1000 px view
        // with a 2 px stroke leaves 924 px, giving 9.625 px per step.
        float freeHeight = getHeight() - gridPaint.getStrokeWidth() * 38;
        float rowHeight = freeHeight / (24.0f * 4);
        float y;

        y = startY + 0 * rowHeight;
        // The timeline starts one text height above the first step, so minute 0 lines up with the
        // "0" label area.
        timelineTop = y - textHeight;

        canvas.drawText("0", 35, y - textHeight / 2.0f, scaleTextPaint);


        for (int i = 1; i <= (24 * 4); i++) {
            y = startY + i * rowHeight;
            String hour;

            // Every 24 steps (6 hours) a fixed string is used, matching i / 4; for example, i 48
            // gives "12". At step 96, timelineBottom is set half a text height above that step.
            if (i % 24 == 0) {
                switch (i / 24) {
                    case 1: {
                        hour = "6";
                        break;
                    }
                    case 2: {
                        hour = "12";
                        break;
                    }
                    case 3: {
                        hour = "18";
                        break;
                    }
                    case 4: {
                        hour = "24";
                        timelineBottom = y - textHeight / 2.0f;
                        break;
                    }
                    default: {
                        hour = "N/A";
                        break;
                    }
                }
                float textWidth = scaleTextPaint.measureText(hour);

                canvas.drawText(hour, 35, y - textHeight / 2.0f, scaleTextPaint);
            } else if (i % 4 == 0) {
                // Remaining full hours come from the step count; for example, i 36 gives "9".
                hour = String.valueOf(i / 4);
                float textWidth = scaleTextPaint.measureText(hour);

                canvas.drawText(hour, 35, y - textHeight / 2.0f, scaleTextPaint);
            }
        }
    }

    public Schedule getDeviceSchedule() {
        return deviceSchedule;
    }

    /**
     * Runs for each down event through the detector. It stores the hit handle's index in
     * pressedSlot, then makes the day of any non-empty slot under the finger the selectedDay, or
     * else toggles a copy-target day. A true result makes onTouchEvent return early, so a down on
     * a handle that is over neither a bar nor a toggle returns false and reaches the drag code.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        pressedSlot = -1;

        int index = 0;
        for (SlotHandle h : slotHandles) {
            if (e.getY() > h.top && e.getY() < h.bottom && e.getX() > h.left && e.getX() < h.right) {
                pressedSlot = index;
                break;
            }
            index++;
        }
        // First drawn day index. For example, when days 3 to 6 are drawn, the size is 4 and the
        // offset is 3.
        int startOffset = 7 - dayRectsByDay.size();

        for (int i = 0; i < dayRectsByDay.size(); i++) {
            int actualDay = i + startOffset;
            for (RectF r : dayRectsByDay.get(actualDay)) {
                // Zero-width rectangles are ignored. Setting selectedDay here gives onLongPress
                // and onSingleTapUp the touched day.
                if (r.contains(e.getX(), e.getY()) && r.left != r.right) {
                    selectedDay = this.deviceSchedule.findDay(actualDay);
                    return true;
                }
            }
        }

        index = 0;
        // Copy targets flip on the down event itself; toggleDaySelection ignores the selected day.
        for (RectF r : dayToggleRects) {
            if (r.contains(e.getX(), e.getY())) {
                toggleDaySelection(index);
                return true;
            }
            index++;
        }

        return false;
    }

    /**
     * The order is required: each draw step reads fields written by the previous one.
     */
    @Override
    public void onDraw(Canvas canvas) {
        drawTimeScale(canvas);
        drawWeekSchedule(canvas);
        drawSlotHandles(canvas);
        drawCopyToControls(canvas);
    }

    /**
     * Finds the slot under the finger across the drawn days; the loops do not stop early, so if
     * rectangles overlap, the last match wins. It opens TempScheduleDialog with that slot, its day
     * and slot index, and whether selectedDay has exactly one slot. The hosting context must
     * implement ScheduleHandler and be a FragmentActivity, or the casts throw ClassCastException.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        int startOffset = 7 - dayRectsByDay.size();
        int selected;
        int dayIndex;

        selected = -1;
        dayIndex = -1;

        for (int i = 0; i < dayRectsByDay.size(); i++) {
            int actualDay = i + startOffset;
            int o = 0;
            for (RectF r : dayRectsByDay.get(actualDay)) {
                if (r.contains(e.getX(), e.getY())) {
                    selected = o;
                    dayIndex = actualDay;
                }
                o++;
            }
        }

        if (selected == -1) return;

        TempScheduleDialog dialog = TempScheduleDialog.newInstance(this.deviceSchedule, this.deviceSchedule.findDay(dayIndex).slots.get(selected), dayIndex, selected, selectedDay.slots.size() == 1);
        dialog.setEditListener((ScheduleHandler) getContext());
        dialog.a(((FragmentActivity) getContext()).d(), "scheduleEditDialog");

    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * Selects the tapped slot and its day. It returns false at once when selectedDay has no slots;
     * selectedDay is the day set by onDown, or else the last drawn day. Moving to a different day
     * clears the copy targets and calls setFlipperPage(true) on the hosting
     * ActivityDeviceTimeSchedule. Returning true stops onTouchEvent from treating this up event as
     * the end of a drag.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        if (selectedDay.slots.size() == 0) return false;

        int startOffset = 7 - dayRectsByDay.size();

        for (int i = 0; i < dayRectsByDay.size(); i++) {
            int actualDay = i + startOffset;
            int o = 0;
            for (RectF r : dayRectsByDay.get(actualDay)) {
                if (r.contains(e.getX(), e.getY())) {
                    selectedSlot = o;
                    if (selectedDayIndex != actualDay) {
                        clearDaySelection();
                        ((ActivityDeviceTimeSchedule) context).setFlipperPage(true);
                    }
                    selectedDayIndex = actualDay;
                    selectedDay = this.deviceSchedule.findDay(selectedDayIndex);
                    invalidate();
                    return true;
                }
                o++;
            }
        }
        return false;

    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector consumes downs and taps that its callbacks accept. Move events return
        // onScroll's false, so the drag code below receives them.
        if (gestureDetector.onTouchEvent(ev)) return true;

        boolean deviationFix = false;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            default:

                if (pressedSlot >= 0) {
                    SlotHandle handle = slotHandles.get(pressedSlot);
                    // The middle clause holds for any y, and the last fails only when y equals the
                    // handle bottom exactly. So once a handle is pressed, the drag continues
                    // wherever the finger goes.
                    if (handle.top < handle.bottom && (!(ev.getY() < handle.top) || !(ev.getY() > handle.top)) && (ev.getY() < handle.bottom || ev.getY() > handle.bottom)) {
                        deviationFix = true;
                        draggingTop = handle.showStart;
                    }
                }


                boolean consumed = deviationFix;

                if (!consumed) return false;

                // Without a selected slot there is no rectangle or slot for dragSlotEdge to index.
                if (selectedSlot == -1) {
                    return false;
                }
                dragSlotEdge(ev);
                return true;

            // An up or cancel that the detector did not consume, including the end of a drag,
            // commits the selected day. Normalising the day returns the updated index of the
            // selected slot, and the view is then redrawn.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectedDay = this.deviceSchedule.findDay(selectedDayIndex);
                selectedDay.commit();
                selectedSlot = selectedDay.normalize(selectedSlot);
                Log.e(null, "" + selectedSlot);
                invalidate();
                return true;

        }
    }

    /**
     * The schedule must be non-null, because its type is read immediately.
     */
    public void setDeviceSchedule(Schedule schedule) {
        this.deviceSchedule = schedule;
        deviceType = this.deviceSchedule.type;
        invalidate();
    }

    /**
     * Loads the schedule from DeviceScheduleTable by server id; the result must be non-null for
     * the same reason.
     */
    public void setDeviceScheduleById(String id) {
        this.deviceSchedule = DeviceScheduleTable.getByServerId(id);
        deviceType = this.deviceSchedule.type;
        invalidate();
    }

    /**
     * Returning false from onFling and onScroll lets move events fall through to onTouchEvent's
     * drag handling.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * Replaces the slots of every checked day with new Slot copies of the selected day's slots,
     * copying mode, duration, start, end and original bounds, so later edits to one day leave the
     * others alone. toggleDaySelection never checks the selected day, so the source is never
     * overwritten. The loop bound relies on keys 0 to 6 being present.
     */
    public void copyScheduleToSelectedDays() {

        int num_days = selectedDays.size();
        Schedule.Day currentDay;
        for (int i = 0; i < num_days; i++) {
            if (!selectedDays.get(i)) continue;
            currentDay = this.deviceSchedule.findDay(i);
            currentDay.slots = new ArrayList<>();
            for (Schedule.Slot slot : deviceSchedule.findDay(selectedDayIndex).slots) {
                Schedule.Slot copy = new Schedule.Slot(slot.mode, slot.duration);
                copy.startMin = slot.startMin;
                copy.endMin = slot.endMin;
                copy.origEnd = slot.origEnd;
                copy.origStart = slot.origStart;
                currentDay.slots.add(copy);
            }

        }
        invalidate();
    }

    /**
     * For example, at density 2.0, 7dp becomes 14 px. spToPx also applies the user's font scale.
     */
    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public final float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * The selected day cannot become a copy target. Any other index flips between checked and
     * unchecked.
     */
    public final void toggleDaySelection(int index) {
        if (index == selectedDayIndex) return;

        boolean new_value = !selectedDays.get(index);
        selectedDays.put(index, new_value);
    }

    /**
     * Writes explicit false values rather than clearing the array, so the key count stays at
     * seven.
     */
    public final void clearDaySelection() {
        for (int i = 0; i < 7; i++)
            selectedDays.put(i, false);
    }

    /**
     * For example, 615 gives "10:15" and 1440 gives "24:00". String.format uses the default
     * locale.
     */
    public final String formatMinutes(int minutes) {
        int hour = minutes / 60;
        minutes -= hour * 60;
        StringBuilder builder = new StringBuilder();

        builder.append(String.format("%02d", hour));
        builder.append(":");
        builder.append(String.format("%02d", minutes));
        return builder.toString();
    }

    /**
     * Applies the entry to the day at selectedDayIndex, so a day must be selected. The day
     * argument is passed on to applySlot unchanged.
     */
    public void updateEntry(Schedule.Slot entry, int day) {
        selectedDay = deviceSchedule.findDay(selectedDayIndex);
        selectedDay.applySlot(entry, day);
        invalidate();
    }

    /**
     * Same as updateEntry, but the target day is named explicitly by forceDay instead of taken
     * from the selection.
     */
    public void updateEntryInDay(Schedule.Slot entry, int day, int forceDay) {
        selectedDay = deviceSchedule.findDay(forceDay);
        selectedDay.applySlot(entry, day);
        invalidate();
    }

    /**
     * Sets a mode through setModeForType, stores the index it returns, then clears both selection
     * indices and redraws.
     */
    public void selectEntry(int id, int day) {
        selectedDay = deviceSchedule.findDay(day);
        selectedSlot = selectedDay.setModeForType(id, deviceSchedule.type);
        clearSelection();
        invalidate();
    }

    /**
     * On down or move, shifts the dragged edge by a third of the finger's pixel distance from the
     * edge as last drawn, converted to minutes. It rejects changes that would leave the bar
     * shorter than 30 px, clamps to the day, and calls the day's adjust. Other actions only
     * redraw.
     */
    public final void dragSlotEdge(MotionEvent ev) {
        Schedule.Slot slot = deviceSchedule.findDay(selectedDayIndex).slots.get(selectedSlot);
        RectF rect = dayRectsByDay.get(selectedDayIndex).get(selectedSlot);

        float originalTop = slot.startMin;
        float originalBottom = slot.endMin;
        selectedDay = deviceSchedule.findDay(selectedDayIndex);

        switch (ev.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The distance is positive when the finger is outside the edge (above the top or
                // below the bottom). For example, with minuteScale 0.5 and the finger 30 px above
                // the top, the start moves 30 / 0.5 / 3 = 20 minutes earlier.
                int distance = (int) (draggingTop ? rect.top - ev.getY() : ev.getY() - rect.bottom);
                if (draggingTop) {
                    originalTop = slot.startMin - distance / minuteScale / 3;
                } else {
                    originalBottom = slot.endMin + distance / minuteScale / 3;
                }

                // The minimum height is in pixels; at 0.5 px per minute, 30 px means 60 minutes. A
                // rejected move returns before the redraw and leaves the slot unchanged.
                if ((originalBottom - originalTop) * minuteScale < 30) return;

                // The int casts truncate toward zero, so fractional minutes are dropped.
                slot.startMin = (int) originalTop;
                slot.endMin = (int) originalBottom;
                // Only the dragged edge changes, so at most one bound can leave the 0–1440 range
                // on a given event.
                if (slot.startMin < 0) slot.startMin = 0;
                else if (slot.endMin > 24 * 60) slot.endMin = 24 * 60;

                // The new bounds are written before adjust is given the edge direction and slot
                // index.
                this.selectedDay.adjust(draggingTop, selectedSlot);

        }
        invalidate();
    }


    /**
     * Resetting both indices returns drawWeekSchedule to the full seven-column layout and stops
     * handles and copy controls from being drawn.
     */
    public void clearSelection() {
        selectedDayIndex = -1;
        selectedSlot = -1;
        invalidate();
    }

    /**
     * The RectF bounds serve as the hit area for onDown. The start and end minutes are the values
     * at draw time and are used for the handle label.
     */
    private class SlotHandle extends RectF {
        public boolean showStart;
        public boolean showEnd;
        public int startMinute;
        public int endMinute;

        public SlotHandle(float left, float top, float right, float bottom, boolean showStart, boolean showEnd, int startMinute, int endMinute) {
            super(left, top, right, bottom);
            this.showStart = showStart;
            this.showEnd = showEnd;
            this.startMinute = startMinute;
            this.endMinute = endMinute;
        }
    }

    /**
     * Clamps the level to 10–245, inverts it into 0–235, and picks a palette entry in steps of 8.
     * For example, level 100 becomes 145, which falls in 144–152, giving index 18. Level 10
     * becomes 235, which is past index 28's range of 224–232, so it takes index 29.
     */
    public int colorForLevel(int level) {

        int color;

        if (level > 245)
            level = 245;

        if (level < 10)
            level = 10;

        // the palette is indexed by the inverted level in steps of 8
        level = 255 - level - 10;

        // The palette has 30 entries. Index 0 covers values below 9, index i from 1 to 28 covers
        // 8i to 8(i+1) with the lower index winning at shared ends (16 gives 1), and index 29
        // covers the rest.
        int[] gmColors={-1473228,-1275082,-1208521,-1075910,-942788,-744641,
        -742847,-1003454,-1263805,-1524156,-1653946,-1914554,-1913270,-1781682,-1650351,
        -1453226,-1387431,-1190048,-1386383,-2240386,-858465,-924000,-791629,-659255,-461610,
        -329756,-131852,-66059,-1,-1};

        // The last iteration returns unconditionally, so the loop always yields a palette entry.
        for(int i=0;i<gmColors.length;i++)
        {

            if (i==0 && level<9)
            {
                color=gmColors[i];
                return color;
            }

            if (i<gmColors.length-1 && i!=0 )
            {
                if (level>=i*8 && level<=(i+1)*8)
                {
                    color=gmColors[i];
                    return color;
                }
            }
            else if (i>=gmColors.length-1)
            {
                color=gmColors[i];
                return color;
            }
        }
        color = 0;

        return color;
    }


}
