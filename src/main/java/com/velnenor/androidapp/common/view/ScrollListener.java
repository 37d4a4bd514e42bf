package com.velnenor.androidapp.common.view;

import android.view.View;
import android.widget.Scroller;

/**
 * Gives a {@link ScrollHandler} the scroll limits and hears its measure, layout, scroll and
 * gesture events. The scroller passed in may be started to animate the scroll.
 */
public interface ScrollListener {

    /**
     * The state of the scrolling.
     */
    enum ScrollState {
        /**
         * Not scrolling.
         */
        SCROLL_STATE_IDLE,
        /**
         * Scrolling by touch.
         */
        SCROLL_STATE_TOUCH_SCROLL,
        /**
         * Scrolling by the scroller, after a fling or a started scroll.
         */
        SCROLL_STATE_FLING
    }

    /**
     * The view was measured.
     */
    void measure();

    /**
     * The view is being laid out.
     *
     * @param changed whether size or position changed
     */
    void layout(boolean changed);

    /**
     * The scroll position may have changed.
     */
    void computeScroll();

    /**
     * A tap at the given position.
     */
    void onSingleTap(Scroller scroller, float x, float y);

    /**
     * A long press at the given position.
     */
    void onLongPress(float x, float y);

    /**
     * The finger went up after a touch that was not a fling.
     */
    void onUp(Scroller scroller);

    /**
     * A fling started on the scroller.
     */
    void onFling(Scroller scroller);

    /**
     * @return the smallest horizontal scroll
     */
    int getScrollXMin();

    /**
     * @return the smallest vertical scroll
     */
    int getScrollYMin();

    /**
     * @return the largest horizontal scroll
     */
    int getScrollXMax();

    /**
     * @return the largest vertical scroll
     */
    int getScrollYMax();

    /**
     * The scroll state changed.
     */
    void onScrollStateChanged(View view, ScrollState scrollState);
}
