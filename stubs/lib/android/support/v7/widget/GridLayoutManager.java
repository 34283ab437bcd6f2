// Stands in for recyclerview-v7's android.support.v7.widget.GridLayoutManager: makes a RecyclerView
// lay its items out in spanCount columns.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends RecyclerView.LayoutManager {
    final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        this.spanCount = spanCount;
    }
}
