/*
 * Each cell gets half the gap on every side, so two neighbours together make the full gap; for
 * example, 4 dp at density 2 is 8 px, which gives 4 px per side.
 */
package com.mivorio.dev623844.app879763;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Leaves a gap of the given dp between the cells of a grid.
 */
final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    SpacingItemDecoration(Context context, float dp) {
        // Halved before rounding: 3 dp at density 1.5 is 4.5 px, which becomes 2.25 and then 2 px.
        halfSpacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
