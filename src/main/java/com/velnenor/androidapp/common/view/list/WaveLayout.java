/*
 * Lays items one item width apart along x, shifts each along a sine wave by its distance from the
 * scroll offset, and shrinks it as that distance grows. layout() sets the item width and the
 * scroll limit, which the scroll, snap and transform methods all read, so it must run first;
 * onScroll keeps the selected position in step with the offset and raises that item to the front.
 */
package com.velnenor.androidapp.common.view.list;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Scroller;

import com.velnenor.androidapp.common.R;

/**
 * The layout of views is reflected as a row of cards laid out in a wave,
 * with the selected card brought to the front.
 *
 */
public class WaveLayout extends ListLayout {

    private final int NUM_VISIBLE_ITEMS;

    private int mItemWidth;

    private int mScrollXMax;

    private int mItemY;

    public WaveLayout(Context context) {
        NUM_VISIBLE_ITEMS = context.getResources().getInteger(R.integer.wave_layout_items);
    }

    @Override
    public void layout() {

        int count = getItemCount();

        // Spreads 110% of the width over NUM_VISIBLE_ITEMS - 1 gaps, so the resource value must be
        // greater than 1: width 1000 with 5 items gives 1100 / 4 = 275.
        mItemWidth = (int)(1.1f * getWidth()) / (NUM_VISIBLE_ITEMS - 1);

        mItemY = (int)(0.9f * getCenterY());

        mScrollXMax = 0;
        if (count > 0) {
            // An empty list keeps the limit at 0; ten items of width 275 give 2475.
            mScrollXMax = mItemWidth * (count - 1);
        }
    }

    @Override
    public int getScrollX(int pos) {
        mSelectedPos = checkPosition(pos);
        return checkScrollX(mSelectedPos * mItemWidth);
    }

    @Override
    public void onScroll() {
        float scrollX = getScrollX();
        mSelectedPos = checkPosition(Math.round(scrollX / mItemWidth));

        View view = getSelectedView();
        if (view != null) {
            view.bringToFront();
        }
    }

    @Override
    public int getScrollXMax() {
        return mScrollXMax;
    }

    @Override
    public int getFirstVisibleItem() {
        // With 5 visible items, (5 + 1) / 2 = 3 items on each side of the selection are laid out.
        return checkPosition(mSelectedPos - (NUM_VISIBLE_ITEMS + 1) / 2);
    }

    @Override
    public int getLastVisibleItem() {
        return  checkPosition(mSelectedPos + (NUM_VISIBLE_ITEMS + 1) / 2);
    }

    @Override
    public void onUp(Scroller scroller) {
        int startX = getScrollX();
        int dx = mSelectedPos * mItemWidth - startX;
        if (dx != 0) {
            scroller.startScroll(startX, 0, dx, 0);
        }
    }

    @Override
    public void onFling(Scroller scroller) {
        int startX = getScrollX();
        int finalX = scroller.getFinalX();

        if (Math.abs(finalX - startX) > mItemWidth / 3) {
            // Unlike PageLayout, a long fling targets the item at the fling's end offset,
            // truncated: finalX 900 at width 275 gives item 3, which is scrolled to 825.
            int dx = checkPosition(finalX / mItemWidth) * mItemWidth - startX;
            scroller.startScroll(startX, 0, dx, 0);
        } else {
            int dx = mSelectedPos * mItemWidth - startX;
            scroller.startScroll(startX, 0, dx, 0);
        }
    }

    @Override
    protected boolean performItemClick(Scroller scroller, int pos) {

        boolean result;

        // Only a click on the already selected item returns true; any other item is scrolled into
        // place and false is returned.
        if (pos == mSelectedPos) {
            result = true;
        } else {
            int startX = getScrollX();
            int dx = pos * mItemWidth - startX;
            scroller.startScroll(startX, 0, dx, 0);

            result = false;
        }
        return result;
    }

    @Override
    protected float getTranslationX(int pos, int scrollX, int scrollY) {

        int x = getCenterX() + mItemWidth * pos;

        float distance = pos * mItemWidth - scrollX;
        // One sine period spans three item widths; at 0.75 of a width from the offset the angle is
        // pi/2, so the sideways shift peaks at a sixth of the width.
        float angle = (float) Math.PI * distance / (1.5f * mItemWidth);

        return (float) (mItemWidth / 6f * Math.sin(angle)) + x;
    }

    @Override
    protected float getTranslationY(int pos, int scrollX, int scrollY) {

        int y = mItemY;

        float distance = pos * mItemWidth - scrollX;
        float angle = (float) Math.PI * distance / (1.5f * mItemWidth);

        return (float) (-mItemWidth / 4.5f * Math.sin(angle)) + y;
    }

    @Override
    protected float getScale(View item, int pos, int scrollX, int scrollY) {
        float distance = pos * mItemWidth - scrollX;
        float maxZoom = (float)mItemWidth / item.getWidth();
        float minZoom = maxZoom / 2f;

        float scale;

        // Distance is measured in units of four item widths and capped at 1, so items four or more
        // widths away sit at the minimum scale.
        distance = Math.abs(distance / (mItemWidth * 4));
        if (distance > 1.0f) {
            distance = 1.0f;
        }
        AccelerateInterpolator interpolator = new AccelerateInterpolator(1.0f);
        // An AccelerateInterpolator with factor 1 squares its input. Two items away gives (1 -
        // 0.5)^2 = 0.25 of maxZoom, which is raised to the floor of half of maxZoom.
        scale = Math.max(interpolator.getInterpolation(1.0f - distance) * maxZoom, minZoom);
        scale = Math.abs(scale);

        return scale;
    }
}
