/*
 * A scrolling container that hands its measuring, layout, scroll stepping and scrollbar metrics to
 * a ScrollHandler and its touch input to a GestureHandler. The GestureHandler reports the gestures
 * it recognises to the ScrollHandler, so touches that reach it change the same state the framework
 * later reads through computeScroll and the scrollbar queries. A LayoutHandler built around this
 * view is installed as the first scroll listener, and callers can replace it through
 * setScrollListener.
 */
package com.velnenor.androidapp.common.view.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velnenor.androidapp.common.view.GestureHandler;
import com.velnenor.androidapp.common.view.LayoutHandler;
import com.velnenor.androidapp.common.view.ScrollHandler;
import com.velnenor.androidapp.common.view.ScrollListener;

public class ScrollView extends LayerView {

    private final ScrollHandler mScrollHandler;

    private final GestureHandler mGestureHandler;

    public ScrollView(Context context) {
        this(context, null);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScrollHandler = new ScrollHandler(context, this);
        mGestureHandler = new GestureHandler(context);
        // Wiring the scroll handler in as the gesture listener is what turns recognised touches
        // into scrolling; without it, gestures would be detected but would reach nothing.
        mGestureHandler.setGestureListener(mScrollHandler);
        setScrollListener(new LayoutHandler(this));
        // Clearing the will-not-draw flag makes the framework run this view's own draw pass, which
        // it may otherwise skip.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure, so this view's measured dimensions are already set when the
        // handler is called.
        mScrollHandler.measure();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The handler runs before super.onLayout here, the reverse of the order used in onMeasure.
        mScrollHandler.layout(changed);
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // The framework calls this on drawing passes, and forwarding it lets the handler step its
        // own scroll state each time.
        mScrollHandler.computeScroll();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The || short-circuits, so the gesture handler sees an event only when normal dispatch
        // did not consume it; a child that takes a touch keeps that event from scrolling.
        return super.dispatchTouchEvent(event) || mGestureHandler.dispatchTouchEvent(event);
    }

    public void setIsLongpressEnabled(boolean isLongpressEnabled) {
        mGestureHandler.setIsLongpressEnabled(isLongpressEnabled);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        mScrollHandler.setScrollListener(scrollListener);
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        // All six scrollbar metrics come from the handler, so the scrollbars follow its scroll
        // state rather than the values View would compute from its own size and scroll offset.
        return mScrollHandler.computeHorizontalScrollExtent();
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return mScrollHandler.computeHorizontalScrollOffset();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return mScrollHandler.computeHorizontalScrollRange();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return mScrollHandler.computeVerticalScrollExtent();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return mScrollHandler.computeVerticalScrollOffset();
    }

    @Override
    protected int computeVerticalScrollRange() {
        return mScrollHandler.computeVerticalScrollRange();
    }

}
