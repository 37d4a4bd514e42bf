package com.velnenor.androidapp.common.command;

import android.content.Context;

/**
 * Base class for commands executed by a {@link CommandHandler}.
 */
public class Command {

    /**
     * Executes this command.
     * @param context the application context
     */
    protected void execute(Context context) {
        // Override
    }

    /**
     * Cancels this command.
     */
    protected void cancel() {
        // Override
    }

}
