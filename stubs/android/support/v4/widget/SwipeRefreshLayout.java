// Stands in for the Android support library (class android.support.v4.widget.SwipeRefreshLayout), written from
// the app's calls. A container whose content, pulled down from its top, asks the listener to refresh; while
// refreshing a progress bar shows at the top.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ProgressBar progress;
    private final int distance;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float startY = -1;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        distance = ViewConfiguration.get(context).getScaledTouchSlop() * 8;
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        progress.setVisibility(refreshing ? VISIBLE : GONE);
        progress.bringToFront();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private boolean contentAtTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != progress && child.canScrollVertically(-1)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = contentAtTop() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                return startY >= 0 && event.getY() - startY > distance / 4;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || refreshing || startY < 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            if (event.getY() - startY > distance) {
                setRefreshing(true);
                if (listener != null) {
                    listener.onRefresh();
                }
            }
            startY = -1;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            startY = -1;
        }
        return true;
    }
}
