package com.velnenor.swr30.voicenote.media;

/**
 * Lets focus handling read a player's state and change its volume, pause or resume it without
 * holding the player itself.
 */
public interface IFocusCallback {

         /**
          * Set the volume value that should be used for the audio player
          * while there is a handled alert.
          */
         void setVolume(float volume);

         /**
          * Method for retrieve the status of the MediaPlayer
         */
         boolean isPlaying();

         /**
         * Method for playing an audio.
         */
         void playAudio();

         /**
         * Method for pausing an audio.
         */
         void pauseAudio();
}
