/*
 * Uploads saved voice notes to Evernote as notes with one audio attachment each, working through
 * the files left in the non-uploaded network directory. Each intent refreshes the connection flags
 * and, while no upload chain is running, re-reads that directory into mNonUploadedFiles. If the
 * phone is online and logged in, the first file goes to upload. Upload builds the note and sends
 * it to the regular note store, or through invokeOnAppLinkedNotebook to the single app linked
 * notebook. mNoteCreateCallback then deletes the uploaded file and starts the next one, or clears
 * mIsUpdating on failure, so the list and flag are shared between intents and callbacks.
 */
package com.velnenor.swr30.voicenote.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.evernote.client.android.AsyncLinkedNoteStoreClient;
import com.evernote.client.android.EvernoteUtil;
import com.evernote.client.android.OnClientCallback;
import com.evernote.client.conn.mobile.FileData;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ResourceAttributes;
import com.evernote.thrift.transport.TTransportException;
import com.velnenor.swr30.voicenote.R;
import com.velnenor.swr30.voicenote.app.VoiceNoteApp;
import com.velnenor.swr30.voicenote.utils.LogUtils;
import com.velnenor.swr30.voicenote.utils.VoiceNoteConstants;
import com.velnenor.swr30.voicenote.utils.VoiceNoteUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VoiceNoteUploadService extends IntentService {

    /**
     * Tag for this service's debug logs; errors are logged under VoiceNoteConstants.LOG_TAG
     * instead.
     */
    private static final String LOG_TAG = VoiceNoteUploadService.class.getSimpleName();

    /**
     * Both flags compare the same active network type, so at most one is true; a connected network
     * of any other type leaves both false and no upload starts.
     */
    private boolean mIsWifiConnected;
    private boolean mIsMobileConnected;
    /**
     * Set before an upload call and cleared by the create-note callback, so onHandleIntent does not
     * start a second chain.
     */
    private volatile boolean mIsUpdating = false;
    /**
     * Snapshot of the directory listing; index 0 is always the file being uploaded, and the
     * success callback deletes and removes that entry. Stays null until a listing succeeds, and
     * keeps the previous snapshot when a later listing returns null.
     */
    private ArrayList<File> mNonUploadedFiles;

    /**
     * Create VoiceNote upload service
     */
    public VoiceNoteUploadService() {
        // Name of the worker thread that IntentService runs onHandleIntent on.
        super("EvernoteUploadService");
    }


    /**
     * Find not uploaded voice notes, check network connections and upload the voice notes
     *
     * @param workIntent
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        LogUtils.d(LOG_TAG, "onHandle Intent");

        // Connectivity is refreshed on every intent, the file list only while no upload is in
        // flight, so the success callback deletes the file it uploaded.
        updateConnectionFlags();
        if (!mIsUpdating) {
            getNonUploaded();
        }

        // An empty or never-filled list means nothing to upload, so the intent ends here.
        if (mNonUploadedFiles != null && mNonUploadedFiles.size() > 0) {
            // Any connected Wi-Fi or mobile network is enough, and an upload already in flight
            // blocks a second chain.
            if ((mIsMobileConnected || mIsWifiConnected) && !mIsUpdating) {
                if (VoiceNoteUtils.getEvernoteInstance().isLoggedIn()) {
                    // Set before upload so the callbacks and any later intent see the chain as
                    // running.
                    mIsUpdating = true;
                    // Only the first file is sent here; each later one is started by the success
                    // callback, one at a time.
                    upload(mNonUploadedFiles.get(0).getAbsolutePath());
                }
            }
        }
    }


    /**
     * Search the non uploaded network directory and copy its files to a local list
     */
    private void getNonUploaded() {
        File[] files = null;
        // A null path leaves files null, so mNonUploadedFiles keeps its old value.
        final String path = VoiceNoteUtils.getNonUploadedNetworkPath();
        if (path != null) {
            File dir = new File(path);
            // mkdirs returns false when the directory already exists, so isDirectory covers that
            // case before listing.
            if (dir.mkdirs() || dir.isDirectory()) {
                files = dir.listFiles();
            }
        }
        if (files != null) {
            // Copied into an ArrayList because the list from Arrays.asList is fixed size, and
            // remove(0) in the success callback would throw on it.
            mNonUploadedFiles = new ArrayList<File>(Arrays.asList(files));

        }
    }

    /**
     * Check if the mobile phone has active network connections
     */
    private void updateConnectionFlags() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) VoiceNoteApp.getAppContext().
                        getSystemService(Context.CONNECTIVITY_SERVICE);

        // No default network gives null here, which clears both flags.
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isConnected()) {
            mIsWifiConnected = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
            mIsMobileConnected = activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        } else {
            mIsWifiConnected = false;
            mIsMobileConnected = false;
        }
    }

    /**
     * @param name - File path
     *
     * Method for saving the voice note as an attachment in the evernote application
     */
    private void upload(String name) {

        LogUtils.d(LOG_TAG, "Started upload");
        try {

            // Hash the data in the file
            InputStream in = new BufferedInputStream(new FileInputStream(name));
            // Hashing reads the stream to its end; the hash and the file go into FileData, which
            // the resource then carries.
            FileData data = new FileData(EvernoteUtil.hash(in), new File(name));
            in.close();

            // Create a new Resource
            Resource resource = new Resource();
            resource.setData(data);
            // Every attachment gets the same fixed file name; the note title carries the
            // recording's own file name instead.
            resource.setMime(VoiceNoteConstants.AUDIO_MIME_TYPE);
            ResourceAttributes attributes = new ResourceAttributes();
            attributes.setFileName(VoiceNoteConstants.VOICENOTE_AUDIO_NAME);
            resource.setAttributes(attributes);

            Note note = new Note();
            // The file name, such as the last path part of the recording, is the format argument
            // of the title string.
            note.setTitle(VoiceNoteApp.getAppContext().
                    getString(R.string.VN_NOTE_TITLE, new File(name).getName()));

            note.addToResources(resource);

            String notebookGuid;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                    VoiceNoteApp.getAppContext());

            // Notebook chosen in the settings; with no saved value the note carries no notebook
            // GUID and the note store places it.
            notebookGuid = preferences.getString(
                    VoiceNoteApp.getAppContext().getString(R.string.VN_PREFERENCE_KEY_NOTEBOOK_GUID),
                    null);

            if (notebookGuid != null) {
                note.setNotebookGuid(notebookGuid);
            }

            // ENML body: one paragraph of text followed by the en-media tag built from the
            // resource, which links the attachment into the note.
            String content =
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                            "<!DOCTYPE en-note SYSTEM " +
                            "\"http://xml.evernote.com/pub/enml2.dtd\">" +
                            "<en-note>" +
                            "<p>" +
                            VoiceNoteApp.getAppContext().
                                    getString(R.string.VN_NOTE_CONTENT) +
                            "</p>" +
                            EvernoteUtil.createEnMediaTag(resource) +
                            "</en-note>";
            note.setContent(content);
            // When the login is tied to an app linked notebook, the note has to go through that
            // notebook's own client instead of the regular note store.
            if (!VoiceNoteUtils.getEvernoteInstance().getAuthenticationResult().isAppLinkedNotebook()) {
                VoiceNoteUtils.getEvernoteInstance().getClientFactory().createNoteStoreClient().
                        createNote(note, mNoteCreateCallback);
            } else {
                createNoteInAppLinkedNotebook(note, mNoteCreateCallback);
            }
        } catch (Exception ex) {
            LogUtils.e(VoiceNoteConstants.LOG_TAG, "Error creating notestore", ex);
            // Clears mIsUpdating, so a later intent starts the uploads again.
            mNoteCreateCallback.onException(ex);
        }
    }

    /**
     * Save the note in a linked notebook
     * Creates an async callback object
     *
     * @param note
     * @param createNoteCallback
     */
    protected void createNoteInAppLinkedNotebook(final Note note,
                                                 final OnClientCallback<Note> createNoteCallback) {
        // Resolves the linked notebook and its client first; a failure at any step reaches
        // createNoteCallback.onException, which clears mIsUpdating.
        invokeOnAppLinkedNotebook(
                new OnClientCallback<Pair<AsyncLinkedNoteStoreClient, LinkedNotebook>>() {
                    @Override
                    public void onSuccess(Pair<AsyncLinkedNoteStoreClient, LinkedNotebook> data) {
                        data.first.createNoteAsync(note, data.second, createNoteCallback);
                    }

                    @Override
                    public void onException(Exception exception) {
                        createNoteCallback.onException(exception);
                        LogUtils.e(VoiceNoteConstants.LOG_TAG, "Error creating linked notestore", exception);
                    }
                }
        );
    }

    /**
     * Look up the single linked notebook and pass it with a client for it to the callback
     *
     * @param callback
     */
    protected void invokeOnAppLinkedNotebook(
            final OnClientCallback<Pair<AsyncLinkedNoteStoreClient, LinkedNotebook>> callback) {
        // List linked notebooks
        try {
            // Steps run as nested callbacks: list the linked notebooks, require exactly one,
            // create an async client for it, then hand the client and notebook on as a Pair.
            VoiceNoteUtils.getEvernoteInstance().getClientFactory().createNoteStoreClient()
                    .listLinkedNotebooks(
                            new OnClientCallback<List<LinkedNotebook>>() {
                                @Override
                                public void onSuccess(List<LinkedNotebook> linkedNotebooks) {
                                    // Verify that only a single linked notebook exists
                                    if (linkedNotebooks.size() != 1) {
                                        // Zero notebooks reach this branch as well as several, and
                                        // both end the chain with an exception.
                                        LogUtils.e(VoiceNoteConstants.LOG_TAG, "Error getting linked notebook "
                                                + "- more than one linked notebook");
                                        callback.onException(
                                                new Exception("Not single linked notebook"));
                                        return;
                                    }

                                    final LinkedNotebook linkedNotebook = linkedNotebooks.get(0);

                                    VoiceNoteUtils.getEvernoteInstance().
                                            getClientFactory().createLinkedNoteStoreClientAsync(linkedNotebook,
                                            new OnClientCallback<AsyncLinkedNoteStoreClient>() {
                                                @Override
                                                public void onSuccess(
                                                        AsyncLinkedNoteStoreClient client) {
                                                    // The Pair carries the client in first and the
                                                    // notebook in second, which
                                                    // createNoteInAppLinkedNotebook reads.
                                                    callback.onSuccess(new Pair<>(
                                                            client, linkedNotebook));
                                                }

                                                @Override
                                                public void onException(Exception exception) {
                                                    LogUtils.e(VoiceNoteConstants.LOG_TAG, "create linked store client async", exception);
                                                    callback.onException(exception);
                                                }
                                            }
                                    );
                                }

                                @Override
                                public void onException(Exception exception) {
                                    LogUtils.e(VoiceNoteConstants.LOG_TAG, "listLinkedNotebooks ", exception);
                                    callback.onException(exception);
                                }
                            });
        } catch (TTransportException exception) {
            // createNoteStoreClient can throw this synchronously, before any callback runs, so it
            // is routed to the same failure path.
            callback.onException(exception);
        }
    }

    /**
     * Keeps the chain going one file at a time. Example with files A, B, C: A succeeds, A is
     * deleted, the list becomes [B, C] and B uploads; after C the list is empty and mIsUpdating
     * stays false. Connectivity is not re-checked between files.
     */
    private OnClientCallback<Note> mNoteCreateCallback =
            new OnClientCallback<Note>() {

                @Override
                public void onSuccess(Note data) {
                    LogUtils.d(LOG_TAG, "onSuccess()");
                    // The created note is assumed to belong to index 0, since only one upload runs
                    // at a time.
                    VoiceNoteUtils.
                            deleteFile(mNonUploadedFiles.get(0).getAbsolutePath());
                    mNonUploadedFiles.remove(0);
                    // Cleared first, then set again only when another file remains, so an empty
                    // list leaves the service idle.
                    mIsUpdating = false;
                    if (mNonUploadedFiles.size() > 0) {
                        LogUtils.d(LOG_TAG, "started another upload");
                        mIsUpdating = true;
                        upload(mNonUploadedFiles.get(0).getAbsolutePath());
                    }
                }

                @Override
                public void onException(Exception exception) {
                    LogUtils.d(LOG_TAG, "onException: " + exception);
                    // The file stays in the directory and in the list; the next intent re-reads
                    // the directory and retries from its first file.
                    mIsUpdating = false;
                }
            };
}
