/*
 * Base for recorder commands. Each command builds an intent aimed at AudioRecorderService, and
 * execute casts the context to that service, so it must run with the service as context, as
 * onHandleIntent does.
 */
package com.velnenor.swr30.voicenote.recorder;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.velnenor.androidapp.common.command.IntentCommand;

/**
 * Base class for all the AudioRecorder commands.
 */
public abstract class AudioRecorderCommand extends IntentCommand {

    @Override
    protected Intent createIntent(Context context) {
        return new Intent(context, AudioRecorderService.class);
    }

    @Override
    protected void execute(Context context) {
        executeCommand((AudioRecorderService) context);
    }

    protected abstract void executeCommand(AudioRecorderService context);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
