// Stands in for the Android support library (class android.support.v4.view.ViewPager), written from the
// app's calls. A small pager: it shows the adapter's current page, a horizontal fling or setCurrentItem()
// switches to another page, and the page change listeners are told.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            a(position, positionOffset, positionOffsetPixels);
        }

        default void onPageSelected(int position) {
            b(position);
        }

        default void onPageScrollStateChanged(int state) {
            a(state);
        }

        default void a(int position, float positionOffset, int positionOffsetPixels) {
        }

        default void b(int position) {
        }

        default void a(int state) {
        }
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };
    private final GestureDetector gestures;
    private OnPageChangeListener onPageChangeListener;
    private PagerAdapter adapter;
    private int currentItem;
    private Object currentObject;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                int next = currentItem + (velocityX < 0 ? 1 : -1);
                if (adapter == null || next < 0 || next >= adapter.getCount()) {
                    return false;
                }
                setCurrentItem(next);
                return true;
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            removePage();
        }
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            showPage();
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) {
            currentItem = item;
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == currentItem && currentObject != null) {
            return;
        }
        removePage();
        currentItem = item;
        showPage();
        for (OnPageChangeListener listener : new ArrayList<OnPageChangeListener>(listeners)) {
            listener.onPageSelected(item);
            listener.onPageScrolled(item, 0f, 0);
            listener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
        }
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(item);
        }
    }

    public void a(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }

    public void setOffscreenPageLimit(int limit) {
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void a(OnPageChangeListener listener) {
        addOnPageChangeListener(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        listeners.remove(listener);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    private void showPage() {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        currentItem = Math.max(0, Math.min(currentItem, adapter.getCount() - 1));
        adapter.startUpdate(this);
        currentObject = adapter.instantiateItem(this, currentItem);
        adapter.setPrimaryItem(this, currentItem, currentObject);
        adapter.finishUpdate(this);
    }

    private void removePage() {
        if (currentObject == null) {
            return;
        }
        adapter.startUpdate(this);
        adapter.destroyItem(this, currentItem, currentObject);
        adapter.finishUpdate(this);
        currentObject = null;
    }

    private void dataSetChanged() {
        removePage();
        showPage();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
