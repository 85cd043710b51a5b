// Stands in for the Android support library (class android.support.v7.widget.LinearLayoutManager), written
// from the app's calls: one item per row in the RecyclerView stand-in.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
    }

    @Override
    int spanCount() {
        return 1;
    }
}
