package com.velnenor.androidapp.common.command;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

/**
 * A {@link Command} that travels in an intent to a service, which runs it there. Subclasses write
 * their state in writeToParcel and provide a static CREATOR that reads it back.
 */
public abstract class IntentCommand extends Command implements Parcelable {

    /**
     * The intent extra holding the command.
     */
    public static final String EXTRA_COMMAND = "com.velnenor.androidapp.common.command.COMMAND";

    /**
     * Creates the intent addressed to the service that runs this command.
     *
     * @param context the context
     * @return the intent
     */
    protected abstract Intent createIntent(Context context);

    /**
     * Sends this command to its service with startService.
     *
     * @param context the context
     */
    public void start(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra(EXTRA_COMMAND, this);
        context.startService(intent);
    }

    /**
     * Takes the command out of an intent sent by {@link #start(Context)} and executes it.
     *
     * @param context the context handed to the command, usually the service
     * @param intent the intent
     * @return true if the intent held a command
     */
    public static boolean executeFromIntent(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        intent.setExtrasClassLoader(context.getClassLoader());
        Parcelable parcelable = intent.getParcelableExtra(EXTRA_COMMAND);
        if (parcelable instanceof IntentCommand) {
            ((IntentCommand) parcelable).execute(context);
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
