/*
 * Names six audio recorder states, from IDLE through DEINITED and ERROR.
 */
package com.velnenor.swr30.voicenote.resource;

public enum AudioRecorderState {
    IDLE,
    INITIALIZED,
    RECORDING,
    STOPPED,
    DEINITED,
    ERROR
}
