/*
 * Places list items on a grid of equal cells that scrolls vertically. layout() must run after the
 * size is set, because it derives the column count, cell size, visible rows and maximum scroll
 * from the measured width and height. The other methods read those fields to map a position to a
 * cell, and a scroll offset back to positions. Each item is scaled to fit its cell and translated
 * to the cell's center.
 */
package com.velnenor.androidapp.common.view.list;

import android.content.Context;
import android.view.View;

import com.velnenor.androidapp.common.R;

/**
 * Layout that can be used to show a number of items in a grid.
 */
public class GridLayout extends ListLayout {

    private int mNumColumns;

    private final int mMaxColumns;

    private int mVisibleRows;

    private int mItemHeight;

    private int mItemWidth;

    private int mScrollYMax;

    public GridLayout(Context context) {
        super();
        mMaxColumns = context.getResources().getInteger(R.integer.grid_layout_items);
    }

    @Override
    public void layout() {

        if (getWidth() > getHeight()) {
            mNumColumns = mMaxColumns;
        } else {
            // In portrait the column count shrinks with the aspect ratio: with 4 maximum columns,
            // width 600 and height 1000, 4 * 600 / 1000 = 2.4 rounds to 2.
            mNumColumns = Math.round(mMaxColumns * 1f * getWidth() / getHeight());
        }

        mItemWidth = getWidth() / mNumColumns;
        // Cells are 10% taller than they are wide.
        mItemHeight = (int) (mItemWidth * 1.1f);
        // Ceiling of height / cell height, so a partly shown row counts: height 1000 and cell 330
        // give 999 / 330 + 1 = 4 rows.
        mVisibleRows = (getHeight() - 1) / mItemHeight + 1;

        int count = getItemCount();
        mScrollYMax = 0;
        if (count > 0) {
            // Total grid height minus screen height, clamped to zero when the whole grid fits.
            mScrollYMax = getNumRows() * mItemHeight - getHeight();
            if (mScrollYMax < 0) {
                mScrollYMax = 0;
            }
        }

    }

    @Override
    public int getScrollY(int pos) {
        mSelectedPos = checkPosition(pos);
        return checkScrollY(getItemY(mSelectedPos));
    }

    @Override
    public void onScroll() {
        // Selects the last item of a row near the top: scrollY 500, cell 330 and 2 columns give
        // round(1 + 1.52) = 3, then 3 * 2 - 1 = 5.
        int pos = Math.round(1f + getScrollY() / (float) mItemHeight) * mNumColumns - 1;
        mSelectedPos = checkPosition(pos);
    }

    @Override
    public int getFirstVisibleItem() {
        int pos = (mNumColumns * (getScrollY() / mItemHeight));
        return checkPosition(pos);
    }

    @Override
    public int getLastVisibleItem() {
        // One row beyond the visible count covers partly shown rows at both edges; checkPosition
        // clamps the result to the last item.
        int pos = getFirstVisibleItem() + (mNumColumns * (mVisibleRows + 1));
        return checkPosition(pos);
    }

    @Override
    public int getScrollYMax() {
        return mScrollYMax;
    }

    @Override
    protected float getScale(View item, int pos, int scrollX, int scrollY) {

        float heightScale = 1f * mItemHeight / item.getHeight();
        float widthScale = 1f * mItemWidth / item.getWidth();

        // The smaller ratio keeps the item's aspect ratio while fitting it inside the cell.
        return (heightScale > widthScale) ? widthScale : heightScale;
    }

    @Override
    protected float getTranslationX(int pos, int scrollX, int scrollY) {
        return getItemX(pos) + (mItemWidth / 2);
    }

    @Override
    protected float getTranslationY(int pos, int scrollX, int scrollY) {
        return getItemY(pos) + (mItemHeight / 2);
    }

    private int getItemX(int pos) {
        return (pos % mNumColumns) * mItemWidth;
    }

    private int getItemY(int pos) {
        return (pos / mNumColumns) * mItemHeight;
    }

    private int getNumRows() {
        // Ceiling division: 7 items in 3 columns give 6 / 3 + 1 = 3 rows.
        return ((getItemCount() - 1) / mNumColumns) + 1;
    }
}
