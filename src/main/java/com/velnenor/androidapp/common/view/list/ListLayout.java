package com.velnenor.androidapp.common.view.list;

import android.view.View;
import android.widget.Scroller;

/**
 * Basic layout definitions for a list.
 */
public class ListLayout {

    /** Width of graphical interface screen */
    private int mWidth;

    /** Height of graphical interface screen */
    private int mHeight;

    /** Current horizontal scroll position. */
    private int mScrollX;

    /** Current vertical scroll position. */
    private int mScrollY;

    /** Selected position. */
    protected int mSelectedPos;

    protected ListCache mListCache;

    public void setListCache(ListCache listCache) {
        mListCache = listCache;
    }

    public int getSelectedPos() {
        return mSelectedPos;
    }

    public View getSelectedView() {
        return mListCache.getView(mSelectedPos);
    }

    /**
     * Invoked to calculate layout parameters.
     */
    public void layout() {
    }

    /**
     * Retrieves horizontal scroll position for an item on a given list position.
     * Subclasses must override this method to a correct implementation.
     *
     * @param pos Index of an item to get scroll for.
     * @return Horizontal position of the requested item.
     */
    public int getScrollX(int pos) {
        // The base layout returns 0 but still records the clamped position as selected.
        mSelectedPos = checkPosition(pos);
        return 0;
    }

    /**
     * Retrieves vertical scroll position for an item on a given list position.
     * Subclasses must override this method to a correct implementation.
     *
     * @param pos Index of an item to get scroll for.
     * @return Vertical position of the requested item.
     */
    public int getScrollY(int pos) {
        mSelectedPos = checkPosition(pos);
        return 0;
    }

    public int getFirstVisibleItem() {
        return 0;
    }

    /**
     * The range 0..-1 is empty, so the cache adds no views.
     */
    public int getLastVisibleItem() {
        return -1;
    }

    protected int getItemCount() {
        return mListCache.getCount();
    }

    /**
     * Method called after the items have been placed for the current scroll position.
     */
    public void onScroll() {
    }

    /**
     * Method called upon flinging detected.
     *
     * @param scroller Current flinging scroller.
     */
    public void onFling(Scroller scroller) {
    }

    /**
     * Method called upon touch scroll release detected.
     *
     * @param scroller Current release scroller.
     */
    public void onUp(Scroller scroller) {
    }

    /**
     * Return false to consume the tap without an item click.
     */
    protected boolean performItemClick(Scroller scroller, int pos) {
        return true;
    }

    /**
     * Clamps into [0, count - 1]; with no items the result is -1.
     */
    protected int checkPosition(int position) {
        return Math.min(Math.max(position, 0), getItemCount() - 1);
    }

    public int checkScrollX(int scrollX) {
        if (scrollX < getScrollXMin()) {
            scrollX = getScrollXMin();
        } else if (scrollX > getScrollXMax()) {
            scrollX = getScrollXMax();
        }
        return scrollX;
    }

    public int checkScrollY(int scrollY) {
        if (scrollY < getScrollYMin()) {
            scrollY = getScrollYMin();
        } else if (scrollY > getScrollYMax()) {
            scrollY = getScrollYMax();
        }
        return scrollY;
    }

    public int getScrollXMin() {
        return 0;
    }

    public int getScrollXMax() {
        return 0;
    }

    public int getScrollYMin() {
        return 0;
    }

    public int getScrollYMax() {
        return 0;
    }

    public int getScrollOverflowX() {
        return 0;
    }

    public int getScrollOverflowY() {
        return 0;
    }

    protected int getScrollX() {
        return mScrollX;
    }

    protected int getScrollY() {
        return mScrollY;
    }

    /**
     * Set by the handler from the view's scroll before visible items or transforms are queried.
     */
    public void setScroll(int scrollX, int scrollY) {
        mScrollX = scrollX;
        mScrollY = scrollY;
    }

    protected float getTranslationX(int pos, int scrollX, int scrollY) {
        return 0;
    }

    protected float getTranslationY(int pos, int scrollX, int scrollY) {
        return 0;
    }

    protected float getRotation(int pos, int scrollX, int scrollY) {
        return 0;
    }

    protected float getScale(View item, int pos, int scrollX, int scrollY) {
        return 1f;
    }

    /**
     * Both stay 0 until the handler passes a measured size.
     */
    public final void setMeasure(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    protected final int getWidth() {
        return mWidth;
    }

    protected final int getHeight() {
        return mHeight;
    }

    /**
     * Integer halves, e.g. a width of 481 gives 240.
     */
    protected final int getCenterX() {
        return mWidth / 2;
    }

    protected final int getCenterY() {
        return mHeight / 2;
    }
}
