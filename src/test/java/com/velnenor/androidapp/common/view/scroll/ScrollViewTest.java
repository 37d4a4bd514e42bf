package com.velnenor.androidapp.common.view.scroll;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.androidapp.common.view.LayoutHandler;
import com.velnenor.androidapp.common.view.ScrollHandler;
import com.velnenor.androidapp.common.view.ScrollListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * ScrollView with ScrollHandler, GestureHandler and LayoutHandler: drags and flings within the
 * limits.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollViewTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    private long mDownTime;

    /** Sends a touch event at the given time (ms after the last down) and height. */
    static void touch(View view, int action, long downTime, long at, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, downTime + at, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void drag(View view, float fromY, float toY, long duration) {
        mDownTime = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, mDownTime, 0, 100, fromY);
        for (int i = 1; i <= 4; i++) {
            touch(view, MotionEvent.ACTION_MOVE, mDownTime, duration * i / 5, 100,
                    fromY + (toY - fromY) * i / 4);
        }
        if (duration > 100) {
            // The finger rests before lifting, so no fling follows.
            touch(view, MotionEvent.ACTION_MOVE, mDownTime, duration - 10, 100, toY);
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(duration));
        touch(view, MotionEvent.ACTION_UP, mDownTime, duration, 100, toY);
    }

    private static ScrollView laidOut(ScrollView view) {
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 400, 400);
        return view;
    }

    @Test
    public void dragsAndFlingsWithinLimits() {
        // The default layout handler keeps the view at 0,0.
        ScrollView fixed = laidOut(new ScrollView(mApp));
        drag(fixed, 300, 100, 1000);
        assertEquals(0, fixed.getScrollY());

        ScrollView view = new ScrollView(mApp);
        final List<ScrollListener.ScrollState> states = new ArrayList<ScrollListener.ScrollState>();
        view.setScrollListener(new LayoutHandler(view) {
            @Override
            public int getScrollYMax() {
                return 500;
            }

            @Override
            public void onScrollStateChanged(View v, ScrollListener.ScrollState state) {
                states.add(state);
            }
        });
        laidOut(view);
        // A slow drag follows the finger; past the end it stops at the max.
        drag(view, 300, 100, 1000);
        assertEquals(200, view.getScrollY());
        drag(view, 300, -400, 1000);
        assertEquals(500, view.getScrollY());
        assertEquals(0, view.getScrollX());

        // A fast drag downwards flings back until the min ends it.
        drag(view, 100, 300, 40);
        assertEquals(ScrollListener.ScrollState.SCROLL_STATE_FLING, states.get(states.size() - 1));
        for (int i = 0; i < 100 && view.getScrollY() > 0; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            view.computeScroll();
        }
        view.computeScroll();
        assertEquals(0, view.getScrollY());
        assertEquals("[SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, "
                + "SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING, "
                + "SCROLL_STATE_IDLE]", states.toString());
    }

    @Test
    public void scrollHandlerThresholdAndLimits() {
        ScrollView view = laidOut(new ScrollView(mApp));
        ScrollHandler handler = new ScrollHandler(mApp, view);
        final int[] limits = {0, 300};
        handler.setScrollListener(new LayoutHandler(view) {
            @Override
            public int getScrollXMin() {
                return limits[0];
            }

            @Override
            public int getScrollXMax() {
                return limits[1];
            }
        });
        // Moves under 5 px are ignored until a scroll starts; then no movement is lost.
        handler.onDown(200, 200);
        handler.onScroll(197, 200);
        assertEquals(0, view.getScrollX());
        handler.onScroll(190, 200);
        assertEquals(10, view.getScrollX());
        handler.onScroll(199, 200);
        assertEquals(1, view.getScrollX());
        // At the max, a fling further is refused; crossed limits let the min win.
        view.scrollTo(300, 0);
        handler.onFling(-5000, 0);
        handler.computeScroll();
        assertEquals(300, view.getScrollX());
        limits[0] = 250;
        limits[1] = 200;
        handler.onDown(200, 200);
        handler.onScroll(100, 200);
        assertEquals(250, view.getScrollX());
    }
}
