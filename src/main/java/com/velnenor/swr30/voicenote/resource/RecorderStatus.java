/*
 * Names seven recorder statuses, including a test recording, pausing and finalizing.
 */
package com.velnenor.swr30.voicenote.resource;

public enum RecorderStatus {
    RECORDING,
    RECORDING_TEST,
    PAUSED,
    STOPPED,
    INITIALIZING,
    FINALIZING,
    ERROR
}
