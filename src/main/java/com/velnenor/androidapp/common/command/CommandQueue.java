package com.velnenor.androidapp.common.command;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.PriorityQueue;

/**
 * A prioritized queue of commands, run one after another on the thread of a looper. Each entry is
 * a {@link CommandInfo}, so lower priorities run first and, among equal priorities, the latest
 * added runs first.
 */
public class CommandQueue {

    /**
     * A command run by the queue.
     */
    public abstract static class Command extends com.velnenor.androidapp.common.command.Command {

        /**
         * Runs the command.
         *
         * @return true on success
         */
        public abstract boolean run();

        /**
         * Called after {@link #run()}, with its result (false if it threw).
         *
         * @param success whether the command succeeded
         */
        public abstract void onFinish(boolean success);

        @Override
        protected void execute(Context context) {
            boolean success;
            try {
                success = run();
            } catch (RuntimeException e) {
                success = false;
            }
            onFinish(success);
        }
    }

    private final Context mContext;

    private final Handler mHandler;

    private final PriorityQueue<CommandInfo> mQueue = new PriorityQueue<CommandInfo>();

    private int mNextId;

    private boolean mScheduled;

    /**
     * Creates a queue.
     *
     * @param context the context handed to the commands
     * @param looper the looper whose thread runs the commands; null for the main looper
     */
    public CommandQueue(Context context, Looper looper) {
        mContext = context;
        mHandler = new Handler(looper != null ? looper : context.getMainLooper());
    }

    /**
     * Adds a command with priority 0.
     *
     * @param command the command
     */
    public void add(Command command) {
        CommandInfo info = new CommandInfo();
        info.mCommand = command;
        synchronized (mQueue) {
            info.mId = mNextId++;
            mQueue.add(info);
            if (mScheduled) {
                return;
            }
            mScheduled = true;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                runQueue();
            }
        });
    }

    private void runQueue() {
        while (true) {
            CommandInfo info;
            synchronized (mQueue) {
                info = mQueue.poll();
                if (info == null) {
                    mScheduled = false;
                    return;
                }
            }
            info.mCommand.execute(mContext);
        }
    }
}
