// Stand-in for the note service Android SDK's InvalidAuthenticationException.
package com.evernote.client.android;

/**
 * Thrown when a session operation needs a signed-in user and there is none.
 */
public class InvalidAuthenticationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong
     */
    public InvalidAuthenticationException(String message) {
        super(message);
    }
}
