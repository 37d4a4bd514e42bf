package com.velnenor.androidapp.common.command;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Processes background commands. Handy when it comes to running the commands in a queue.
 * Each {@link CommandHandler} has a {@link HandlerThread}
 * behind the scenes that it starts up. That same thread is also used to run
 * any tasks that are submitted. Make sure to call {@link #release()} to stop
 * the thread from hanging around.
 *
 */
public final class CommandHandler implements Handler.Callback {

    private final static int COMMAND = 1;

    private final static int RELEASE = 2;

    private final Handler mHandler;

    private final Context mContext;

    /**
     * Creates a new instance.
     * @param context the context passed to executed commands
     * @param name the name of the thread executing the commands
     */
    public CommandHandler(Context context, String name) {
        HandlerThread thread = new HandlerThread(name);
        // The thread must run before getLooper(), which waits until the looper exists. Commands
        // then run one at a time in submission order.
        thread.start();
        mContext = context;
        mHandler = new Handler(thread.getLooper(), this);
    }

    /**
     * Starts a command.
     * @param command the command
     */
    public void start(Command command) {
        mHandler.obtainMessage(COMMAND, command).sendToTarget();
    }

    /**
     * Starts a command with given delay.
     * @param command the command
     * @param  delay The delay
     */
    public void start(Command command, long delay) {
        Message msg = mHandler.obtainMessage(COMMAND, command);
        // The delay is in milliseconds, counted from now.
        mHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Removes the given command if pending and cancels it.
     */
    public void cancel(Command command) {
        // Only messages carrying this exact instance are removed. cancel() is called even if the
        // command already ran or is running.
        mHandler.removeMessages(COMMAND, command);
        command.cancel();
    }

   
    /**
     * Removes all pending commands.
     */
    public void cancel() {
        // A command already executing keeps running, and no cancel() is called on dropped
        // commands.
        mHandler.removeMessages(COMMAND);
    }

    /**
     * Releases the command handler.
     */
    public void release() {
        mHandler.removeMessages(COMMAND);
        // Pending commands are dropped first. RELEASE is then queued, so a command already
        // executing finishes before the looper quits.
        mHandler.sendEmptyMessage(RELEASE);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            case COMMAND:
                onCommand(msg.obj);
                break;

            case RELEASE:
                onRelease();
                break;

            default:
                handled = false;
                break;

        }

        return handled;
    }

    protected void onCommand(Object object) {
        // Null or non-Command payloads are ignored.
        if (object instanceof Command) {
            Command command = (Command)object;
            command.execute(mContext);
        }
    }

    protected void onRelease() {
        mHandler.removeMessages(COMMAND);
        // After quitting, later start() calls are no longer delivered.
        mHandler.getLooper().quit();
    }
}
