// Stand-in for the note service Android SDK's asynchronous linked note store client.
package com.evernote.client.android;

import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Note;

/**
 * Note store calls on notebooks linked to the account; each answers its callback on the main
 * thread.
 */
public class AsyncLinkedNoteStoreClient {

    private final LocalNoteStore mStore;

    AsyncLinkedNoteStoreClient(LocalNoteStore store) {
        mStore = store;
    }

    /**
     * Saves a new note in a linked notebook.
     *
     * @param note           the note
     * @param linkedNotebook the notebook it goes to
     * @param callback       receives the saved note
     */
    public void createNoteAsync(final Note note, final LinkedNotebook linkedNotebook,
                                OnClientCallback<Note> callback) {
        mStore.enqueue(() -> mStore.createNoteInLinkedNotebook(note, linkedNotebook), callback);
    }
}
