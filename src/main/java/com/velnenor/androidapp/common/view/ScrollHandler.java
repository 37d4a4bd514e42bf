/*
 * Scrolls a view in response to GestureListener callbacks, within bounds supplied by a
 * ScrollListener. A drag scrolls relative to the touch point and offset saved at onDown. A fling
 * starts a Scroller, and computeScroll moves the view along it until the Scroller finishes or hits
 * a bound. The state moves between idle, touch scroll and fling, and each change is reported to
 * the listener. setScrollListener must come before any gesture, measure or layout call, because
 * most methods use the listener without a null check.
 */
package com.velnenor.androidapp.common.view;

import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.velnenor.androidapp.common.view.ScrollListener.ScrollState;
import com.velnenor.androidapp.common.view.scroll.ScrollView;

public class ScrollHandler implements GestureListener {

    private final View mView;
    private final Scroller mScroller;
    private ScrollListener mListener;
    /**
     * Touch point and scroll offset saved at onDown. onScroll computes an absolute position from
     * these rather than adding up step deltas.
     */
    private float mBaseX;
    private float mBaseY;
    private int mBaseScrollX;
    private int mBaseScrollY;
    private ScrollState mScrollState;

    public ScrollHandler(final Context context, final ScrollView view) {
        mView = view;
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mScrollState = ScrollState.SCROLL_STATE_IDLE;
    }

    @Override
    public void onSingleTap(float x, float y) {
        mListener.onSingleTap(mScroller, x, y);
        checkScroller();
    }

    @Override
    public void onDown(float x, float y) {
        // Stops any running fling, so the finger takes over at the current position.
        mScroller.forceFinished(true);
        mBaseX = x;
        mBaseY = y;
        mBaseScrollX = mView.getScrollX();
        mBaseScrollY = mView.getScrollY();
        // Reset to idle so the 5-pixel threshold in onScroll applies to the new drag.
        setScrollState(ScrollState.SCROLL_STATE_IDLE);
    }

    @Override
    public void onUp(float x, float y) {
        // GestureHandler reports the release after the detector's onFling, so a fling begun on
        // this same release is left running.
        if (mScrollState != ScrollState.SCROLL_STATE_FLING) {
            // If the listener starts the scroller here, checkScroller switches to the fling state
            // and requests a redraw.
            mListener.onUp(mScroller);
            checkScroller();
        }
    }

    @Override
    public void onLongPress(float x, float y) {
        mListener.onLongPress(x, y);

    }

    @Override
    public void onScroll(float x, float y) {
        int dx = (int) (mBaseX - x);
        int dy = (int) (mBaseY - y);
        // Ignore small movements until a scroll has started
        if (mScrollState == ScrollState.SCROLL_STATE_IDLE) {
            // Example from idle: a drag of 3 px across and 8 px down gives dx 0 and dy 8, so
            // scrolling begins. A 3 by 4 drag is ignored.
            if (Math.abs(dx) < 5) {
                dx = 0;
            }
            if (Math.abs(dy) < 5) {
                dy = 0;
            }
            if (dx == 0 && dy == 0) {
                return;
            }
        }
        // Uses the raw distance, not the thresholded dx. Example: base offset 100, down at x 200,
        // finger now at x 150 gives scrollX 150, before clamping.
        int scrollX = mBaseScrollX + (int) (mBaseX - x);
        int scrollY = mBaseScrollY + (int) (mBaseY - y);
        scrollX = Math.min(scrollX, getScrollXMax());
        scrollY = Math.min(scrollY, getScrollYMax());
        // The minimum is applied last, so it wins if a listener reports max below min.
        scrollX = Math.max(scrollX, getScrollXMin());
        scrollY = Math.max(scrollY, getScrollYMin());
        // Only a real change in position enters the touch-scroll state; dragging against a bound
        // leaves the state unchanged.
        if (scrollX != mView.getScrollX() || scrollY != mView.getScrollY()) {
            setScrollState(ScrollState.SCROLL_STATE_TOUCH_SCROLL);
            mView.scrollTo(scrollX, scrollY);
            mListener.computeScroll();
        }
    }

    @Override
    public void onFling(float velocityX, float velocityY) {
        // Velocities are halved; for example, 3000 px/s becomes 1500.
        velocityX /= 2;
        velocityY /= 2;
        // Only the dominant axis flings; the other axis gets velocity 0.
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            // A negative velocity (finger moving left) scrolls toward max, so it flings only if
            // there is room below max. A positive velocity needs room above min.
            if ((velocityX < 0 && mView.getScrollX() < getScrollXMax()) || velocityX > 0
                    && mView.getScrollX() > getScrollXMin()) {
                // The Scroller is given no real limits; computeScroll clamps to the listener's
                // bounds and stops the fling there.
                mScroller.fling(mView.getScrollX(), mView.getScrollY(), (int) -velocityX, 0,
                        Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
                mListener.onFling(mScroller);
                checkScroller();
            }
        } else {
            if ((velocityY < 0 && mView.getScrollY() < getScrollYMax()) || velocityY > 0
                    && mView.getScrollY() > getScrollYMin()) {
                mScroller.fling(mView.getScrollX(), mView.getScrollY(), 0, (int) -velocityY,
                        Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
                mListener.onFling(mScroller);
                checkScroller();
            }
        }
    }

    /**
     * An unfinished scroller means an animation is running. The fling state plus invalidate
     * requests a redraw so computeScroll can advance it.
     */
    private void checkScroller() {
        if (mScroller.isFinished()) {
            setScrollState(ScrollState.SCROLL_STATE_IDLE);
        } else {
            setScrollState(ScrollState.SCROLL_STATE_FLING);
            mView.invalidate();
        }
    }

    public void measure() {
        mListener.measure();
    }

    public void layout(boolean changed) {
        mListener.layout(changed);
    }

    /**
     * In the fling state, moves the view one step along the scroller; in other states it only
     * forwards to the listener.
     */
    public void computeScroll() {
        boolean forceFinish = false;
        int currX = mView.getScrollX();
        int nextX = currX;
        int currY = mView.getScrollY();
        int nextY = currY;
        switch (mScrollState) {
            case SCROLL_STATE_FLING:
                // If the scroller has already finished, the next position stays at the current
                // one.
                if (mScroller.computeScrollOffset()) {
                    nextX = mScroller.getCurrX();
                    nextY = mScroller.getCurrY();
                }
                // Example: the scroller reaches x -40 with min 0, so x becomes 0 and the fling is
                // force-finished at the edge instead of overshooting.
                if (nextX < getScrollXMin()) {
                    nextX = getScrollXMin();
                    forceFinish = true;
                }
                if (nextX > getScrollXMax()) {
                    nextX = getScrollXMax();
                    forceFinish = true;
                }
                if (nextY < getScrollYMin()) {
                    nextY = getScrollYMin();
                    forceFinish = true;
                }
                if (nextY > getScrollYMax()) {
                    nextY = getScrollYMax();
                    forceFinish = true;
                }
                if (forceFinish) {
                    mScroller.forceFinished(true);
                }
                if (nextX != currX || nextY != currY) {
                    // Scrolling by the difference lands the view exactly at nextX and nextY.
                    mView.scrollBy(nextX - currX, nextY - currY);
                    mListener.computeScroll();
                }
                // Redraws are requested until the scroller finishes, then the state drops to idle,
                // which notifies the listener.
                if (!mScroller.isFinished()) {
                    mView.invalidate();
                } else {
                    setScrollState(ScrollState.SCROLL_STATE_IDLE);
                }
                break;
            case SCROLL_STATE_IDLE:
            case SCROLL_STATE_TOUCH_SCROLL:
                mListener.computeScroll();
                break;
        }
    }

    public void setScrollListener(final ScrollListener scrollListener) {
        mListener = scrollListener;
    }

    private void notifyOnScrollListener() {
        if (mListener != null) {
            mListener.onScrollStateChanged(mView, mScrollState);
        }
    }

    private void setScrollState(final ScrollState scrollState) {
        // Notifies only on real changes, so the repeated idle settings from onDown produce no
        // callback.
        if (mScrollState != scrollState) {
            mScrollState = scrollState;
            notifyOnScrollListener();
        }
    }

    public int computeHorizontalScrollExtent() {
        return mView.getWidth();
    }

    public int computeHorizontalScrollOffset() {
        return mView.getScrollX();
    }

    /**
     * Viewport plus scrollable span: width 400, min 0 and max 600 give 1000.
     */
    public int computeHorizontalScrollRange() {
        return mView.getWidth() + mListener.getScrollXMax() - mListener.getScrollXMin();
    }

    public int computeVerticalScrollExtent() {
        return mView.getHeight();
    }

    public int computeVerticalScrollOffset() {
        return mView.getScrollY();
    }

    public int computeVerticalScrollRange() {
        return mView.getHeight() + mListener.getScrollYMax() - mListener.getScrollYMin();
    }

    public int getScrollXMin() {
        return mListener.getScrollXMin();
    }

    public int getScrollXMax() {
        return mListener.getScrollXMax();
    }

    public int getScrollYMin() {
        return mListener.getScrollYMin();
    }

    public int getScrollYMax() {
        return mListener.getScrollYMax();
    }
}
