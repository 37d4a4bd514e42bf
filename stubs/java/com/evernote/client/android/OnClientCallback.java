// Stand-in for the note service Android SDK's OnClientCallback (the real SDK is not served by any registry).
package com.evernote.client.android;

/**
 * Receives the result of an asynchronous note service call on the main thread.
 *
 * @param <T> type of the result
 */
public interface OnClientCallback<T> {

    /**
     * Called with the result when the call succeeded.
     *
     * @param data the result
     */
    void onSuccess(T data);

    /**
     * Called when the call failed; the cause of the exception is the error the service raised.
     *
     * @param exception wrapper of the failure
     */
    void onException(Exception exception);
}
