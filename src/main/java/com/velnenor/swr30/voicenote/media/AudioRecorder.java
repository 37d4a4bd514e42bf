package com.velnenor.swr30.voicenote.media;

import com.velnenor.swr30.voicenote.listener.AudioRecorderListener;

/**
 * Class that is used for perform audio recording of AMR_NB codec.
 */
public class AudioRecorder {

    /**
     * Each AudioRecorder owns one AudioHandler and its thread. The methods below only queue
     * messages and return before the recorder acts; results arrive through the listener on that
     * thread.
     */
    private final AudioHandler mHandler = new AudioHandler();

    /**
     * Method that sets the output file and initiates the MediaRecorder.
     */
    public void init(String absoluteFilename) {
        // The name is stored before the message is sent, so the INIT handler reads this path.
        mHandler.setAudioName(absoluteFilename);
        mHandler.sendInit();
    }

    /**
     * Method that is used for de-initiating the MediaRecorder.
     */
    public void deinit() {
        mHandler.sendDeinit();
    }

    /**
     * Method that is used for starting the MediaRecorder.
     */
    public void start() {
        mHandler.sendStart();
    }

    /**
     * Method that is used for stopping the MediaRecorder.
     */
    public void stop() {
        mHandler.sendStop();
    }

    /**
     * Method that is used to send state change events from MediaRecorder through callback.
     */
    public void setAudioRecorderListener(AudioRecorderListener listener) {
        mHandler.setAudioRecorderListener(listener);
    }

}
