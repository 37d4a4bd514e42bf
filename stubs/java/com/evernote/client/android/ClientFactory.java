// Stand-in for the note service Android SDK's client factory.
package com.evernote.client.android;

import com.evernote.edam.type.LinkedNotebook;
import com.evernote.thrift.transport.TTransportException;

/**
 * Makes the store clients of a session's signed-in account.
 */
public class ClientFactory {

    private final EvernoteSession mSession;

    ClientFactory(EvernoteSession session) {
        mSession = session;
    }

    /**
     * @return a note store client
     * @throws TTransportException   when the transport cannot be made
     * @throws IllegalStateException when nobody is signed in
     */
    public AsyncNoteStoreClient createNoteStoreClient() throws TTransportException {
        return new AsyncNoteStoreClient(signedInStore());
    }

    /**
     * @return a user store client
     * @throws TTransportException   when the transport cannot be made
     * @throws IllegalStateException when nobody is signed in
     */
    public AsyncUserStoreClient createUserStoreClient() throws TTransportException {
        return new AsyncUserStoreClient(signedInStore());
    }

    /**
     * Makes a client for a linked notebook after checking that the account can reach it.
     *
     * @param linkedNotebook the linked notebook
     * @param callback       receives the client
     */
    public void createLinkedNoteStoreClientAsync(final LinkedNotebook linkedNotebook,
            OnClientCallback<AsyncLinkedNoteStoreClient> callback) {
        final LocalNoteStore store = mSession.getStore();
        store.enqueue(() -> {
            store.checkLinkedNotebook(linkedNotebook);
            return new AsyncLinkedNoteStoreClient(store);
        }, callback);
    }

    private LocalNoteStore signedInStore() {
        LocalNoteStore store = mSession.getStore();
        if (!store.isSignedIn()) {
            throw new IllegalStateException("Not signed in");
        }
        return store;
    }
}
