// Stand-in for the note service Android SDK's asynchronous user store client.
package com.evernote.client.android;

import com.evernote.edam.type.User;

/**
 * User store calls; each answers its callback on the main thread.
 */
public class AsyncUserStoreClient {

    private final LocalNoteStore mStore;

    AsyncUserStoreClient(LocalNoteStore store) {
        mStore = store;
    }

    /**
     * Gets the signed-in user.
     *
     * @param callback receives the user
     */
    public void getUser(OnClientCallback<User> callback) {
        mStore.enqueue(mStore::getUser, callback);
    }
}
