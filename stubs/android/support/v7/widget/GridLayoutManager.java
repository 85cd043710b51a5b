// Stands in for the Android support library (class android.support.v7.widget.GridLayoutManager), written from
// the app's calls: spanCount items per row in the RecyclerView stand-in.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    private int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    int spanCount() {
        return spanCount;
    }
}
