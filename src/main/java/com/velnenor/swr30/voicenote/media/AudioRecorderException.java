package com.velnenor.swr30.voicenote.media;

/**
 * Wrapper for exceptions thrown while making media calls.
 *
 */
public class AudioRecorderException extends Exception {

    /**
     * A fixed value keeps serialized instances readable as long as the class's fields stay
     * compatible.
     */
    private static final long serialVersionUID = -3059365656308410331L;

    /**
     * Creates a new AudioRecorderException exception with the specified detail message.
     *
     * @param detailMessage the detail message
     */
    public AudioRecorderException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Creates a new AudioRecorderException exception with the specified exception cause.
     * @param throwable
     */
    public AudioRecorderException(Throwable throwable) {
        // With only a cause, getMessage() returns the cause's toString(), or null if the cause is
        // null.
        super(throwable);
    }

    /**
     * Creates a new AudioRecorderException exception with the specified detail message
     * and the specified exception cause.
     *
     * @param detailMessage
     * @param throwable
     */
    public AudioRecorderException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
