/*
 * Carries the recording file name to the service. The name is written to a parcel, CREATOR
 * rebuilds the command from it, and executeCommand passes the name to the service's start.
 */
package com.velnenor.swr30.voicenote.recorder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Command to start an audio recording.
 */
public class StartCommand extends AudioRecorderCommand {

    private String mAudioName;

    public static final Parcelable.Creator<StartCommand> CREATOR = new Parcelable.Creator<StartCommand>() {

        @Override
        public StartCommand createFromParcel(Parcel source) {
            return new StartCommand(source);
        }

        @Override
        public StartCommand[] newArray(int size) {
            return new StartCommand[size];
        }
    };

    /**
     * Creates a StartCommand
     *
     * @param audioName The name to give the recorded audio file.
     */
    public StartCommand(String audioName) {
        mAudioName = audioName;
    }

    protected StartCommand(Parcel source) {
        mAudioName = source.readString();
    }

    @Override
    protected void executeCommand(AudioRecorderService context) {
        context.start(mAudioName);
    }

    /**
     * The name goes after the base fields and must be read at the same position by the Parcel
     * constructor. The base writes nothing, so the name is the only field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mAudioName);
    }
}
