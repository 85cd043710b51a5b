/*
 * Draws a weekly heating schedule as a custom touch view and lets the user edit it. It shows a
 * column of hour labels, seven day columns of coloured time slots, drag handles with times for the
 * selected slot, and a strip of copy-to day toggles. onDraw must run drawHourLabels first, because
 * it sets the vertical time axis that drawSchedule turns into pixelsPerMinute and segment
 * rectangles. Those rectangles, kept in segmentRects, are what drawHandles, drawCopyControls and
 * every touch callback hit-test against. Taps select a slot, long presses open an edit dialog, and
 * moves on a pressed handle reshape the slot through dragSegment.
 */
package cz.dratemex.ihcmarf.heating;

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

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.util.Preferences;
import app.dialog.HostFragment;
import app.callback.ScheduleHandler;
import app.device.HeatingSchedule;
import app.database.TempScheduleTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The view is its own gesture listener: gestureDetector calls onDown, onSingleTapUp and
 * onLongPress, while onTouchEvent handles handle drags that the detector does not consume.
 */
public class HeatScheduleTimeView extends View implements GestureDetector.OnGestureListener {

    /**
     * Indexed by day number, 0 being Monday through 6 being Sunday, matching the keys of copyDays
     * and the order of copyRects.
     */
    public static final int[] dayShortNames = {
            R.string.temp_schedule_monday_short,
            R.string.temp_schedule_tuesday_short,
            R.string.temp_schedule_wednesday_short,
            R.string.temp_schedule_thursday_short,
            R.string.temp_schedule_friday_short,
            R.string.temp_schedule_saturday_short,
            R.string.temp_schedule_sunday_short
    };

    public Paint linePaint;
    public Paint gridPaint;
    public TextPaint dayLabelPaint;
    public TextPaint hourPaint;
    public TextPaint weekdayPaint;
    /**
     * The four slot paints are shared by every slot and day, so drawSchedule sets their alpha
     * before each use; a dimmed value would otherwise carry over to the next slot drawn.
     */
    public Paint tempRedPaint;
    public Paint warmPaint;
    public Paint comfortPaint;
    public Paint ecoPaint;
    /**
     * Read once in the constructor; every paint colour and bitmap is chosen from it there, so a
     * later change of the preference only shows in a newly built view.
     */
    public boolean whiteTheme = false;

    public GestureDetector gestureDetector;

    /**
     * These layout values are static, so all instances share them and each constructor overwrites
     * them; drawSchedule also resets timelineMargin to 35dp on every draw.
     */
    public static float rowHeight;      // row height in pixels
    public static float dividerGap;     // space between rows in pixels
    public static float rowTopOffset;  // top spacing before first row in pixels
    public static float topPadding;
    public static float timelineMargin;
    public static float rightMargin;
    public static float columnStart;    // x where the schedule segments start
    public static float columnWidth;
    /**
     * Set by drawSchedule as the axis height over 1440 minutes and 0 before the first draw; e.g. a
     * 720 px span from midnight to 24:00 gives 0.5 px per minute.
     */
    public float pixelsPerMinute;
    /**
     * Y of midnight on the time axis, written by drawHourLabels one text height above the "0" grid
     * point.
     */
    public float timeOriginY;

    /**
     * Y of the 24:00 label, written by drawHourLabels only when it reaches the 96th quarter-hour
     * step.
     */
    public float hour24Y;

    /**
     * Holds the rectangles of the day being drawn; drawSchedule gives each day a fresh list and
     * stores it in segmentRects.
     */
    public ArrayList<RectF> dayRects = new ArrayList<>();
    /**
     * Index into the selected day's slots, or -1 when no slot is selected.
     */
    public int selectedSegment;
    /**
     * Index into handles of the handle hit by the last down event, or -1 when none was hit.
     */
    public int pressedHandle;
    public boolean dragFromTop;    // true - drag the top (start) handle, false - drag the bottom (end) handle
    /**
     * Day 0 to 6 whose column is expanded for editing, or -1; when set, drawSchedule skips earlier
     * days so this day becomes the first column.
     */
    public int selectedDayIndex;
    public Context context;

    /**
     * Reassigned by drawing, touch callbacks and update methods; after a full draw it points at
     * the last day drawn, which is Sunday.
     */
    public HeatingSchedule.DaySchedule selectedDay;

    /**
     * Rebuilt by drawHandles on each draw and hit-tested by onDown; it holds zero, one or two
     * handles.
     */
    public ArrayList<HandleRect> handles = new ArrayList<>();

    /**
     * Builds every paint and bitmap from the theme and sets the shared layout sizes; all selection
     * indexes start at -1, so nothing is selected.
     */
    public HeatScheduleTimeView(Context c, AttributeSet a) {
        super(c, a);

        whiteTheme = Preferences.INSTANCE.readBoolean(Application.getInstance().getString(R.string.enableWhite));

        context = c;

        gestureDetector = new GestureDetector(c, this);

        // Row sizes come from dimension resources; the margins and column positions are fixed dp
        // values turned into pixels.
        rowHeight = getResources().getDimension(R.dimen.heat_time_schedule_row_height);
        dividerGap = dpToPx(1.7f);
        rowTopOffset = getResources().getDimension(R.dimen.heat_time_schedule_row_top_offset);
        topPadding = dpToPx(0);
        timelineMargin = dpToPx(40);
        rightMargin = dpToPx(16);
        columnStart = dpToPx(50);
        columnWidth = dpToPx(70);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(whiteTheme ? context.getResources().getColor(R.color.w_grey) : Color.parseColor("#6D6E71"));
        linePaint.setStrokeWidth(dpToPx(1));
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.parseColor("#f1f1f1"));
        gridPaint.setStrokeWidth(dpToPx(3));
        dayLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        dayLabelPaint.setTextSize(spToPx(10));
        dayLabelPaint.setColor(whiteTheme ? context.getResources().getColor(R.color.w_grey) : Color.WHITE);
        hourPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        hourPaint.setTextSize(spToPx(10));
        hourPaint.setColor(whiteTheme ? context.getResources().getColor(R.color.w_grey) : Color.WHITE);
        weekdayPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        weekdayPaint.setTextSize(spToPx(14));
        weekdayPaint.setColor(whiteTheme ? context.getResources().getColor(R.color.w_grey) : Color.WHITE);
        tempRedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tempRedPaint.setColor(Color.parseColor(whiteTheme ? "#FF5945" : "#F82D26"));
        warmPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        warmPaint.setColor(Color.parseColor(whiteTheme ? "#FFC541" : "#F5863C"));
        comfortPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        comfortPaint.setColor(Color.parseColor(whiteTheme ? "#7BBA88" : "#93A26C"));
        ecoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ecoPaint.setColor(Color.parseColor(whiteTheme ? "#1CBBD4" : "#00C0F3"));
        copyLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        copyLabelPaint.setColor(whiteTheme ? context.getResources().getColor(R.color.w_grey) : Color.WHITE);
        copyLabelPaint.setTextSize(spToPx(10f));
        copyTitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        copyTitlePaint.setColor(whiteTheme ? context.getResources().getColor(R.color.w_grey) : Color.BLACK);
        copyTitlePaint.setTextSize(spToPx(12));
        // -1 means no selection; drawHandles and drawCopyControls draw nothing until a tap sets
        // the day index.
        selectedSegment = -1;
        selectedDayIndex = -1;

        pressedHandle = -1;

        // segmentFrame is the handle background; its width, plus the day toggle bitmap and 7dp, is
        // the gap opened to the right of the selected column.
        segmentFrame = BitmapFactory.decodeResource(getResources(), whiteTheme ?
                R.drawable.w_topeni_tydenni_prehled_okynko_se_zobackem_cas : R.drawable.ramecek_plan);

        dayOnBitmap = BitmapFactory.decodeResource(getResources(), whiteTheme ?
                R.drawable.w_topeni_tydenni_prehled_dny_on : R.drawable.topeni_tydenni_prehled_dny_on);

        dayOffBitmap = BitmapFactory.decodeResource(getResources(), whiteTheme ?
                R.drawable.w_topeni_tydenni_prehled_dny_off : R.drawable.topeni_tydenni_prehled_dny_off2);

        // clearCopyDays stores keys 0 to 6, so copyDays.size() is 7 from the start, and applyCopy
        // relies on that to loop over day numbers.
        copyDays = new SparseBooleanArray();
        copyRects = new ArrayList<>();

        frameWidth = 0;

        clearCopyDays();
    }

    /**
     * Usable width between the time-axis margin and the right margin; timelineMargin is 40dp after
     * construction and 35dp once drawSchedule has run.
     */
    private float getCorrectedWidth() {
        return (getWidth() - timelineMargin - rightMargin);
    }

    /**
     * The order matters: hour labels set timeOriginY and hour24Y, the schedule uses them and
     * rebuilds segmentRects, and the last two steps read those rectangles.
     */
    @Override
    public void onDraw(Canvas canvas) {
        drawHourLabels(canvas);
        drawSchedule(canvas);
        drawHandles(canvas);
        drawCopyControls(canvas);
    }

    public Bitmap segmentFrame;

    public Bitmap dayOnBitmap;

    public Bitmap dayOffBitmap;

    /**
     * Draws the vertical copy-to strip for the selected day and rebuilds copyRects, which onDown
     * hit-tests. The selected day must have at least one segment rectangle, because the strip's
     * vertical extent runs from that day's first segment top to its last segment bottom.
     */
    public final void drawCopyControls(Canvas canvas) {
        if (selectedDayIndex >= 0) {
            copyRects.clear();

            float yStart = 0f;
            float yEnd = 0f;
            float xStart = 0f;

            // With a slot selected and handles present, the strip sits 7dp right of the first
            // handle so it clears the handle bitmap; otherwise it sits 7dp right of the day's
            // segment.
            if (selectedSegment >= 0 && handles.size() > 0) {
                xStart = handles.get(0).right + dpToPx(7);
                yStart = segmentRects.get(selectedDayIndex).get(0).top;
                yEnd = segmentRects.get(selectedDayIndex).get(segmentRects.get(selectedDayIndex).size() - 1).bottom;
            } else {
                xStart = segmentRects.get(selectedDayIndex).get(0).right + dpToPx(7);
                yStart = segmentRects.get(selectedDayIndex).get(0).top;
                yEnd = segmentRects.get(selectedDayIndex).get(segmentRects.get(selectedDayIndex).size() - 1).bottom;
            }

            // Vertical step between toggles; e.g. a 700 px span gives 100 px, so day k's toggle
            // top is at yStart + k × (100 px + 7.9dp).
            float interval = (yEnd - yStart) / 7;


            Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            labelPaint.setColor(whiteTheme ? context.getResources().getColor(R.color.purple) : Color.parseColor("#00C0F3"));
            labelPaint.setTextSize( spToPx(12));

            // linePaint is shared with the column dividers, so its stroke is thinned only for this
            // line and then restored to 1dp.
            linePaint.setStrokeWidth(dpToPx(0.8f));
            canvas.drawLine(xStart, yStart, xStart, yEnd, linePaint);
            linePaint.setStrokeWidth(dpToPx(1));

            canvas.drawText(Application.getStringResource(R.string.temp_schedule_copy_to).toUpperCase(),
                    xStart + dayOnBitmap.getWidth() / 2f - weekdayPaint.measureText("COPY TO") / 2, dpToPx(20), labelPaint);

            // Days 0 to 5 are stepped down from yStart, while day 6 is pinned so its bitmap bottom
            // meets yEnd and the strip always ends at the last segment.
            for (int day = 0; day < 7; day++) {
                if (copyDays.get(day)) {
                    if (day == 6)
                        canvas.drawBitmap(dayOnBitmap, xStart, yEnd - dayOffBitmap.getHeight(), null);
                    else
                        canvas.drawBitmap(dayOnBitmap, xStart, (dpToPx(7.9f) + interval) * day + yStart, null);

                    // dayLabelPaint is shared, so its colour and typeface are set on every pass to
                    // show each toggle's on or off state.
                    dayLabelPaint.setColor(whiteTheme ? Color.WHITE : Color.BLACK);
                    dayLabelPaint.setTypeface(Typeface.defaultFromStyle(whiteTheme ? Typeface.BOLD : Typeface.NORMAL));
                } else {
                    if (day == 6)
                        canvas.drawBitmap(dayOffBitmap, xStart, yEnd - dayOffBitmap.getHeight(), null);
                    else
                        canvas.drawBitmap(dayOffBitmap, xStart, (dpToPx(7.9f) + interval) * day + yStart, null);

                    dayLabelPaint.setColor(whiteTheme ? context.getResources().getColor(R.color.w_grey) : Color.WHITE);
                    dayLabelPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }

                if (day == 6) {

                    // Sunday's hit area keeps the stepped top but its bottom is yEnd, so it spans
                    // from the stepped position down to the end of the strip.
                    copyRects.add(new RectF(xStart, (dpToPx(7.9f) + interval) * day + yStart, xStart + dayOnBitmap.getWidth(), dayOnBitmap.getHeight() + (yEnd - dayOffBitmap.getHeight())));

                    // Centred on the bitmap using copyLabelPaint's width and drawn with
                    // dayLabelPaint; adding a third of the text size to half the bitmap height
                    // roughly centres the baseline vertically.
                    canvas.drawText(getResources().getString(dayShortNames[day]).toUpperCase(),
                            xStart + dayOnBitmap.getWidth() / 2f - copyLabelPaint.measureText(getResources().getString(dayShortNames[day])) / 2,
                            dayOnBitmap.getHeight() / 2f + copyLabelPaint.getTextSize() / 3 + (yEnd - dayOffBitmap.getHeight()), dayLabelPaint);
                } else {
                    // copyRects gets one entry per day in order 0 to 6, so a rectangle's list
                    // position is the day number that onDown passes to toggleCopyDay.
                    copyRects.add(new RectF(xStart, (dpToPx(7.9f) + interval) * day + yStart, xStart + dayOnBitmap.getWidth(), dayOnBitmap.getHeight() + yStart + (interval + dpToPx(7.9f)) * day));

                    canvas.drawText(getResources().getString(dayShortNames[day]).toUpperCase(),
                            xStart + dayOnBitmap.getWidth() / 2f - copyLabelPaint.measureText(getResources().getString(dayShortNames[day])) / 2,
                            dayOnBitmap.getHeight() / 2f + yStart + copyLabelPaint.getTextSize() / 3 + (interval + dpToPx(7.9f)) * day, dayLabelPaint);
                }
            }
        }
    }


    /**
     * Hit area of one drag handle, carrying its slot's start and end minutes. isStartHandle picks
     * which time is printed; isTopHandle becomes dragFromTop when the handle is dragged.
     */
    private class HandleRect extends RectF {
        public boolean isTopHandle;
        public boolean isStartHandle;
        public int startValue;
        public int endValue;

        public HandleRect(float left, float top, float right, float bottom, boolean isTopHandle, boolean isStartHandle, int startTime, int endTime) {
            super(left, top, right, bottom);
            this.isTopHandle = isTopHandle;
            this.isStartHandle = isStartHandle;
            this.startValue = startTime;
            this.endValue = endTime;
        }
    }

    /**
     * Width of segmentFrame, stored by drawSchedule; it is 0 until the first schedule draw.
     */
    public float frameWidth;

    /**
     * Rebuilds handles for the selected slot and draws each with its time. It returns early when
     * selectedSegment is past the day's rectangle count.
     */
    public final void drawHandles(Canvas canvas) {
        float y1 = rowTopOffset;
        float y2 = rowTopOffset + rowHeight + dividerGap;
        float width = dpToPx(6);

        if ((selectedSegment >= 0 || selectedDayIndex >= 0) && selectedDayIndex < 7) {

            if (selectedSegment >= segmentRects.get(selectedDayIndex).size())
                return;

            handles.clear();

            // Start handle centred on the slot's top edge, placed right of the segment; the first
            // slot gets none. The isTopHandle argument is true whenever this runs.
            if (selectedSegment != 0)
                handles.add(new HandleRect(segmentRects.get(selectedDayIndex).get(selectedSegment).right,
                        segmentRects.get(selectedDayIndex).get(selectedSegment).top - segmentFrame.getHeight() / 2f,
                        segmentRects.get(selectedDayIndex).get(selectedSegment).right + segmentFrame.getWidth(),
                        segmentRects.get(selectedDayIndex).get(selectedSegment).top + segmentFrame.getHeight() / 2f, selectedSegment != 0,
                        true, tempSchedule.getDay(selectedDayIndex).slots.get(selectedSegment).start, tempSchedule.getDay(selectedDayIndex).slots.get(selectedSegment).end));

            // End handle centred on the bottom edge; the last slot gets none. So a middle slot has
            // two handles, an edge slot one, and a day with a single slot none. isTopHandle is
            // false here.
            if (selectedSegment != segmentRects.get(selectedDayIndex).size() - 1)
                handles.add(new HandleRect(segmentRects.get(selectedDayIndex).get(selectedSegment).right,
                        segmentRects.get(selectedDayIndex).get(selectedSegment).bottom - segmentFrame.getHeight() / 2f,
                        segmentRects.get(selectedDayIndex).get(selectedSegment).right + segmentFrame.getWidth(),
                        segmentRects.get(selectedDayIndex).get(selectedSegment).bottom + segmentFrame.getHeight() / 2f,
                        selectedSegment == segmentRects.get(selectedDayIndex).size() - 1,
                        false, tempSchedule.getDay(selectedDayIndex).slots.get(selectedSegment).start, tempSchedule.getDay(selectedDayIndex).slots.get(selectedSegment).end));

            for (HandleRect segmentHandle : handles) {

                canvas.drawBitmap(segmentFrame, segmentHandle.left, segmentHandle.top, null);

                String time;

                if (segmentHandle.isStartHandle)
                    time = formatMinutes(segmentHandle.startValue);
                else
                    time = formatMinutes(segmentHandle.endValue);

                // Time is centred in the frame and nudged 3dp right and 1.5dp up.
                canvas.drawText(time, segmentHandle.left + (segmentFrame.getWidth() / 2f) - copyLabelPaint.measureText(time) / 2 + dpToPx(3),
                        segmentHandle.top + segmentFrame.getHeight() / 2f + copyLabelPaint.getTextSize() / 2 - dpToPx(1.5f), copyLabelPaint);
            }
        }
    }

    /**
     * Per-day segment rectangles in slot order, keyed 0 to 6. With a day selected only keys from
     * that day to 6 exist, which is why the touch handlers start at 7 - size().
     */
    public Map<Integer, ArrayList<RectF>> segmentRects = new HashMap<>();
    /**
     * Top and bottom y of each slot, indexed like the day's slots.
     */
    public Map<Integer, float[]> segmentStarts = new HashMap<>();
    public Map<Integer, float[]> segmentEnds = new HashMap<>();

    /**
     * With no schedule it draws a fixed placeholder week; otherwise it lays out real slots,
     * records their rectangles and pixelsPerMinute, and shifts columns around a selected day.
     */
    public final void drawSchedule(Canvas canvas) {
        timelineMargin = dpToPx(35);

        // Depends on drawHourLabels having just run in the same onDraw.
        pixelsPerMinute = (hour24Y - timeOriginY) / (24f * 60f);
        // The local columnWidth is the horizontal step between days; e.g. width 1080 px gives 140
        // px. The static columnWidth, read through the class name, is the right x of the first
        // column.
        float columnWidth = (getWidth() - 100) / 7f;

        dayRects.clear();

        segmentRects.clear();
        segmentStarts.clear();
        segmentEnds.clear();

        float columnStartWithShift = columnStart;
        float columnWidthWithShift = HeatScheduleTimeView.columnWidth;

        HeatingSchedule.TimeSlot timeSlot;

        float startY;
        float endY;
        Paint segmentPaint;

        // Placeholder bands use fixed minute boundaries scaled by pixelsPerMinute from y 0, not
        // from timeOriginY. segmentRects stays empty, so touches find no segments.
        if (tempSchedule == null) {
            for (int d = 0; d <= 6; d++) {
                switch (d) {
                    case 0:
                        canvas.drawText(Application.getStringResource(R.string.temp_schedule_monday_short).toUpperCase(), dpToPx(43) + d * columnWidth, dpToPx(20), weekdayPaint);
                        break;
                    case 1:
                        canvas.drawText(Application.getStringResource(R.string.temp_schedule_tuesday_short).toUpperCase(), dpToPx(46) + d * columnWidth, dpToPx(20), weekdayPaint);
                        break;
                    case 2:
                        canvas.drawText(Application.getStringResource(R.string.temp_schedule_wednesday_short).toUpperCase(), dpToPx(44) + d * columnWidth, dpToPx(20), weekdayPaint);
                        break;
                    case 3:
                        canvas.drawText(Application.getStringResource(R.string.temp_schedule_thursday_short).toUpperCase(), dpToPx(46) + d * columnWidth, dpToPx(20), weekdayPaint);
                        break;
                    case 4:
                        canvas.drawText(Application.getStringResource(R.string.temp_schedule_friday_short).toUpperCase(), dpToPx(50) + d * columnWidth, dpToPx(20), weekdayPaint);
                        break;
                    case 5:
                        canvas.drawText(Application.getStringResource(R.string.temp_schedule_saturday_short).toUpperCase(), dpToPx(45) + d * columnWidth, dpToPx(20), weekdayPaint);
                        break;
                    case 6:
                        canvas.drawText(Application.getStringResource(R.string.temp_schedule_sunday_short).toUpperCase(), dpToPx(45) + d * columnWidth, dpToPx(20), weekdayPaint);
                        break;
                }

                if (d == 0) {
                    canvas.drawRect(columnStartWithShift + d * columnWidth, pixelsPerMinute * 95, columnWidthWithShift + d * columnWidth, pixelsPerMinute * 500, ecoPaint);
                    canvas.drawRect(columnStartWithShift + d * columnWidth, pixelsPerMinute * 500, columnWidthWithShift + d * columnWidth, pixelsPerMinute * 750, warmPaint);
                    canvas.drawRect(columnStartWithShift + d * columnWidth, pixelsPerMinute * 750, columnWidthWithShift + d * columnWidth, pixelsPerMinute * 1150, comfortPaint);
                    canvas.drawRect(columnStartWithShift + d * columnWidth, pixelsPerMinute * 1150, columnWidthWithShift + d * columnWidth, pixelsPerMinute * 1300, tempRedPaint);
                    canvas.drawRect(columnStartWithShift + d * columnWidth, pixelsPerMinute * 1300, columnWidthWithShift + d * columnWidth, pixelsPerMinute * 1440, ecoPaint);
                } else {
                    canvas.drawRect(columnStartWithShift + d * columnWidth, pixelsPerMinute * 95, columnWidthWithShift + d * columnWidth, pixelsPerMinute * 500, ecoPaint);
                    canvas.drawRect(columnStartWithShift + d * columnWidth, pixelsPerMinute * 500, columnWidthWithShift + d * columnWidth, pixelsPerMinute * 750, warmPaint);
                    canvas.drawRect(columnStartWithShift + d * columnWidth, pixelsPerMinute * 750, columnWidthWithShift + d * columnWidth, pixelsPerMinute * 1150, comfortPaint);
                    canvas.drawRect(columnStartWithShift + d * columnWidth, pixelsPerMinute * 1150, columnWidthWithShift + d * columnWidth, pixelsPerMinute * 1300, tempRedPaint);
                    canvas.drawRect(columnStartWithShift + d * columnWidth, pixelsPerMinute * 1300, columnWidthWithShift + d * columnWidth, pixelsPerMinute * 1440, ecoPaint);
                }

                // A divider is drawn after every column except Sunday's.
                if (d != 6)
                    canvas.drawLine(dpToPx(82) + d * columnWidth, pixelsPerMinute * 45, dpToPx(82) + d * columnWidth, pixelsPerMinute * 1440, linePaint);
            }
        } else {
            // Real schedule: the selected day becomes column 0, later days follow it, and each
            // day's rectangles go into segmentRects.
            for (int d = 0; d <= 6; d++) {

                // Days before the selected day are not drawn.
                if (selectedDayIndex > d && selectedDayIndex != -1)
                    continue;

                selectedDay = tempSchedule.getDay(d);

                frameWidth = segmentFrame.getWidth();

                float startX = 0;
                float startXRight = 0;

                // Column index on screen: d with nothing selected, else d - selectedDayIndex; e.g.
                // selected day 2 puts day 4 in column 2.
                int dayNum = selectedDayIndex > d ? d : selectedDayIndex == -1 ? d : d - selectedDayIndex;

                // The selected column is widened by 18dp on its right. Later columns move right by
                // 18dp plus startXRight, making room for handles and the copy strip. With no
                // selection both shifts are 0.
                if (selectedDayIndex != d)
                    if (selectedDayIndex < 0) {
                        startX = dpToPx(0);
                        startXRight = 0f;
                    } else if (selectedDayIndex < d) {
                        startX = dpToPx(18);
                        startXRight = frameWidth + dayOnBitmap.getWidth() + dpToPx(7);
                    } else {
                        startX = dpToPx(0);
                        startXRight = 0f;
                    }
                else {
                    startX = dpToPx(18);
                    startXRight = frameWidth + dayOnBitmap.getWidth() + dpToPx(7);
                }

                // When a day is selected, every other day's label and slots are drawn at alpha
                // 130.
                if (selectedDayIndex > -1 && selectedDayIndex != d)
                    weekdayPaint.setAlpha(130);
                else
                    weekdayPaint.setAlpha(255);

                switch (d) {
                    case 0:
                        canvas.drawText(Application.getStringResource(R.string.temp_schedule_monday_short).toUpperCase(), (selectedDayIndex == d ? columnStartWithShift : startXRight + startX + columnStartWithShift) + dayNum * columnWidth, dpToPx(20), weekdayPaint);
                        break;
                    case 1:
                        canvas.drawText(Application.getStringResource(R.string.temp_schedule_tuesday_short).toUpperCase(), (selectedDayIndex == d ? columnStartWithShift : startXRight + startX + columnStartWithShift) + dayNum * columnWidth, dpToPx(20), weekdayPaint);
                        break;
                    case 2:
                        canvas.drawText(Application.getStringResource(R.string.temp_schedule_wednesday_short).toUpperCase(), (selectedDayIndex == d ? columnStartWithShift : startXRight + startX + columnStartWithShift) + dayNum * columnWidth, dpToPx(20), weekdayPaint);
                        break;
                    case 3:
                        canvas.drawText(Application.getStringResource(R.string.temp_schedule_thursday_short).toUpperCase(), (selectedDayIndex == d ? columnStartWithShift : startXRight + startX + columnStartWithShift) + dayNum * columnWidth, dpToPx(20), weekdayPaint);
                        break;
                    case 4:
                        canvas.drawText(Application.getStringResource(R.string.temp_schedule_friday_short).toUpperCase(), (selectedDayIndex == d ? columnStartWithShift : startXRight + startX + columnStartWithShift) + dayNum * columnWidth, dpToPx(20), weekdayPaint);
                        break;
                    case 5:
                        canvas.drawText(Application.getStringResource(R.string.temp_schedule_saturday_short).toUpperCase(), (selectedDayIndex == d ? columnStartWithShift : startXRight + startX + columnStartWithShift) + dayNum * columnWidth, dpToPx(20), weekdayPaint);
                        break;
                    case 6:
                        canvas.drawText(Application.getStringResource(R.string.temp_schedule_sunday_short).toUpperCase(), (selectedDayIndex == d ? columnStartWithShift : startXRight + startX + columnStartWithShift) + dayNum * columnWidth, dpToPx(20), weekdayPaint);
                        break;
                }

                // A fresh list per day is needed because the list is stored in segmentRects;
                // reusing and clearing one list would make all days share the last day's
                // rectangles.
                dayRects = new ArrayList<>();

                float startYArray[] = new float[selectedDay.slots.size()];
                float endYArray[] = new float[selectedDay.slots.size()];

                int i = 0;

                // i is incremented first, so i - 1 is the current slot's index in both y arrays.
                for (HeatingSchedule.TimeSlot timeSlotL : selectedDay.slots) {

                    i++;

                    timeSlot = timeSlotL;

                    // Mode 1 uses eco, 2 comfort, 3 warm, and any other mode the red paint.
                    switch (timeSlot.mode) {
                        case 1:
                            segmentPaint = ecoPaint;
                            String.format("%.1f°", tempSchedule.getStep(timeSlot.mode).minTemp);
                            break;
                        case 2:
                            segmentPaint = comfortPaint;
                            String.format("%.1f°", tempSchedule.getStep(timeSlot.mode).minTemp);
                            break;
                        case 3:
                            segmentPaint = warmPaint;
                            String.format("%.1f°", tempSchedule.getStep(timeSlot.mode).minTemp);
                            break;
                        default:
                            segmentPaint = tempRedPaint;
                            String.format("%.1f°", tempSchedule.getStep(timeSlot.mode).minTemp);
                            break;
                    }

                    // Both branches set alpha because the paint is shared across days.
                    if (selectedDayIndex > -1 && selectedDayIndex != d)
                        segmentPaint.setAlpha(130);
                    else
                        segmentPaint.setAlpha(255);

                    // E.g. origin 100, 0.5 px per minute and a slot from 360 to 480 minutes give y
                    // 280 to 340.
                    startY = timeOriginY + timeSlot.start * pixelsPerMinute;
                    endY = startY + (timeSlot.end - timeSlot.start) * pixelsPerMinute;
                    startYArray[i - 1] = startY;
                    endYArray[i - 1] = endY;

                    // The selected day's rectangle starts at columnStart and gets the 18dp extra
                    // width; other days are offset by the full shift.
                    if (selectedDayIndex == d) {
                        canvas.drawRect(columnStartWithShift + dayNum * columnWidth, startY, (startX + columnWidthWithShift) + dayNum * columnWidth, endY, segmentPaint);

                        dayRects.add(new RectF(columnStartWithShift + dayNum * columnWidth, startY, (startX + columnWidthWithShift) + dayNum * columnWidth, endY));
                    } else {
                        canvas.drawRect((columnStartWithShift + (startXRight + startX)) + dayNum * columnWidth, startY, (columnWidthWithShift + (startXRight + startX)) + dayNum * columnWidth, endY, segmentPaint);
                        dayRects.add(new RectF((columnStartWithShift + (startXRight + startX)) + dayNum * columnWidth, startY, ((startXRight + startX) + columnWidthWithShift) + dayNum * columnWidth, endY));
                    }
                }

                segmentRects.put(d, dayRects);
                segmentStarts.put(d, startYArray);
                segmentEnds.put(d, endYArray);


                // Divider after this column, moved by the same shift as its slots.
                if (d != 6)
                    canvas.drawLine(startXRight + startX + dpToPx(82) + dayNum * columnWidth, pixelsPerMinute * 45, (startXRight + startX + dpToPx(82)) + dayNum * columnWidth, timelineMargin + pixelsPerMinute * 1440, linePaint);

            }
        }
    }

    /**
     * Hit areas of the seven copy toggles from the last drawCopyControls.
     */
    public ArrayList<RectF> copyRects;
    public Paint copyLabelPaint;
    public Paint copyTitlePaint;
    /**
     * Copy-to flags keyed by day number 0 to 6.
     */
    public SparseBooleanArray copyDays;

    /**
     * Draws hour labels on a 96-step quarter-hour grid and records the y positions of midnight and
     * 24:00 for drawSchedule.
     */
    public final void drawHourLabels(Canvas canvas) {
        float offset = dpToPx(43) + linePaint.getStrokeWidth();
        float textHeight = hourPaint.getFontMetrics().descent - hourPaint.getFontMetrics().ascent;
        int intervalCount = 96;

        // the height of one 15 minute interval is calculated from the view height
        float intervalHeight = ((getHeight() - linePaint.getStrokeWidth() * (intervalCount - 58)) / (float) intervalCount);

        int hour = 0;
        float startY = hour * intervalHeight + offset;
        timeOriginY = startY - textHeight;
        // Labels are drawn at x = 35 raw pixels, not dp.
        canvas.drawText(String.valueOf(hour), 35, startY - textHeight / 2, hourPaint);

        // Every 4th step is a full hour labelled hour15min / 4, e.g. step 20 gives "5". Steps 24,
        // 48, 72 and 96 take the switch labels instead.
        for (int hour15min = 1; hour15min <= 96; hour15min++) {

            float y = hour15min * intervalHeight + offset;
            String text = null;

            if (hour15min % 24 == 0) {
                switch (hour15min / 24) {
                    case 1:
                        text = "6";
                        break;
                    case 2:
                        text = "12";
                        break;
                    case 3:
                        text = "18";
                        break;
                    case 4:
                        text = "24";
                        hour24Y = y - textHeight / 2;
                        break;
                }
                hourPaint.measureText(text);
                canvas.drawText(text, 35, y - textHeight / 2, hourPaint);

            } else if (hour15min % 4 == 0) {

                text = String.valueOf(hour15min / 4);
                hourPaint.measureText(text);
                canvas.drawText(text, 35, y - textHeight / 2, hourPaint);
            }
        }
    }

    /**
     * Null until setTempSchedule or setTempScheduleById runs; while null, drawSchedule shows the
     * placeholder week.
     */
    public HeatingSchedule tempSchedule;

    public HeatingSchedule getTempSchedule() {
        return tempSchedule;
    }

    /**
     * Records a pressed handle, then checks segments and copy toggles. Returning true consumes the
     * down in onTouchEvent. A down on a handle returns false, so onTouchEvent goes on to start the
     * drag; a down on nothing keeps the rest of the gesture from this view.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        pressedHandle = -1;

        int index = 0;
        for (HandleRect segmentHandle : handles) {
            // Bounds are exclusive and the first matching handle wins.
            if ((event.getY() > segmentHandle.top && event.getY() < segmentHandle.bottom)
                    && (event.getX() > segmentHandle.left && event.getX() < segmentHandle.right)) {
                pressedHandle = index;
                break;
            }
            index++;
        }

        int total = segmentRects.size();

        // First day index present in segmentRects; e.g. selected day 2 leaves 5 entries, so j = 2.
        int j = 7 - total;

        ArrayList<RectF> rects;

        for (int d = 0; d < total; d++) {
            rects = segmentRects.get(d + j);

            for (RectF rect : rects) {
                // Zero-width rectangles are skipped. A hit only records selectedDay; selecting the
                // slot happens in onSingleTapUp.
                if (rect.contains(event.getX(), event.getY()) && rect.left != rect.right) {
                    selectedDay = tempSchedule.getDay(d + j);
                    return true;
                }
            }
        }

        int pos = 0;

        for (RectF rect : copyRects)
            if (rect.contains(event.getX(), event.getY())) {
                // Position in copyRects equals the day number.
                toggleCopyDay(pos);
                return true;
            } else
                ++pos;


        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    /**
     * Selects the slot under the tap and expands its day. The empty-day check reads selectedDay,
     * which onDown set when it hit a segment, or else the last day drawn.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {

        if (selectedDay.slots.size() == 0)
            return false;

        int total = segmentRects.size();

        int j = 7 - total;

        ArrayList<RectF> rects;

        for (int d = 0; d < total; d++) {
            rects = segmentRects.get(d + j);

            for (int s = 0; s < rects.size(); s++) {
                if (rects.get(s).contains(event.getX(), event.getY())) {
                    selectedSegment = s;
                    // Moving to a different day clears the copy flags and notifies the host, which
                    // must be an ActivityHeatScheduleTime.
                    if (selectedDayIndex != d + j) {
                        clearCopyDays();
                        ((ActivityHeatScheduleTime) context).setDaySelected(true);
                    }
                    selectedDayIndex = d + j;
                    selectedDay = tempSchedule.getDay(selectedDayIndex);
                    invalidate();
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Opens the slot edit dialog for the segment under the press; if several rectangles contain
     * the point, the last one found is used.
     */
    @Override
    public void onLongPress(MotionEvent event) {

        int newSelectedSegment = -1;
        int newSelectedDay = -1;

        int total = segmentRects.size();

        int j = 7 - total;

        ArrayList<RectF> rects;

        for (int d = 0; d < total; d++) {
            rects = segmentRects.get(d + j);

            for (int s = 0; s < rects.size(); s++) {
                if (rects.get(s).contains(event.getX(), event.getY())) {
                    newSelectedSegment = s;
                    newSelectedDay = d + j;
                }
            }
        }

        // When no segment lies under the press point, no dialog is opened.
        if (newSelectedSegment == -1) {
            for (int d = 0; d < total; d++) {
                rects = segmentRects.get(d + j);

                for (int s = 0; s < rects.size(); s++) {
                    if (rects.get(s).contains(event.getX(), event.getY())) {
                        selectedSegment = s;
                        if (selectedDayIndex != d + j) {
                            clearCopyDays();
                            ((ActivityHeatScheduleTime) context).setDaySelected(true);
                        }
                        selectedDayIndex = d + j;
                        selectedDay = tempSchedule.getDay(selectedDayIndex);
                        invalidate();
                        return;
                    }
                }
            }
            return;
        }

        // The last argument tells the dialog whether selectedDay, set by onDown for this press
        // when it hit a segment, has exactly one slot.
        HostFragment scheduleEditDialog = HostFragment.newInstance(tempSchedule, tempSchedule.getDay(newSelectedDay).slots.get(newSelectedSegment), newSelectedDay, newSelectedSegment, selectedDay.slots.size() == 1);
        // The host context must implement ScheduleHandler and be a FragmentActivity; the dialog is
        // shown with the result of d() under the tag scheduleEditDialog.
        scheduleEditDialog.setListener((ScheduleHandler) getContext());
        scheduleEditDialog.show(((FragmentActivity) getContext()).d(), "scheduleEditDialog");
    }

    /**
     * Events the gesture detector consumes stop here; the rest either end a drag or move a pressed
     * handle.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // send the event to the gesture detector
        if (gestureDetector.onTouchEvent(event))
            return true;

        int sync = 0;

        // On release or cancel the selected day syncs its originals, and normalize returns the
        // slot index to keep selected.
        if (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {

            selectedDay = tempSchedule.getDay(selectedDayIndex);
            selectedDay.syncOriginals();
            selectedSegment = selectedDay.normalize(selectedSegment);
            Log.e(null, "" + selectedSegment);
            invalidate();
            return true;
        }

        // A handle hit in onDown sets the drag direction from that handle and allows dragSegment
        // to run.
        if (pressedHandle >= 0) {
            HandleRect handle = handles.get(pressedHandle);
            if (handle.top < handle.bottom
                    && (event.getY() >= handle.top || event.getY() <= handle.top)
                    && (event.getY() < handle.bottom || event.getY() > handle.bottom)) {
                dragFromTop = handle.isTopHandle;
                sync = 1;
            }
        }

        if (sync == 0) return false;
        if (selectedSegment == -1) return false;

        dragSegment(event);
        return true;
    }


    /**
     * Moves one edge of the selected slot by a damped amount of the finger's distance past that
     * edge, then lets the day adjust its other slots.
     */
    public final void dragSegment(MotionEvent event) {

        HeatingSchedule.TimeSlot timeSlot = tempSchedule.getDay(selectedDayIndex).slots.get(selectedSegment);
        RectF rect = segmentRects.get(selectedDayIndex).get(selectedSegment);

        float startMinute = timeSlot.start;
        float endMinute = timeSlot.end;

        selectedDay = tempSchedule.getDay(selectedDayIndex);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // distance in pixels of the touch point beyond the dragged edge
                int minutes;

                // The distance is measured against the rectangle from the last draw, so it is in
                // pixels, and it is positive when the finger is beyond the edge.
                if (dragFromTop)
                    minutes = (int) (rect.top - event.getY());
                else
                    minutes = (int) (event.getY() - rect.bottom);

                // Dividing by 3 damps the drag; e.g. at 0.5 px per minute a finger 30 px above the
                // top moves the start 20 minutes earlier.
                if (dragFromTop) {
                    startMinute = startMinute - ((minutes / pixelsPerMinute) / 3);
                } else {
                    endMinute = endMinute + ((minutes / pixelsPerMinute) / 3);
                }

                // if segment would be shorter than 30 pixels
                if ((endMinute - startMinute) * pixelsPerMinute < 30)
                    return;

                timeSlot.start = (int) startMinute;
                timeSlot.end = (int) endMinute;

                // Times are kept within 0 to 1440 minutes; one edge moves per event, so one check
                // applies.
                if (timeSlot.start < 0) {
                    timeSlot.start = 0;
                } else if (timeSlot.end > (24 * 60)) {
                    timeSlot.end = (24 * 60);
                }

                // Called after the slot's own times are written, with the dragged edge and slot
                // index.
                selectedDay.shiftSlots(dragFromTop, selectedSegment);
                break;
        }

        invalidate();
    }

    public void setTempSchedule(HeatingSchedule schedule) {
        tempSchedule = schedule;
        invalidate();
    }

    /**
     * The schedule found for the server id replaces the current one, and a redraw is requested.
     */
    public void setTempScheduleById(String id) {
        tempSchedule = TempScheduleTable.findByServerId(id);
        invalidate();
    }

    /**
     * Replaces each flagged day's slots with new TimeSlot objects copied from the selected day, so
     * later edits on one day leave the others alone. The loop treats keys as day numbers, which
     * holds because clearCopyDays stores 0 to 6. The flags are not cleared afterwards.
     */
    public void applyCopy() {
        int size = copyDays.size();
        for (int i = 0; i < size; i++) {
            if (copyDays.get(i)) {
                HeatingSchedule.DaySchedule daySchedule = tempSchedule.getDay(i);
                daySchedule.slots = new ArrayList<>();
                for (HeatingSchedule.TimeSlot ts : tempSchedule.getDay(selectedDayIndex).slots) {
                    HeatingSchedule.TimeSlot newTs = new HeatingSchedule.TimeSlot(ts.mode, ts.duration);
                    newTs.start = ts.start;
                    newTs.end = ts.end;
                    newTs.originalEnd = ts.originalEnd;
                    newTs.originalStart = ts.originalStart;
                    daySchedule.slots.add(newTs);
                }
            }
        }
        invalidate();
    }

    public final float spToPx(float sp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public final void toggleCopyDay(int day) {
        // The selected day cannot be its own copy target.
        if (day == selectedDayIndex) return;
        boolean originalValue = copyDays.get(day);
        copyDays.put(day, !originalValue);
    }

    public final void clearCopyDays() {
        for (int i = 0; i < 7; i++) {
            copyDays.put(i, false);
        }
    }

    /**
     * E.g. 545 gives "09:05" and 1440 gives "24:00".
     */
    public final String formatMinutes(int minutes) {
        int h = minutes / 60;
        int m = minutes - h * 60;
        return String.format("%02d", h) + ":" + String.format("%02d", m);
    }

    /**
     * Inserts into the currently selected day, so selectedDayIndex must be 0 to 6.
     */
    public void updateSegment(HeatingSchedule.TimeSlot timeSlot, int index) {
        selectedDay = tempSchedule.getDay(selectedDayIndex);
        selectedDay.insertSlot(timeSlot, index);
        invalidate();
    }

    public void updateSegmentOnDay(HeatingSchedule.TimeSlot timeSlot, int index, int day) {
        selectedDay = tempSchedule.getDay(day);
        selectedDay.insertSlot(timeSlot, index);
        invalidate();
    }

    /**
     * After selectSlot sets the index, clearSelection resets both selection indexes to -1, so the
     * view ends with nothing selected.
     */
    public void selectSegment(int d, int day) {
        selectedDay = tempSchedule.getDay(day);
        selectedSegment = selectedDay.selectSlot(d);
        clearSelection();
        invalidate();
    }

    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Copy flags are left as they are; they are cleared when a different day is next selected.
     */
    public void clearSelection() {
        selectedDayIndex = -1;
        selectedSegment = -1;
        invalidate();
    }
}
