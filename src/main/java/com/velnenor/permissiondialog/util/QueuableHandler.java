package com.velnenor.permissiondialog.util;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

/**
 * The class can be used to automatically keep track of messages to be
 * processed later, when in paused state.
 */
public abstract class QueuableHandler extends Handler {
    /** Flag to indicate paused state. */
    private boolean mPaused = false;

    /** Messages to put on hold if paused. */
    private Vector<Message> mPendingMessages = new Vector<Message>();

    public QueuableHandler() {
    }
    /**
     * handles incoming messages and stores all others for future processing.
     * Subclasses must use processMessage instead.
     *
     * @param msg message to handle.
     */
    public final void handleMessage(Message msg) {
        // While paused, storeMessage decides whether the message is kept or dropped.
        if (isPaused()) {
            if (storeMessage(msg)) {
                // A copy is kept because the Looper recycles the original Message once
                // handleMessage returns.
                Message message = new Message();
                message.copyFrom(msg);
                mPendingMessages.add(message);
            }
        } else {
            processMessage(msg);
        }
    }

    /**
     * Called with messages received from the main message queue. Only called when
     * handler is not paused. Must be implemented in derived classes.
     *
     * @param msg incoming message.
     */
    protected abstract void processMessage(Message msg);

    /**
     * Called for any message received from the main message queue while paused, to
     * determine if this message should be kept. If it returns true, a copy of the
     * message is buffered and handled by processMessage later on resume. If it
     * returns false, the message is dropped.
     *
     * @param msg incoming message.
     * @return boolean indicating whether the input message should be stored
     */
    protected abstract boolean storeMessage(Message msg);

    /**
     * Sets paused state flag.
     */
    public final void pause() {
        mPaused = true;
    }

    /**
     * Clears paused state flag and sends pending messages to have it handled by processMessage again.
     */
    public final void resume() {
        // The flag is cleared first so that the resent messages reach processMessage rather than
        // being queued again.
        mPaused = false;
        while (mPendingMessages.size() != 0) {
            // remove(0) resends messages in arrival order. They go to the back of the queue, so
            // messages already waiting run first. Calling pause again before they arrive sends
            // them through storeMessage again.
            sendMessage(mPendingMessages.remove(0));
        }
    }

    /**
     * Tells if handler is in a paused state.
     */
    public final boolean isPaused() {
        return mPaused;
    }

}
