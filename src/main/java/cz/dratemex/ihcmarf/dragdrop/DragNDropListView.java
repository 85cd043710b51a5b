/*
 * An expandable list that lets a group row be dragged and dropped. A touch-down on a group row in
 * the left quarter of the list width sets `dragging`. From then on, onTouchEvent snapshots the row
 * into a bitmap shown in a separate overlay window and moves that image vertically on each move
 * event. Up, or any action other than down and move, removes the overlay and reports where the
 * drag started and ended. The start and end are kept as reused {group, child} arrays, and two
 * listeners are told of expand, collapse, each move and the final drop.
 */
package cz.dratemex.ihcmarf.dragdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_mairf_cloud.R;

import d.a.b.listeners.ExpandableListListener;
import d.a.b.listeners.IntArrayPairListener;

public class DragNDropListView extends ExpandableListView {

    /**
     * Cleared by any action other than down and move; while false, touches go straight to the
     * list.
     */
    public boolean dragging;
    public WindowManager windowManager;
    public WindowManager.LayoutParams dragLayoutParams;

    public int dragPosition;
    /**
     * Touch-to-row-top distance minus the gap between raw screen y and view y, so eventY -
     * dragOffset puts the overlay at the row's screen top. Example: view y 130, row top 100, raw y
     * 330 gives 30 - 200 = -170, and 130 + 170 = 300.
     */
    public int dragOffset;


    public ImageView dragImage;
    public IntArrayPairListener dropListener;
    public ExpandableListListener dragListener;

    /**
     * Both hold {group, child}. The same arrays go to dropListener and are overwritten by the next
     * drag.
     */
    public int dragFrom[] = new int[]{0, 0};
    public int dropTo[] = new int[]{0, 0};


    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Ignores negative y and calls made while no overlay exists; callers always pass x = 0, so the
     * image only moves vertically.
     */
    private void moveDragImage(int eventX, int eventY) {
        if (dragImage != null && eventY >= 0) {
            WindowManager.LayoutParams dragLayoutParams = (WindowManager.LayoutParams) dragImage.getLayoutParams();
            dragLayoutParams.x = eventX;
            dragLayoutParams.y = eventY - dragOffset;
            windowManager.updateViewLayout(dragImage, dragLayoutParams);
            if (dragListener != null)
                dragListener.onChildClicked(eventX, eventY, this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final int eventX = (int) ev.getX();
        final int eventY = (int) ev.getY();
        // With no row under the touch, the position is invalid and the packed value becomes
        // PACKED_POSITION_VALUE_NULL, which later checks test.
        int position = pointToPosition(eventX, eventY);
        long packedPosition = getExpandableListPosition(position);

        // A drag starts when a group row is touched in the left quarter of the list
        if (action == MotionEvent.ACTION_DOWN && eventX < this.getWidth() / 4 && getPackedPositionType(packedPosition) == PACKED_POSITION_TYPE_GROUP) {
            dragging = true;
        }
        if (!dragging)
            return super.onTouchEvent(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dragPosition = position;
                dragFrom[0] = getPackedPositionGroup(packedPosition);
                // For a group row this child index is -1.
                dragFrom[1] = getPackedPositionChild(packedPosition);
                if (packedPosition != PACKED_POSITION_VALUE_NULL) {
                    int firstVisPos = getFirstVisiblePosition();
                    // getChildAt indexes only visible children. Example: flat position 12 with
                    // first visible 9 gives child 3.
                    int dragPos = dragPosition - firstVisPos;
                    View dragView = getChildAt(dragPos);
                    dragOffset = eventY - dragView.getTop();
                    dragOffset -= ((int) ev.getRawY() - eventY);
                    invalidateViews();
                    startDrag(dragPos, eventY, getPackedPositionGroup(packedPosition));
                    moveDragImage(0, eventY);
                }
                break;
            case MotionEvent.ACTION_UP:
            default:
                // Also reached for cancel and other actions, so any of them ends the drag.
                dragging = false;

                // A drop on a group row targets child 0 of that group.
                if (getPackedPositionType(packedPosition) == PACKED_POSITION_TYPE_GROUP) {
                    dropTo[0] = getPackedPositionGroup(packedPosition);
                    dropTo[1] = 0;
                } else {
                    dropTo[0] = getPackedPositionGroup(packedPosition);
                    dropTo[1] = getPackedPositionChild(packedPosition);
                }
                // Passes the source group so dragListener can collapse it.
                removeDragImage(dragFrom[0]);
                // The drop is reported only when the finger lifts over a row.
                if (dropListener != null && packedPosition != PACKED_POSITION_VALUE_NULL) {
                    dropListener.onArraysChanged(dragFrom, dropTo);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveDragImage(0, eventY);

                break;
        }

        // Mirror the y coordinate before handing the event to the list
        ev.setLocation(ev.getX(), ev.getY() * -1);
        return super.onTouchEvent(ev);
    }

    public void setDragListener(ExpandableListListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setDropListener(IntArrayPairListener dropListener) {
        this.dropListener = dropListener;
    }

    /**
     * The overlay from any earlier drag is removed first. The group is expanded before the row's
     * drawing cache is copied, and the bitmap is taken before the cache is disabled. dragListener
     * is used here without a null check, so it must be set before a drag starts.
     */
    private void startDrag(int dragPos, int eventY, int groupPosition) {
        removeDragImage(dragPos);
        View dragView = getChildAt(dragPos);
        TextView title = (TextView) dragView.findViewById(R.id.sceneActionTitle);
        Log.e(DragNDropListView.class.toString(), (String) title.getText());
        dragView.setDrawingCacheEnabled(true);

        dragListener.onGroupExpanded(groupPosition);

        title = (TextView) dragView.findViewById(R.id.sceneActionTitle);
        Log.e(DragNDropListView.class.toString(), (String) title.getText());
        Bitmap bitmap = Bitmap.createBitmap(dragView.getDrawingCache());
        dragView.setDrawingCacheEnabled(false);

        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.gravity = Gravity.TOP;
        dragLayoutParams.x = 0;
        dragLayoutParams.y = eventY - dragOffset;
        dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable or touchable, so events keep reaching the list. It is laid out in screen
        // coordinates, matching the raw-y based dragOffset.
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.windowAnimations = 0;

        Context context = getContext();
        // removeDragImage nulls this field, so each drag normally gets a new view.
        if (dragImage == null)
            dragImage = new ImageView(context);
        dragImage.setImageBitmap(bitmap);
        windowManager.addView(dragImage, dragLayoutParams);
    }

    /**
     * Does nothing without an overlay. Otherwise it collapses origPos, detaches the image and
     * nulls the field.
     */
    private void removeDragImage(int origPos) {
        if (dragImage != null) {
            if (dragListener != null) {
                dragListener.onGroupCollapsed(origPos);
            }
            dragImage.setVisibility(View.GONE);
            windowManager.removeView(dragImage);
            dragImage.setImageBitmap(null);
            dragImage.setDrawingCacheEnabled(false);
            dragImage = null;
        }
    }
}
