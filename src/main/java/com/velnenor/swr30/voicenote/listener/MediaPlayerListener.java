package com.velnenor.swr30.voicenote.listener;

/**
 * Interface for sending MediaPlayer states.
 */

public interface MediaPlayerListener {

    /**
     * A value that can occur when MediaPlayer is prepared and ready for the audio playback.
     */
    void onReady();

    /**
     * A value that can occur when MediaPlayer occurs any error.
     */
    void onError();

    /**
     * A value that can occur when MediaPlayer  is playing.
     */
     void onPlay();

     /**
     * A value that can occur when MediaPlayer is paused.
     */
     void onPause();

    /**
     * A value that can occur when MediaPlayer is stopped.
     */
     void onStop();

    /**
     * A value that can occur when MediaPlayer reaches the end of file.
     */
     void onCompletion();

    /**
     * Method used from MediaPlayer for the retrieve the file path from the server.
     *
     * @return the String containing the the audio url of VoiceNote
     */
     String onTryConnection();

}
