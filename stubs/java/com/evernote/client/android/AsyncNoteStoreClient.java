// Stand-in for the note service Android SDK's asynchronous note store client.
package com.evernote.client.android;

import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;

import java.util.List;

/**
 * Note store calls of the signed-in account; each answers its callback on the main thread.
 */
public class AsyncNoteStoreClient {

    private final LocalNoteStore mStore;

    AsyncNoteStoreClient(LocalNoteStore store) {
        mStore = store;
    }

    /**
     * Lists the account's notebooks.
     *
     * @param callback receives the notebooks
     */
    public void listNotebooks(OnClientCallback<List<Notebook>> callback) {
        mStore.enqueue(mStore::listNotebooks, callback);
    }

    /**
     * Saves a new note.
     *
     * @param note     the note, with its notebook guid or none for the default notebook
     * @param callback receives the saved note
     */
    public void createNote(final Note note, OnClientCallback<Note> callback) {
        mStore.enqueue(() -> mStore.createNote(note), callback);
    }

    /**
     * Lists the notebooks linked to the account.
     *
     * @param callback receives the linked notebooks
     */
    public void listLinkedNotebooks(OnClientCallback<List<LinkedNotebook>> callback) {
        mStore.enqueue(mStore::listLinkedNotebooks, callback);
    }
}
