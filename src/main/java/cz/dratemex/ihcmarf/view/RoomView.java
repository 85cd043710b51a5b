/*
 * Draws rooms as round badges in two staggered columns, local rooms first and then the supported
 * cloud channels, and turns taps on them into listener callbacks. The constructor loads both lists
 * along with the theme-dependent paint and bitmaps. drawRooms lays out each badge and records a
 * hit rectangle for it, and on the redraw after a tap it fires the listener. onTouchEvent finds
 * the pressed rectangle on ACTION_DOWN, drops the selection if the finger drifts, and on ACTION_UP
 * only requests a redraw, so the callback relies on onDraw running. onMeasure takes the height
 * from the last hit rectangle, or estimates it before the first draw.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.common.Application;

import app.ui.RoomsFragment;
import app.util.ResourceMapper;
import app.util.Preferences;
import app.device.PairedList;
import app.device.ChannelInfo;
import app.device.Room;
import app.database.ChannelConfig;
import app.database.CameraStore;
import app.database.RoomTable;

import java.util.ArrayList;
import java.util.List;

public class RoomView extends View implements GestureDetector.OnGestureListener{
    /**
     * Position of the last ACTION_DOWN in view pixels; ACTION_MOVE compares against it to decide
     * whether the press is still a tap.
     */
    public float touchX, touchY;

    /**
     * Hit area of one badge, tagged with the key onTouchEvent uses to look the item up again: a
     * local room's key, or "label:unit" for a cloud channel.
     */
    private class RoomHitRect extends RectF {

        public String roomKey;

        public RoomHitRect(String roomKey, float left, float top, float right, float bottom) {
            super(left, top, right, bottom);
            this.roomKey = roomKey;
        }
    }
    /**
     * Rebuilt on every drawRooms in drawing order, so the last entry belongs to the last badge
     * drawn; drawRooms and onMeasure read its bottom as the content height.
     */
    public List<RoomHitRect> hitRects = new ArrayList<>();
    /**
     * Only left and top are filled in and right and bottom stay 0, so these entries record
     * positions, not areas.
     */
    public List<RectF> iconRects = new ArrayList<>();      //ikonky
    /**
     * Same as iconRects, holding each label's text baseline origin.
     */
    public List<RectF> labelRects = new ArrayList<>();     //popisky
    /**
     * Item pressed in onTouchEvent; a touch sets at most one of selectedRoom and
     * selectedCloudRoom, and drawRooms clears both after firing the listener.
     */
    public Room selectedRoom;
    public ChannelInfo selectedCloudRoom;
    public List<Room> rooms;
    /**
     * Only the constructor filters this list by ChannelConfig.isSupported; a list passed to
     * setmCloudRoomList is taken as is and may be null.
     */
    public List<ChannelInfo> cloudRooms = new ArrayList<>(); //cloudrooms

    public Bitmap leftCircle;
    public Bitmap rightCircle;

    public float topMargin;
    public float leftMargin;
    public float rowSpacing;
    public float contentHeight = 0;
    /**
     * Vertical shift of the right column: topMargin plus half of rowSpacing, e.g. 10 + 60 / 2 = 40
     * dp before conversion to pixels.
     */
    public float rowOffset;    //vertikalni odstup
    public TextPaint textPaint;
    /**
     * Local plus cloud item count, recomputed in both drawRooms and onMeasure.
     */
    public int roomCount = 0;
    public RoomClickListener clickListener;
    public Context context;
    public boolean whiteTheme = false;

    public RoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once here, so a later change of this preference does not reach an existing view's
        // fonts, colors or circle bitmaps.
        whiteTheme =  Preferences.INSTANCE.readBoolean(Application.getInstance().getString(R.string.enableWhite));
        rooms =  RoomTable.getAll();

        // Only channels whose unit ChannelConfig reports as supported become cloud badges.
        cloudRooms.clear();
        List<ChannelInfo> channelList = CameraStore.getAll();
        for(ChannelInfo channelInfo : channelList){
            if(ChannelConfig.isSupported(channelInfo.unit))
                cloudRooms.add(channelInfo);
        }

        // Converted with the display density, so at density 2 topMargin becomes 20 px.
        topMargin = dpToPx(10.0f);
        leftMargin = dpToPx(10.0f);
        rowSpacing = dpToPx(60.0f);
        rowOffset = topMargin + rowSpacing / 2;
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(spToPx(18.0f));
        textPaint.setTypeface(Typeface.create(whiteTheme ? "sans-serif-regular" : ("sans-serif-thin"), Typeface.NORMAL));
        textPaint.setColor(whiteTheme ? context.getResources().getColor(R.color.purple) : Color.parseColor("#00C0F3"));
        leftCircle = BitmapFactory.decodeResource(context.getResources(), whiteTheme ? R.drawable.w_mistnosti_kolecko_leva : R.drawable.kolecko_leva);
        rightCircle = BitmapFactory.decodeResource(context.getResources(), whiteTheme ? R.drawable.w_mistnosti_kolecko_prava : R.drawable.kolecko_prava);

        this.context = context;
    }

    public final void drawRooms(Canvas canvas) {

        float rowIndex = 0;
        // X of the right column: the right circle sits leftMargin away from the view's right edge.
        float start = getWidth() - rightCircle.getWidth() - leftMargin;
        float y;
        float iconY;
        float x;
        float labelX;
        float labelY;
        Bitmap circle;

        // With no local room list nothing is drawn, not even cloud rooms, and the hit lists keep
        // their previous entries.
        if (rooms == null)
            return;

        hitRects.clear();
        iconRects.clear();
        labelRects.clear();

        // A pending selection is dropped when ActivityMain's current fragment is not a
        // RoomsFragment, so no callback fires from another screen; the cast requires the view's
        // context to be ActivityMain.
        if((selectedRoom != null || selectedCloudRoom != null) && ((ActivityMain)context).getCurrentFragment() != null && !(((ActivityMain)context).getCurrentFragment() instanceof RoomsFragment)){
            selectedRoom = null;
            selectedCloudRoom = null;
        }

        // Local rooms take indices 0 to rooms.size() - 1 and cloud channels follow, so one index
        // sequence drives the two-column layout across both lists.
        roomCount = rooms.size();
        if (cloudRooms != null) {
            roomCount += cloudRooms.size();
        }

        CharSequence modifiedString;

        for (int i = 0; i < roomCount; ) {

            // Reset for every item so both branches draw labels in the theme color.
            textPaint.setColor(whiteTheme ?  context.getResources().getColor(R.color.purple) : Color.parseColor("#00C0F3"));

            if (i < rooms.size()) { // Vyssi pocet nez mistnosti? Tudy ne.
                Room curRoom = rooms.get(i);
                // Index 1 of the icon pair is drawn normally and index 0 replaces it for the
                // pressed room.
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), ResourceMapper.getRoomIcons(curRoom.type)[1]);
                if(selectedRoom != null && (rooms.get(i).key.equalsIgnoreCase(selectedRoom.key))){
                    icon = BitmapFactory.decodeResource(context.getResources(), ResourceMapper.getRoomIcons(curRoom.type)[0]);
                }

                String sourceString = rooms.get(i).label;
                circle = leftCircle;
                // Even indices go in the left column and odd ones in the right, which sits about
                // half a row lower. At density 1 with 100 px circles: i=0 gives y=10, i=1 gives
                // 40+50=90, i=2 (row 1) gives 160, and i=3 gives 90+150=240.
                if (i % 2 == 0) {
                    x = leftMargin;
                    y = rowIndex * (rowSpacing + leftCircle.getHeight());

                    //first circle has no rowIndex, so we put +topMargin
                    if (i == 0)
                        y += topMargin;

                } else {
                    circle = rightCircle;
                    y = rowOffset + rightCircle.getHeight() / 2
                            + rowIndex * (rowOffset + topMargin + rightCircle.getHeight());
                    x = start;
                }

                // The label is shortened with an ellipsis to 25 dp less than the circle width so
                // it stays inside the badge.
                modifiedString = TextUtils.ellipsize(sourceString, textPaint,  circle.getWidth() - dpToPx(25), TextUtils.TruncateAt.END);
                //rect k drawCircle
                canvas.drawBitmap(circle, x, y, null);
                //ikonka
                float iconXDiff = (i % 2 == 0) ? 0 : circle.getWidth() - icon.getWidth();
                // The icon is right-aligned inside circles in the right column and left-aligned in
                // the left column.
                float iconX = iconXDiff + x;
                // The icon is centred vertically, then lifted by half the text size to leave room
                // for the label underneath.
                iconY = y + circle.getHeight() / 2 - icon.getHeight() / 2
                        - textPaint.getTextSize() / 2;
                canvas.drawBitmap(icon, iconX, iconY, null);
                iconRects.add(new RectF(iconX, iconY, 0, 0));
                //popisek
                float labelXDiff = (i % 2 == 0) ? 0 : circle.getWidth() - textPaint.measureText(String.valueOf(modifiedString));
                labelX = labelXDiff + x;
                // Baseline at four fifths of the circle height, e.g. 80 px for a 100 px circle.
                labelY = y + circle.getHeight() - circle.getHeight() / 5;
                canvas.drawText(String.valueOf(modifiedString), labelX, labelY, textPaint);
                labelRects.add(new RectF(labelX, labelY, 0, 0));
                // The hit area is the full circle bitmap bounds, keyed by the local room key.
                hitRects.add(new RoomHitRect(rooms.get(i).key, x, y, x + circle.getWidth(), y + circle.getHeight()));
            } else {
                // The cloud index is offset by the local count, e.g. with 3 local rooms, i=4 reads
                // cloudRooms.get(1).
                ChannelInfo room = cloudRooms.get(i - rooms.size());
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), ResourceMapper.getRoomIcons(room.valueType)[1]);

                // A cloud selection is matched by label alone, ignoring case.
                if(selectedCloudRoom != null && room.label.equalsIgnoreCase(selectedCloudRoom.label)){
                    icon = BitmapFactory.decodeResource(context.getResources(), ResourceMapper.getRoomIcons(room.valueType)[0]);
                }
                String sourceString = room.label;
                circle = leftCircle;
                if (i % 2 == 0) {
                    x = leftMargin;
                    y = rowIndex * (rowSpacing + leftCircle.getHeight());

                    //first circle has no rowIndex, so we put +topMargin
                    if (i == 0)
                        y += topMargin;

                } else {
                    circle = rightCircle;
                    y = rowOffset + rightCircle.getHeight() / 2
                            + rowIndex * (rowOffset + topMargin + rightCircle.getHeight());
                    x = start;
                }
                modifiedString = TextUtils.ellipsize(sourceString, textPaint,  circle.getWidth() - dpToPx(25), TextUtils.TruncateAt.END);

                //rect k drawCircle
                canvas.drawBitmap(circle, x, y, null);
                //ikonka
                float iconXDiff = (i % 2 == 0) ? 0 : circle.getWidth() - icon.getWidth();
                float iconX = iconXDiff + x;
                iconY = y + circle.getHeight() / 2 - icon.getHeight() / 2
                        - textPaint.getTextSize() / 2;
                canvas.drawBitmap(icon, iconX, iconY, null);
                iconRects.add(new RectF(iconX, iconY, 0, 0));
                //popisek
                float labelXDiff = (i % 2 == 0) ? 0 : circle.getWidth() - textPaint.measureText(String.valueOf(modifiedString));
                labelX = labelXDiff + x;
                labelY = y + circle.getHeight() - circle.getHeight() / 5;
                canvas.drawText(String.valueOf(modifiedString), labelX, labelY, textPaint);
                labelRects.add(new RectF(labelX, labelY, 0, 0));
                // The "label:unit" key marks a cloud entry; onTouchEvent splits it on ":" to look
                // the channel up again.
                hitRects.add(new RoomHitRect(room.label + ":" + room.unit, x, y, x + circle.getWidth(), y + circle.getHeight()));
            }
            // The row advances after every second badge, so each row holds one left and one right
            // item.
            i++;
            //change row after 2 circle drawn
            if (i % 2 == 0) {
                rowIndex++;
            }
        }

        // The tap callback is delivered here during drawing, after ACTION_UP's invalidate;
        // clickListener must be set before any tap or this throws a NullPointerException.
        if(selectedRoom != null)
            clickListener.onRoomClicked(selectedRoom);
        if(selectedCloudRoom != null){
            clickListener.onCloudRoomClicked(selectedCloudRoom);
        }
        // Clearing both makes the callback fire once per tap, and the next draw shows the normal
        // icons again.
        selectedRoom = null;
        selectedCloudRoom = null;

        if(hitRects != null && hitRects.size() > 0) {
            // Records the bottom of the last drawn badge as the measured height.
            setMeasuredDimension(getMeasuredWidth(), (int) hitRects.get(hitRects.size() - 1).bottom);
        }
    }

    /**
     * Scales by the user's font size setting as well as the display density.
     */
    public final float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All drawing, and the tap callbacks, happen in drawRooms.
        drawRooms(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("roomview", "onmeasure" );

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measure Height
        if(rooms != null || cloudRooms != null) {
            // A null local list becomes empty so the count works; the block is skipped only when
            // both lists are null, and then contentHeight keeps its old value.
            if (rooms == null){
                rooms = new ArrayList<Room>();
            }
            roomCount = rooms.size();
            if (cloudRooms != null) {
                roomCount += cloudRooms.size();
            }
            Log.d("roomview", "onmeasure: " + roomCount + " rooms");
            // After any draw, the last hit rectangle's bottom gives the height; before the first
            // draw the height is estimated from the count.
            if(hitRects.size() > 0) {
                contentHeight = hitRects.get(hitRects.size() - 1).bottom;
            } else {
                // With the earlier numbers and 4 items, the even branch gives 40 + 50 + 2 × 150 =
                // 390; with 3 items, the odd branch gives 10 + 2 × 160 = 330.
                if (roomCount % 2 == 0)
                    contentHeight = rowOffset + rightCircle.getHeight() / 2.0f + (roomCount / 2.0f)
                            * (rowOffset + topMargin + leftCircle.getHeight());
                else
                    contentHeight = topMargin + (roomCount / 2.0f + 0.5f)
                            * (rowSpacing + leftCircle.getHeight());
            }
        }
        Log.d("roomview", "onmeasure: " + (int) contentHeight + " height, test " + roomCount / 2.0f );
        setMeasuredDimension(getMeasuredWidth(), (int) contentHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stored for the tolerance check in ACTION_MOVE.
                touchX = event.getX();
                touchY = event.getY();
                if (rooms == null)
                    return true;
                for (RoomHitRect rect : hitRects) {
                    if (rect.contains(event.getX(), event.getY())) {
                        // A key containing ":" that is not a local room's server id is treated as
                        // a cloud channel, and the split yields its label and unit.
                        if(rect.roomKey.contains(":") && !RoomTable.existsByServerId(rect.roomKey)){
                            String[] key = rect.roomKey.split(":");
                            selectedCloudRoom = CameraStore.getByLabelAndUnit(key[0], key[1]);
                            selectedRoom = null;
                            break;
                        }
                        // Any other key is looked up as a local room.
                        selectedRoom = RoomTable.getByServerId(rect.roomKey);
                        selectedCloudRoom = null;
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // moving the finger away from the touch point cancels the selection
                if ((touchX - 20 <= event.getX() && touchX + 20 >= event.getX())
                        && (touchY - 20 <= event.getY() && touchY + 20 >= event.getY())) {
                } else {
                    // Reached once the finger leaves a 20-pixel box around touchX and touchY on
                    // either axis; the value is in raw pixels, not dp.
                    if (selectedRoom != null) {
                        selectedRoom = null;
                    }
                    if (selectedCloudRoom != null) {
                        selectedCloudRoom = null;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Release does not call the listener itself; invalidate leads to onDraw, where
                // drawRooms shows the pressed icon and fires the callback.
                if (selectedRoom != null) {
                    invalidate();
                }
                if (selectedCloudRoom != null) {
                    invalidate();
                }
                break;
        }
        // Returning true for every event keeps MOVE and UP events coming to this view.
        return true;
    }

    public void setOnRoomClickListener(RoomClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * onRoomClicked receives local rooms and onCloudRoomClicked receives cloud channels, both
     * called from drawRooms.
     */
    public interface RoomClickListener {
        void onRoomClicked(Room room);
        void onCloudRoomClicked(ChannelInfo room);
    }

    /**
     * invalidate redraws with the new items, and requestLayout reruns onMeasure so the height
     * follows the new count.
     */
    public void setmRoomList(PairedList roomList) {
        this.rooms = roomList.getItems();
        invalidate();
        requestLayout();
    }

    /**
     * Taken without the isSupported filter the constructor applies, and null is accepted.
     */
    public void setmCloudRoomList(List<ChannelInfo> roomList){
        this.cloudRooms = roomList;
        invalidate();
        requestLayout();
    }

    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }


    /**
     * These gesture callbacks do nothing and return false; touches are handled in onTouchEvent
     * instead.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
