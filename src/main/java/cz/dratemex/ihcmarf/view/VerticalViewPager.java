package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import app.picker.EaseOutQuintInterpolator;
import app.picker.ItemPositionComparator;
import app.picker.PagerResetRunnable;
import app.picker.SavedStateCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * A ViewPager that pages vertically: the pages of a PagerAdapter are laid one below the other, a vertical
 * drag or fling moves to the page above or below.
 */
public class VerticalViewPager extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * A page held by the pager: the adapter's object and its position.
     */
    public static class ItemInfo {
        public Object object;
        public int position;
    }

    public static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.ClassLoaderCreator<SavedState>() {
            private final SavedStateCreator callbacks = new SavedStateCreator();

            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return callbacks.createFromParcel(in, loader);
            }

            @Override
            public SavedState createFromParcel(Parcel in) {
                return callbacks.createFromParcel(in, null);
            }

            @Override
            public SavedState[] newArray(int size) {
                return callbacks.newArray(size);
            }
        };

        public int position;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in, ClassLoader loader) {
            super(in, loader);
            position = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(position);
        }
    }

    public final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
    public final ItemPositionComparator comparator = new ItemPositionComparator();
    public final Runnable endScrollRunnable = new PagerResetRunnable(this);
    public final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };
    public final Scroller scroller;
    public final int touchSlop;
    public final int minimumVelocity;
    public final int maximumVelocity;

    public PagerAdapter adapter;
    public OnPageChangeListener onPageChangeListener;
    public int curItem;
    public int scrollState = SCROLL_STATE_IDLE;
    public boolean dragging;
    public float initialX, initialY, lastY;
    public VelocityTracker velocityTracker;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new EaseOutQuintInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public static void setScrollState(VerticalViewPager pager, int state) {
        pager.setScrollState(state);
    }

    public final void setScrollState(int state) {
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
            adapter.startUpdate(this);
            for (ItemInfo ii : items) {
                adapter.destroyItem(this, ii.position, ii.object);
            }
            adapter.finishUpdate(this);
            items.clear();
            removeAllViews();
            curItem = 0;
            scrollTo(0, 0);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            populate();
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return curItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, scrollState == SCROLL_STATE_IDLE && getHeight() > 0);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0) {
            curItem = item;
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != curItem;
        curItem = item;
        populate();
        if (smoothScroll) {
            smoothScrollTo(item * getHeight());
        } else {
            scroller.abortAnimation();
            scrollTo(0, item * getHeight());
            pageScrolled(getScrollY());
            setScrollState(SCROLL_STATE_IDLE);
        }
        if (changed && onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(item);
        }
    }

    /**
     * Creates the current page and its neighbours, destroys the pages further away.
     */
    public void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int first = Math.max(0, curItem - 1);
        int last = Math.min(count - 1, curItem + 1);
        adapter.startUpdate(this);
        for (Iterator<ItemInfo> it = items.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            if (ii.position < first || ii.position > last) {
                adapter.destroyItem(this, ii.position, ii.object);
                it.remove();
            }
        }
        for (int position = first; position <= last; position++) {
            if (infoForPosition(position) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = position;
                ii.object = adapter.instantiateItem(this, position);
                items.add(ii);
            }
        }
        Collections.sort(items, comparator);
        ItemInfo current = infoForPosition(curItem);
        adapter.setPrimaryItem(this, curItem, current != null ? current.object : null);
        adapter.finishUpdate(this);
        requestLayout();
    }

    public final void dataSetChanged() {
        int newCurItem = curItem;
        adapter.startUpdate(this);
        for (Iterator<ItemInfo> it = items.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            int newPosition = adapter.getItemPosition(ii.object);
            if (newPosition == PagerAdapter.POSITION_NONE || ii.position >= adapter.getCount()) {
                adapter.destroyItem(this, ii.position, ii.object);
                it.remove();
            } else if (newPosition >= 0) {
                if (ii.position == curItem) {
                    newCurItem = newPosition;
                }
                ii.position = newPosition;
            }
        }
        adapter.finishUpdate(this);
        int oldCurItem = curItem;
        curItem = Math.max(0, Math.min(newCurItem, adapter.getCount() - 1));
        populate();
        scrollTo(0, curItem * getHeight());
        if (curItem != oldCurItem && adapter.getCount() > 0 && onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(curItem);
        }
    }

    public final ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    public final ItemInfo infoForChild(View child) {
        for (ItemInfo ii : items) {
            if (ii.object != null && adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = infoForChild(child);
            if (ii != null) {
                int top = ii.position * height;
                child.layout(0, top, width, top + height);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scroller.abortAnimation();
        scrollTo(0, curItem * h);
    }

    public final void smoothScrollTo(int y) {
        int dy = y - getScrollY();
        if (dy == 0) {
            completeScroll();
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        scroller.startScroll(0, getScrollY(), 0, dy, 400);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            pageScrolled(scroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (scrollState == SCROLL_STATE_SETTLING) {
            completeScroll();
        }
    }

    public final void completeScroll() {
        scroller.abortAnimation();
        post(endScrollRunnable);
    }

    public final void pageScrolled(int y) {
        int height = getHeight();
        if (height <= 0 || onPageChangeListener == null) {
            return;
        }
        int position = y / height;
        int offsetPixels = y - position * height;
        onPageChangeListener.onPageScrolled(position, (float) offsetPixels / height, offsetPixels);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                initialY = lastY = event.getY();
                dragging = scrollState == SCROLL_STATE_SETTLING;
                if (dragging) {
                    scroller.abortAnimation();
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs(event.getY() - initialY);
                if (!dragging && dy > touchSlop && dy > Math.abs(event.getX() - initialX)) {
                    startDrag(event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    public final void startDrag(float y) {
        dragging = true;
        lastY = y;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                initialX = event.getX();
                initialY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - initialY) > touchSlop) {
                    startDrag(event.getY());
                }
                if (dragging) {
                    int maxScroll = (adapter.getCount() - 1) * getHeight();
                    int y = (int) Math.max(0, Math.min(getScrollY() + lastY - event.getY(), maxScroll));
                    lastY = event.getY();
                    scrollTo(0, y);
                    pageScrolled(y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    float velocity = velocityTracker.getYVelocity();
                    int height = Math.max(1, getHeight());
                    int page = getScrollY() / height;
                    float offset = (float) (getScrollY() - page * height) / height;
                    endDrag();
                    if (Math.abs(velocity) > minimumVelocity) {
                        setCurrentItem(velocity < 0 ? page + 1 : page, true);
                    } else {
                        setCurrentItem(Math.round(page + offset), true);
                    }
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag();
                    setCurrentItem(curItem, true);
                }
                endDrag();
                break;
        }
        return true;
    }

    public final void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.position = curItem;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        setCurrentItem(saved.position, false);
    }
}
