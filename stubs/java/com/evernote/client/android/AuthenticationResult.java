// Stand-in for the note service Android SDK's authentication result.
package com.evernote.client.android;

/**
 * What the sign-in gave the session.
 */
public class AuthenticationResult {

    private final boolean mAppLinkedNotebook;

    AuthenticationResult(boolean appLinkedNotebook) {
        mAppLinkedNotebook = appLinkedNotebook;
    }

    /**
     * @return true when the app writes to a notebook linked to the account, not to its own
     */
    public boolean isAppLinkedNotebook() {
        return mAppLinkedNotebook;
    }
}
