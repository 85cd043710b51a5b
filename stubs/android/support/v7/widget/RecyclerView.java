// Stands in for the Android support library (class android.support.v7.widget.RecyclerView), written from the
// app's calls. A small list: it creates and binds one holder per item and lays the item views out in rows
// (one item per row, or spanCount items for a GridLayoutManager) inside a scrolling column.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {

    public static final int NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0;

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }

        public final int g() {
            return getAdapterPosition();
        }

        public final int getLayoutPosition() {
            return position;
        }

        public final int getItemViewType() {
            return itemViewType;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<RecyclerView> views = new ArrayList<RecyclerView>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_POSITION;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView view : views) {
                view.update();
            }
        }

        public final void c() {
            notifyDataSetChanged();
        }

        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }
    }

    public abstract static class LayoutManager {
        abstract int spanCount();
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    private final LinearLayout content;
    private final List<ViewHolder> holders = new ArrayList<ViewHolder>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<OnScrollListener>();
    private Adapter adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        update();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.views.remove(this);
        }
        this.adapter = adapter;
        holders.clear();
        if (adapter != null) {
            adapter.views.add(this);
        }
        update();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void a(OnScrollListener listener) {
        addOnScrollListener(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        scrollListeners.remove(listener);
    }

    public void scrollToPosition(int position) {
        if (position >= 0 && position < holders.size()) {
            final View item = holders.get(position).itemView;
            post(new Runnable() {
                @Override
                public void run() {
                    scrollTo(0, ((View) item.getParent()).getTop());
                }
            });
        }
    }

    // creates (or reuses) and binds a holder for every item, then lays them out in rows
    void update() {
        for (ViewHolder holder : holders) {
            if (holder.itemView.getParent() != null) {
                ((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
            }
        }
        content.removeAllViews();
        if (adapter == null || layoutManager == null) {
            return;
        }
        int count = adapter.getItemCount();
        int span = Math.max(1, layoutManager.spanCount());
        LinearLayout row = null;
        for (int position = 0; position < count; position++) {
            int type = adapter.getItemViewType(position);
            ViewHolder holder = position < holders.size() ? holders.get(position) : null;
            if (holder == null || holder.itemViewType != type) {
                holder = adapter.onCreateViewHolder(content, type);
                holder.itemViewType = type;
                if (position < holders.size()) {
                    holders.set(position, holder);
                } else {
                    holders.add(holder);
                }
            }
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            if (position % span == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setWeightSum(span);
                content.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            ViewGroup.LayoutParams given = holder.itemView.getLayoutParams();
            if (given != null && given.height != LayoutParams.MATCH_PARENT) {
                params.height = given.height;
            }
            if (given instanceof MarginLayoutParams) {
                MarginLayoutParams margins = (MarginLayoutParams) given;
                params.setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
            }
            row.addView(holder.itemView, params);
        }
        while (holders.size() > count) {
            holders.remove(holders.size() - 1);
        }
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        for (OnScrollListener listener : new ArrayList<OnScrollListener>(scrollListeners)) {
            listener.onScrolled(this, left - oldLeft, top - oldTop);
        }
    }
}
