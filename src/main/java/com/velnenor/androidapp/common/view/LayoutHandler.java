/*
 * A ScrollListener that only records the view's measured size. Every scroll bound is 0, so
 * ScrollHandler clamps the view to position 0, and the gesture and layout callbacks do nothing.
 * The width, height and center getters return values from the last measure call, and 0 before it.
 */
package com.velnenor.androidapp.common.view;

import android.view.View;
import android.widget.Scroller;

import com.velnenor.androidapp.common.view.scroll.ScrollView;

public class LayoutHandler implements ScrollListener {

    private final ScrollView mView;
    private int mWidth;
    private int mHeight;

    public LayoutHandler(final ScrollView view) {
        mView = view;
    }

    @Override
    public void measure() {
        // Call only after the view has been measured; before that both measured sizes read as 0.
        mWidth = mView.getMeasuredWidth();
        mHeight = mView.getMeasuredHeight();
    }

    @Override
    public void layout(boolean changed) {
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getCenterX() {
        // Integer division rounds down: a width of 101 gives a center of 50.
        return mWidth / 2;
    }

    public int getCenterY() {
        return mHeight / 2;
    }

    @Override
    public void computeScroll() {
    }

    @Override
    public void onSingleTap(final Scroller scroller, final float x, final float y) {
    }

    @Override
    public void onLongPress(float x, float y) {
    }

    @Override
    public void onUp(final Scroller scroller) {
    }

    @Override
    public void onFling(final Scroller scroller) {
    }

    /**
     * With min and max both 0, ScrollHandler clamps every scroll position to 0 on both axes.
     */
    @Override
    public int getScrollXMin() {
        return 0;
    }

    @Override
    public int getScrollYMin() {
        return 0;
    }

    @Override
    public int getScrollXMax() {
        return 0;
    }

    @Override
    public int getScrollYMax() {
        return 0;
    }

    @Override
    public void onScrollStateChanged(final View view,
            final ScrollListener.ScrollState scrollState) {
    }
}
