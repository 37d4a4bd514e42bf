package com.velnenor.swr30.voicenote.listener;

/**
 * Interface to sending states which are relate to AudioRecorder.
 */
public interface AudioRecorderListener {

    /**
     * A value that can occur when the recording starts.
     */
    void onStartRecord(boolean success);

    /**
     * A value that can occur when there is an error in AudioHandler.
     */
    void onError();

    /**
    *  A value that can occur when the recording stops.
    */
    void onStopRecord();

}
