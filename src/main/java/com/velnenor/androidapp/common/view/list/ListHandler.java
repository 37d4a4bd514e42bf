/*
 * Connects the ListView's measure, layout, scroll and touch callbacks to the current ListLayout
 * and the ListCache. measure() passes the size on to the layout. layout() recomputes the geometry
 * after a data change, keeps the scroll in range, applies a pending layout switch and fills the
 * visible range. computeScroll() runs on each scroll step: it updates the layout's scroll, adds
 * and drops children, and sets each child's scale, rotation and translation from the layout.
 * setLayoutType only queues a switch, which NextLayout applies in the next layout pass and can
 * animate from each child's old placement to the new one.
 */
package com.velnenor.androidapp.common.view.list;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.velnenor.androidapp.common.view.ScrollListener;

/**
 * Handler class for controlling layout and cache in a list. <br>
 * Class calls {@link ListCache} to get the graphical items. <br>
 * Information about screen positions is retrieved from the {@link ListLayout}. <br>
 * Class implements {@link ScrollListener} that is responsible for calling back and setting up
 * scroll events.
 */
public class ListHandler implements ScrollListener {

    /**
     * Starts as a plain ListLayout, whose visible range (0, -1) is empty, so no items show until a
     * layout type is set.
     */
    private ListLayout mLayout;

    /**
     * The pending switch; set by setLayoutType, then applied and cleared in the next layout pass
     * that has items and a size.
     */
    private NextLayout mNextLayout;

    /**
     * Stays null until the first switch is applied.
     */
    private ListView.LayoutType mLayoutType;

    private final ListCache mListCache;

    private final ListView mView;

    /**
     * Kept so that a layout installed later receives the last measured size.
     */
    private int mWidth;

    private int mHeight;

    public ListHandler(ListView view) {
        mView = view;
        mListCache = new ListCache(mView);
        setLayout(new ListLayout());
    }

    public ListAdapter getAdapter() {
        return mListCache.getAdapter();
    }

    public void setAdapter(ListAdapter adapter) {
        mListCache.setAdapter(adapter);
    }

    /**
     * The switch is deferred to the layout pass so it runs with a measured size and current data.
     */
    public void setLayoutType(ListView.LayoutType layoutType, int pos, boolean animate) {
        mNextLayout = new NextLayout(layoutType, pos, animate);
        mView.requestLayout();
    }

    private void setLayout(ListLayout layout) {
        mLayout = layout;
        mLayout.setListCache(mListCache);
        // Before the first measure both values are zero, which layout() treats as nothing to lay
        // out.
        mLayout.setMeasure(mWidth, mHeight);
    }

    public void setDataChanged() {
        mListCache.setDataChanged();
        mView.requestLayout();
    }

    public int getSelectedPos() {
        return (mLayout != null) ? mLayout.getSelectedPos() : 0;
    }

    public ListView.LayoutType getLayoutType() {
        return mLayoutType;
    }

    @Override
    public void measure() {
        mWidth = mView.getMeasuredWidth();
        mHeight = mView.getMeasuredHeight();
        mLayout.setMeasure(mWidth, mHeight);
    }

    @Override
    public void layout(boolean changed) {

        // A changed layout is treated as a data change, so the geometry is recomputed and all
        // children are rebuilt.
        if (changed) {
            mListCache.setDataChanged();
        }

        // Needs items and a nonzero size; a layout pass before the first measure does nothing.
        if (getItemCount() > 0 && mWidth > 0 && mHeight > 0) {

            if (mListCache.isDataChanged()) {
                mLayout.layout();

                // On a change, the view scrolls to the selected item under the new geometry;
                // otherwise the current scroll is only clamped. For example, if scrollYMax falls
                // from 900 to 400, a scrollY of 700 becomes 400.
                if (changed) {
                    mView.setScrollX(mLayout.getScrollX(mLayout.getSelectedPos()));
                    mView.setScrollY(mLayout.getScrollY(mLayout.getSelectedPos()));
                } else {
                    int scrollX = mView.getScrollX();
                    int scrollY = mView.getScrollY();

                    if (scrollX < mLayout.getScrollXMin()) {
                        mView.setScrollX(mLayout.getScrollXMin());
                    } else if (scrollX > mLayout.getScrollXMax()) {
                        mView.setScrollX(mLayout.getScrollXMax());
                    }

                    if (scrollY < mLayout.getScrollYMin()) {
                        mView.setScrollY(mLayout.getScrollYMin());
                    } else if (scrollY > mLayout.getScrollYMax()) {
                        mView.setScrollY(mLayout.getScrollYMax());
                    }

                }
                // The layout's copy of the scroll must match the view before it computes the
                // visible range below.
                mLayout.setScroll(mView.getScrollX(), mView.getScrollY());
            }

            // Runs after the data recompute, so the new layout sees the same data; if it animated,
            // it has already filled the cache, and the call below then finds those children
            // present.
            if (mNextLayout != null) {
                mNextLayout.changeLayout();
                mNextLayout = null;
            }

            // After a data change this removes and re-adds every child; otherwise it drops only
            // the out-of-range children and adds the missing ones.
            mListCache.layout(mLayout.getFirstVisibleItem(), mLayout.getLastVisibleItem());
        } else if (getItemCount() == 0) {
            // The empty range drops the children left from the earlier items.
            mListCache.layout(0, -1);
        }
    }

    @Override
    public void computeScroll() {
        if (getItemCount() > 0 && mWidth > 0 && mHeight > 0) {
            // Skipped while a data change is pending, since the coming layout pass rebuilds every
            // child anyway.
            if (!mListCache.isDataChanged()) {

                mLayout.setScroll(mView.getScrollX(), mView.getScrollY());

                mListCache.computeScroll(mLayout.getFirstVisibleItem(), mLayout.getLastVisibleItem());

                // Every child's transform is derived from its position and the current scroll, so
                // the layout alone decides where each item is drawn.
                for (int i = 0; i < mView.getChildCount(); i++) {
                    View child = mView.getChildAt(i);
                    int pos = mListCache.getPosition(child);

                    int scrollX = mView.getScrollX();
                    int scrollY = mView.getScrollY();

                    float scale = mLayout.getScale(child, pos, scrollX, scrollY);
                    child.setScaleX(scale);
                    child.setScaleY(scale);

                    child.setRotation(mLayout.getRotation(pos, scrollX, scrollY));

                    child.setTranslationX(mLayout.getTranslationX(pos, scrollX, scrollY));
                    child.setTranslationY(mLayout.getTranslationY(pos, scrollX, scrollY));

                }
                // Called after placement; GridLayout, for example, uses it to move the selected
                // position along with the scroll.
                mLayout.onScroll();

            }
        }
    }

    /**
     * The first child whose scaled bounds contain the tap receives it; if the layout's
     * performItemClick returns false, the tap is consumed without notifying the ListView.
     */
    @Override
    public void onSingleTap(Scroller scroller, float x, float y) {
        for (int i = 0; i < mView.getChildCount(); i++) {
            View child = mView.getChildAt(i);
            int pos = mListCache.getPosition(child);
            long id = mListCache.getId(child);

            if (isInside(child, x, y)) {
                if (mLayout.performItemClick(scroller, pos)) {
                    mView.performItemClick(child, pos, id);
                }
                break;
            }
        }
    }

    /**
     * Hit-tests the same way as onSingleTap and reports the first child found.
     */
    @Override
    public void onLongPress(float x, float y) {
        for (int i = 0; i < mView.getChildCount(); i++) {
            View child = mView.getChildAt(i);
            int pos = mListCache.getPosition(child);
            long id = mListCache.getId(child);

            if (isInside(child, x, y)) {
                mView.onLongPress(child, pos, id);
                break;
            }
        }
    }

    @Override
    public int getScrollXMin() {
        return mLayout.getScrollXMin();
    }

    @Override
    public int getScrollXMax() {
        return mLayout.getScrollXMax();
    }

    @Override
    public int getScrollYMin() {
        return mLayout.getScrollYMin();
    }

    @Override
    public int getScrollYMax() {
        return mLayout.getScrollYMax();
    }

    @Override
    public void onUp(Scroller scroller) {
        mLayout.onUp(scroller);
    }

    @Override
    public void onFling(Scroller scroller) {
        mLayout.onFling(scroller);
    }

    /**
     * Maps ScrollListener states to the matching ListView.OnScrollListener states; any other state
     * is not forwarded.
     */
    @Override
    public void onScrollStateChanged(View view, ScrollListener.ScrollState scrollState) {
        switch (scrollState) {
        case SCROLL_STATE_IDLE:
            mView.notifyScrollStateChanged(ListView.OnScrollListener.ScrollState.SCROLL_STATE_IDLE);
            break;
        case SCROLL_STATE_TOUCH_SCROLL:
            mView.notifyScrollStateChanged(ListView.OnScrollListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
            break;
        case SCROLL_STATE_FLING:
            mView.notifyScrollStateChanged(ListView.OnScrollListener.ScrollState.SCROLL_STATE_FLING);
            break;
        default:
            break;
        }
    }

    private int getItemCount() {
        return mListCache.getCount();
    }

    /**
     * Tests a screen point against the child's scaled box, ignoring rotation; the scale is applied
     * around the child's center.
     */
    private boolean isInside(View item, float x, float y) {

        if (item == null) {
            return false;
        }

        // Adding the scroll turns view coordinates into content coordinates, where the child's
        // getX and getY lie.
        float ptX = mView.getScrollX() + x;
        float ptY = mView.getScrollY() + y;
        float width = item.getWidth() * item.getScaleX();
        float height = item.getHeight() * item.getScaleY();
        float centerX = item.getX() + (item.getWidth() / 2f);
        float centerY = item.getY() + (item.getHeight() / 2f);
        // With width 200 and scale 0.5 at x = 0, the center is 100 and the bounds run from 50 to
        // 150.
        float minX = centerX - (width / 2);
        float maxX = centerX + (width / 2);
        float minY = centerY - (height / 2);
        float maxY = centerY + (height / 2);

        return (ptX >= minX && ptX <= maxX && ptY >= minY && ptY <= maxY);
    }

    /**
     * A requested layout switch; it also listens to the transition animations so it can report
     * when the switch has finished.
     */
    private class NextLayout implements Animation.AnimationListener {

        private final boolean mAnimate;

        /**
         * Not final because it is set to null once the change has been reported, which keeps the
         * report to a single call.
         */
        private ListView.LayoutType mNextLayoutType;

        private final int mPosition;

        public NextLayout(ListView.LayoutType layoutType, int position, boolean animate) {
            mNextLayoutType = layoutType;
            mPosition = position;
            mAnimate = animate;
        }

        public void changeLayout() {

            // The old scroll and layout are kept so each child's previous placement can still be
            // computed after the switch.
            int prevScrollX = mView.getScrollX();
            int prevScrollY = mView.getScrollY();

            ListLayout prevLayout = mLayout;

            mLayoutType = mNextLayoutType;

            switch (mLayoutType) {
            case Wave:
                setLayout(new WaveLayout(mView.getContext()));
                break;
            case Grid:
                setLayout(new GridLayout(mView.getContext()));
                break;
            case Page:
                setLayout(new PageLayout());
                break;
            case Stack:
                setLayout(new StackLayout());
                break;
            default:
                setLayout(new ListLayout());
                break;
            }

            // The new geometry must exist before the scroll for the requested position can be
            // computed.
            mLayout.layout();
            mView.setScrollX(mLayout.getScrollX(mPosition));
            mView.setScrollY(mLayout.getScrollY(mPosition));
            mLayout.setScroll(mView.getScrollX(), mView.getScrollY());

            // Without animation the next computeScroll places the children, and the change is
            // reported at once.
            if (!mAnimate) {
                notifyListLayoutChanged();
            } else {

                int scrollX = mView.getScrollX();
                int scrollY = mView.getScrollY();
                // Children for the new visible range are added now so that each of them can be
                // animated.
                mListCache.layout(mLayout.getFirstVisibleItem(), mLayout.getLastVisibleItem());

                for (int i = 0; i < mView.getChildCount(); i++) {

                    View view = mView.getChildAt(i);
                    int pos = mListCache.getPosition(view);

                    float prevScale = prevLayout.getScale(view, pos, prevScrollX, prevScrollY);
                    float prevRotation = prevLayout.getRotation(pos, prevScrollX, prevScrollY);
                    float prevTranslationX = prevLayout.getTranslationX(pos, prevScrollX, prevScrollY);
                    float prevTranslationY = prevLayout.getTranslationY(pos, prevScrollX, prevScrollY);
                    int prevLeft = view.getLeft() - prevScrollX;
                    int prevTop = view.getTop() - prevScrollY;

                    float newScale = mLayout.getScale(view, pos, scrollX, scrollY);
                    float newRotation = mLayout.getRotation(pos, scrollX, scrollY);
                    float newTranslationX = mLayout.getTranslationX(pos, scrollX, scrollY);
                    float newTranslationY = mLayout.getTranslationY(pos, scrollX, scrollY);
                    int newLeft = view.getLeft() - scrollX;
                    int newTop = view.getTop() - scrollY;

                    // The final transforms are set first; each animation starts at the
                    // old-minus-new offset and ends at zero or one, so the view appears at its old
                    // placement and eases into the new one.
                    view.setScaleX(newScale);
                    view.setScaleY(newScale);
                    view.setRotation(newRotation);
                    view.setTranslationX(newTranslationX);
                    view.setTranslationY(newTranslationY);

                    float pivotX = (view.getPivotX() + newTranslationX);
                    float pivotY = (view.getPivotY() + newTranslationY);

                    AnimationSet animationSet = new AnimationSet(false);

                    RotateAnimation rotate = new RotateAnimation(prevRotation
                            - newRotation, 0, pivotX, pivotY);
                    rotate.setDuration(200);
                    rotate.setDetachWallpaper(true);
                    animationSet.addAnimation(rotate);

                    // Starts at the old/new ratio and ends at 1: an old scale of 0.5 and a new
                    // scale of 1.0 make the view begin at half size.
                    ScaleAnimation scale = new ScaleAnimation(prevScale
                            / newScale, 1, prevScale
                            / newScale, 1, pivotX, pivotY);
                    scale.setInterpolator(mView.getContext(), android.R.anim.decelerate_interpolator);
                    scale.setDuration(200);
                    scale.setDetachWallpaper(true);
                    animationSet.addAnimation(scale);

                    // Starts at the old-minus-new screen offset: with equal left edges, an old
                    // translationX of 100 and a new one of 300 start at -200 and move to 0.
                    TranslateAnimation translate = new TranslateAnimation(prevLeft - newLeft
                            + (prevTranslationX - newTranslationX), 0,
                            prevTop - newTop + (prevTranslationY - newTranslationY), 0);
                    translate.setInterpolator(mView.getContext(),
                            android.R.anim.decelerate_interpolator);
                    translate.setDuration(200);
                    translate.setDetachWallpaper(true);
                    animationSet.addAnimation(translate);

                    // All sets share this listener; notifyListLayoutChanged clears
                    // mNextLayoutType, so only the first ending animation reports.
                    animationSet.setAnimationListener(this);

                    view.startAnimation(animationSet);
                }
            }

        }

        /**
         * Sends the change notification only once, because mNextLayoutType is cleared after the
         * first call.
         */
        private void notifyListLayoutChanged() {
            if (mNextLayoutType != null) {
                mView.notifyListLayoutChanged(mNextLayoutType);
                mNextLayoutType = null;
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            notifyListLayoutChanged();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

}
