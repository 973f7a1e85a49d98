package com.selnotra.godargo.ui.town.ui;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The list spacings used by the feed, search and detail lists.
 */
public class ItemDecoration {

    /**
     * Equal gaps between the cells of a grid of spanCount columns. includeEdge also puts the gap
     * around the outside of the grid. Items that span the whole row (e.g. a load-more footer) get
     * no side gaps.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spanCount;
        private final int spacing;
        private final boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            int column = position % spanCount;
            int spanSize = 1;
            if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                if (lp.getSpanIndex() >= 0) {
                    column = lp.getSpanIndex();
                }
                spanSize = lp.getSpanSize();
            }
            if (spanSize >= spanCount) {
                outRect.set(0, 0, 0, 0);
                return;
            }
            // Each column gives up the same share of the gaps, so all cells keep one width.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }

    /**
     * The same fixed offsets (left, top, right, bottom, in px) around every item.
     */
    public static class MyItemDecoration extends RecyclerView.ItemDecoration {
        private final int left;
        private final int top;
        private final int right;
        private final int bottom;

        public MyItemDecoration(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(left, top, right, bottom);
        }
    }
}
