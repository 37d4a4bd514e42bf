/*
 * Asks the service to stop. The command holds no fields, so its parcel is empty, and
 * executeCommand calls the service's stop, which acts only while a recording is initializing or
 * running.
 */
package com.velnenor.swr30.voicenote.recorder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Command to stop an audio recording.
 */
public class StopCommand extends AudioRecorderCommand {

    public static final Parcelable.Creator<StopCommand> CREATOR = new Parcelable.Creator<StopCommand>() {

        @Override
        public StopCommand createFromParcel(Parcel source) {
            return new StopCommand(source);
        }

        @Override
        public StopCommand[] newArray(int size) {
            return new StopCommand[size];
        }
    };

    /**
     * Creates a StopCommand
     */
    public StopCommand() {
    }

    /**
     * Nothing is read because neither this class nor its base writes any fields.
     */
    protected StopCommand(Parcel source) {
        super();
    }

    @Override
    protected void executeCommand(AudioRecorderService context) {
        context.stop();
    }

}
