/*
 * Turns GestureDetector events into the simpler GestureListener callbacks, passing only
 * coordinates or velocities. Touch events enter through dispatchTouchEvent, which feeds the
 * detector and then reports ACTION_UP itself, because the detector has no up callback. Long press
 * starts disabled and double-tap callbacks are switched off. Scroll and fling are forwarded only
 * when a single pointer is down.
 */
package com.velnenor.androidapp.common.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureHandler extends GestureDetector.SimpleOnGestureListener {

    private final GestureDetector mGestureDetector;
    private GestureListener mListener;

    public GestureHandler(final Context context) {
        mGestureDetector = new GestureDetector(context, this);
        mGestureDetector.setIsLongpressEnabled(false);
        mGestureDetector.setOnDoubleTapListener(null);
    }

    public void setGestureListener(final GestureListener listener) {
        mListener = listener;
    }

    public void setIsLongpressEnabled(boolean isLongpressEnabled) {
        mGestureDetector.setIsLongpressEnabled(isLongpressEnabled);
    }

    public boolean dispatchTouchEvent(final MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        // Masking drops the pointer-index bits, so each event reduces to its base action before
        // the switch.
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_UP:
                // Called after the detector has handled the same event, so a fling on this release
                // is reported before onUp.
                onUp(ev);
                break;
            default:
                break;
        }
        // Always reports the event as consumed, whatever the detector returned.
        return true;
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        if (mListener != null) {
            mListener.onSingleTap(e.getX(), e.getY());
        }
        return false;
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        if (mListener != null) {
            mListener.onDown(e.getX(), e.getY());
        }
        return false;
    }

    public boolean onUp(final MotionEvent e) {
        if (mListener != null) {
            mListener.onUp(e.getX(), e.getY());
        }
        return false;
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
            final float distanceY) {
        // Passes e2's current position rather than the distance, so the listener measures the drag
        // from its own down point.
        if (mListener != null && e2.getPointerCount() == 1) {
            mListener.onScroll(e2.getX(), e2.getY());
        }
        return false;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
            final float velocityY) {
        if (mListener != null && e2.getPointerCount() == 1) {
            mListener.onFling(velocityX, velocityY);
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (mListener != null) {
            mListener.onLongPress(e.getX(), e.getY());
        }
    }
}
