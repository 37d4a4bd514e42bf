package com.velnenor.androidapp.common.view;

/**
 * Receives the gestures found by a {@link GestureHandler}: positions in view coordinates, and
 * fling velocities in pixels per second.
 */
public interface GestureListener {

    /**
     * A tap.
     */
    void onSingleTap(float x, float y);

    /**
     * A finger touched down.
     */
    void onDown(float x, float y);

    /**
     * The finger went up.
     */
    void onUp(float x, float y);

    /**
     * The finger moved to the given position.
     */
    void onScroll(float x, float y);

    /**
     * The finger left with the given velocity.
     */
    void onFling(float velocityX, float velocityY);

    /**
     * A long press.
     */
    void onLongPress(float x, float y);
}
