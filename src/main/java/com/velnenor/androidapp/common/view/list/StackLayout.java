/*
 * Stacks every item at the view's center, so drawing order decides which card shows; each scroll
 * brings the selected view to the front. The visible range runs from four items before the
 * selection to seven after it.
 */
package com.velnenor.androidapp.common.view.list;

import android.view.View;

/**
 * The layout of views is reflected as stack of cards laid over each other.
 *
 */
public class StackLayout extends ListLayout {

    @Override
    public void layout() {
    }

    @Override
    public void onScroll() {
        View view = getSelectedView();
        if (view != null) {
            view.bringToFront();
        }
    }

    @Override
    public int getFirstVisibleItem() {
        return checkPosition(mSelectedPos - 4);
    }

    @Override
    public int getLastVisibleItem() {
        return checkPosition(mSelectedPos + 7);
    }

    @Override
    protected float getTranslationX(int pos, int scrollX, int scrollY) {
        return getCenterX();
    }

    @Override
    protected float getTranslationY(int pos, int scrollX, int scrollY) {
        return getCenterY();
    }
}
