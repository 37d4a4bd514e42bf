/*
 * Places items one page apart along x, using the view width from layout() as the page width;
 * layout() must run first because every other method multiplies or divides by that width. onScroll
 * turns the scroll offset into the selected page, and the scroll limits, visible range, release
 * and fling all work from that selected page through the Scroller.
 */
package com.velnenor.androidapp.common.view.list;

import android.widget.Scroller;

/**
 * The layout of views is reflected as 1 view being shown at a time, layed out
 * horizontally.
 *
 */
public class PageLayout extends ListLayout {

    private int mDistance;

    @Override
    public void layout() {
        mDistance = getWidth();
    }

    @Override
    public int getScrollX(int pos) {
        mSelectedPos = checkPosition(pos);
        return checkScrollX(mSelectedPos * mDistance);
    }

    @Override
    public void onScroll() {
        float scrollX = getScrollX();
        // Rounds to the nearest page: with a width of 1000, scrollX 1400 gives 1.4, so page 1 is
        // selected.
        mSelectedPos = checkPosition(Math.round(scrollX / mDistance));
    }

    @Override
    public int getScrollXMin() {
        // A drag reaches at most the pages beside the current one; onUp and onFling settle it.
        return checkPosition(mSelectedPos - 1) * mDistance;
    }

    @Override
    public int getScrollXMax() {
        return checkPosition(mSelectedPos + 1) * mDistance;
    }

    @Override
    public int getFirstVisibleItem() {
        return checkPosition(mSelectedPos - 1);
    }

    @Override
    public int getLastVisibleItem() {
        return checkPosition(mSelectedPos + 1);
    }

    @Override
    public void onUp(Scroller scroller) {
        int startX = getScrollX();
        int dx = mSelectedPos * mDistance - startX;
        if (dx != 0) {
            scroller.startScroll(startX, 0, dx, 0);
        }
    }

    @Override
    public void onFling(Scroller scroller) {
        int startX = getScrollX();
        int finalX = scroller.getFinalX();

        // A fling moves one page only if its projected end lies more than a third of a page away:
        // with width 1000, going from 1000 toward 1500 is 500 > 333, so the target is page 2 and
        // dx is 1000. Shorter flings snap back to the current page.
        if (Math.abs(finalX - startX) > mDistance / 3) {
            int steps;
            if (finalX > startX) {
                steps = 1;
            } else {
                steps = -1;
            }
            int dx = mDistance * checkPosition(mSelectedPos + steps) - startX;
            scroller.startScroll(startX, 0, dx, 0);
        } else {
            int dx = mSelectedPos * mDistance - startX;
            scroller.startScroll(startX, 0, dx, 0);
        }
    }

    @Override
    protected float getTranslationX(int pos, int scrollX, int scrollY) {
        // The x position depends only on pos; scrollX and scrollY are not used here.
        return getCenterX() + mDistance * pos;
    }

    @Override
    protected float getTranslationY(int pos, int scrollX, int scrollY) {
        return getCenterY();
    }
}
