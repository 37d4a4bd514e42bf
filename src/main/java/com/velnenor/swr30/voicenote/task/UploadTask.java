/*
 * Uploads one recorded audio file as an Evernote note in the background and reports the result.
 * doInBackground stores the path and calls saveNote, which builds the note with one audio
 * attachment and sends it to the regular note store or, via invokeOnAppLinkedNotebook, to the
 * single app linked notebook. mNoteCreateCallback deletes the file and tells the listener the item
 * position on success. On failure it sorts the exception cause into an error kind, copies the last
 * recording into the non-uploaded network or common directory, tells the listener and posts a
 * notification. mAudioName is set in doInBackground and read again by the callback, so saveNote
 * must run after it is set.
 */
package com.velnenor.swr30.voicenote.task;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Pair;

import com.evernote.client.android.AsyncLinkedNoteStoreClient;
import com.evernote.client.android.EvernoteUtil;
import com.evernote.client.android.OnClientCallback;
import com.evernote.client.conn.mobile.FileData;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ResourceAttributes;
import com.evernote.thrift.transport.TTransportException;
import com.velnenor.swr30.voicenote.R;
import com.velnenor.swr30.voicenote.app.VoiceNoteApp;
import com.velnenor.swr30.voicenote.control.VoiceNoteControlManager;
import com.velnenor.swr30.voicenote.listener.UploadListener;
import com.velnenor.swr30.voicenote.utils.LogUtils;
import com.velnenor.swr30.voicenote.utils.VoiceNoteConstants;
import com.velnenor.swr30.voicenote.utils.VoiceNoteUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

public class UploadTask extends AsyncTask<Object, Void, Void> {

    /**
     * Null when the no-argument constructor is used; the success callback then neither deletes the
     * file nor reports.
     */
    private UploadListener mListener;
    /**
     * Path of the recording to upload, set in doInBackground and read by saveNote and by the
     * success callback.
     */
    private String mAudioName;
    /**
     * Handed back unchanged to onUploadSuccess so the listener can tell which item finished.
     */
    private int mItemPosition;

    /**
     * Upload Task
     *
     * @param listener     listener for the upload task
     * @param itemPosition
     */
    public UploadTask(UploadListener listener, int itemPosition) {
        mListener = listener;
        mItemPosition = itemPosition;
    }

    /**
     * Task for uploading a voice note to Evernote cloud
     */
    public UploadTask() {
    }

    /**
     * @param param Param that contains the name of the file to upload
     * @return Void
     * <p/>
     * Stores the file name and saves the note
     */
    @Override
    protected Void doInBackground(Object... param) {
        // A missing or non-String parameter leaves mAudioName null. new File(null) then throws
        // NullPointerException, which saveNote logs and reports as a failed upload.
        if (param.length > 0 && param[0] instanceof String) {
            mAudioName = (String)param[0];
        }
        // The note store calls return at once and report later through callbacks, so the task can
        // finish before the upload result arrives.
        saveNote();
        return null;
    }

    /**
     * @return String the title of the notification
     * <p/>
     * Pick the title of the error notification from the type of the exception cause
     */
    private String getNotificationTitle(Exception exception) {
        // Checks run in a fixed order: no cause gives the generic title, then not found, then a
        // user exception whose text holds the quota error, then transport, then generic. Each test
        // checks whether the cause's class string, such as "class
        // com.evernote.thrift.transport.TTransportException", contains the simple name. A
        // TTransportException cause therefore gives the network title, and a user exception
        // without the quota text falls through to generic.
        String title;

        if (exception.getCause() == null) {
            title = VoiceNoteApp.getAppContext().
                    getString(R.string.VN_ERROR_NO_RECORDED_TITLE);
        } else if (exception.getCause().getClass().toString()
                .contains(EDAMNotFoundException.class.getSimpleName())) {
            title = VoiceNoteApp.getAppContext().
                    getString(R.string.VN_ERROR_INVALID_FOLDER_TITLE);
        } else if (exception.getCause().getClass().toString()
                .contains(EDAMUserException.class.getSimpleName()) &&
                exception.getCause().toString().contains(VoiceNoteConstants.QUOTA_REACHED_ERROR)) {
            title = VoiceNoteApp.getAppContext().
                    getString(R.string.VN_ERROR_UPLOAD_LIMIT_TITLE);
        } else if (exception.getCause().getClass().toString()
                .contains(TTransportException.class.getSimpleName())) {
            title = VoiceNoteApp.getAppContext().
                    getString(R.string.VN_ERROR_NETWORK_PROBLEM_TITLE);
        } else {
            title = VoiceNoteApp.getAppContext().
                    getString(R.string.VN_ERROR_NO_RECORDED_TITLE);
        }

        return title;
    }

    /**
     * @return String the message of the notification
     * <p/>
     * Pick the message of the error notification from the type of the exception cause
     */
    private String getNotificationMessage(Exception exception) {
        // Same checks in the same order as getNotificationTitle, so each title gets its matching
        // message.
        String message;

        if (exception.getCause() == null) {
            message = VoiceNoteApp.getAppContext().
                    getString(R.string.VN_ERROR_NO_RECORDED_MESSAGE);
        } else if (exception.getCause().getClass().toString()
                .contains(EDAMNotFoundException.class.getSimpleName())) {
            message = VoiceNoteApp.getAppContext().
                    getString(R.string.VN_ERROR_INVALID_FOLDER_MESSAGE);
        } else if (exception.getCause().getClass().toString()
                .contains(EDAMUserException.class.getSimpleName()) &&
                exception.getCause().toString().contains(VoiceNoteConstants.QUOTA_REACHED_ERROR)) {
            message = VoiceNoteApp.getAppContext().
                    getString(R.string.VN_ERROR_UPLOAD_LIMIT_MESSAGE);
        } else if (exception.getCause().getClass().toString()
                .contains(TTransportException.class.getSimpleName())) {
            message = VoiceNoteApp.getAppContext().
                    getString(R.string.VN_ERROR_NETWORK_PROBLEM_MESSAGE);
        } else {
            message = VoiceNoteApp.getAppContext().
                    getString(R.string.VN_ERROR_NO_RECORDED_MESSAGE);
        }
        return message;
    }

    /**
     * @param title   - Title of the notification
     * @param message - Message of the notification
     *                <p/>
     *                Set the intent action
     *                Create the notification
     */
    private void createNotification(String title, String message) {

        Context appCtx = VoiceNoteApp.getAppContext();
        PendingIntent intentAction = null;

        // The error kind is recognised by comparing against the network message text, the same
        // test the failure callback uses to pick a directory.
        if (message.equals(VoiceNoteApp.getAppContext().
                getString(R.string.VN_ERROR_NETWORK_PROBLEM_MESSAGE))) {
            //take to settings page on network problem
            intentAction = PendingIntent.getActivity(appCtx, 0,
                    new Intent(Settings.ACTION_SETTINGS), 0);
        } else {
            // On any other error, tapping the notification opens the configuration activity.
            intentAction = PendingIntent.getActivity(appCtx, 0,
                    VoiceNoteControlManager.getConfigurationActivityIntent(appCtx), 0);
        }

        VoiceNoteUtils.createNotification(title, message, intentAction);
    }


    /**
     * Check if the note can be saved
     * Create the note that will be uploaded
     * Call method for creating the note
     */
    public void saveNote() {
        try {
            final File file = new File(mAudioName);
            // A missing file ends the method with no callback, so neither the listener nor a
            // notification hears about it.
            if (!file.exists()) {
                return;
            }

            // Hash the data in the file
            InputStream in = new BufferedInputStream(new FileInputStream(file.getAbsolutePath()));

            // Hashing reads the stream to its end; the hash and the file go into FileData, which
            // the resource carries.
            FileData data = new FileData(EvernoteUtil.hash(in), file);
            in.close();

            // Create a new Resource
            Resource resource = new Resource();
            resource.setData(data);
            resource.setMime(VoiceNoteConstants.AUDIO_MIME_TYPE);
            ResourceAttributes attributes = new ResourceAttributes();
            // Every attachment gets the same fixed file name, while the title below carries the
            // recording's own file name.
            attributes.setFileName(VoiceNoteConstants.VOICENOTE_AUDIO_NAME);
            resource.setAttributes(attributes);

            Note note = new Note();

            // The title resource is used as a format string with the file name as its argument.
            note.setTitle(String.format(VoiceNoteApp.
                            getAppContext().getString(R.string.VN_NOTE_TITLE),
                    new File(mAudioName).getName()));
            note.addToResources(resource);

            String notebookGuid;
            String notebook;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                    VoiceNoteApp.getAppContext());

            // Notebook chosen in the settings; when nothing is saved, no GUID is set and the note
            // store places the note.
            notebookGuid = preferences.getString(
                    VoiceNoteApp.getAppContext().getString(R.string.VN_PREFERENCE_KEY_NOTEBOOK_GUID),
                    null);
            notebook = preferences.getString(
                    VoiceNoteApp.getAppContext().getString(R.string.VN_PREFERENCE_KEY_NOTEBOOK), null);

            // List all of the notebooks in the user's account
            try {
                VoiceNoteUtils.getEvernoteInstance().
                        getClientFactory()
                        .createNoteStoreClient()
                        .listNotebooks(new OnClientCallback<List<Notebook>>() {
                            @Override
                            public void onSuccess(List<Notebook> data) {
                                for (int i = 0; i < data.size(); i++) {
                                    Notebook notebook = data.get(i);
                                }
                            }

                            @Override
                            public void onException(Exception exception) {
                                LogUtils.d(VoiceNoteConstants.LOG_TAG, "Exception: " + exception);
                            }
                        });
            } catch (TTransportException e) {
                LogUtils.e(VoiceNoteConstants.LOG_TAG, "TTransportException: " + e);
            }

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
            // A login tied to an app linked notebook must create the note through that notebook's
            // own client.
            if (!VoiceNoteUtils.getEvernoteInstance().getAuthenticationResult().isAppLinkedNotebook()) {
                VoiceNoteUtils.getEvernoteInstance().getClientFactory().createNoteStoreClient().
                        createNote(note, mNoteCreateCallback);
            } else {
                createNoteInAppLinkedNotebook(note, mNoteCreateCallback);
            }
        } catch (final Exception ex) {
            LogUtils.e(VoiceNoteConstants.LOG_TAG, "Error creating notestore", ex);
            // Kept and reported like a failed upload, on the main thread as the note store does.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Runs the failure handling, which copies the recording, informs the listener
                    // and posts a notification.
                    mNoteCreateCallback.onException(ex);
                }
            });
        }
    }

    /**
     * Create note in a linked notebook
     *
     * @param note
     * @param createNoteCallback
     */
    protected void createNoteInAppLinkedNotebook(final Note note,
                                                 final OnClientCallback<Note> createNoteCallback) {
        // Failures while resolving the notebook or its client all end in
        // createNoteCallback.onException, so they are reported like a failed upload.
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
            // create an async client for it, then pass the client and notebook on as a Pair.
            VoiceNoteUtils.getEvernoteInstance().getClientFactory().createNoteStoreClient()
                    .listLinkedNotebooks(
                            new OnClientCallback<List<LinkedNotebook>>() {
                                @Override
                                public void onSuccess(List<LinkedNotebook> linkedNotebooks) {
                                    // Verify that only a single linked notebook exists
                                    if (linkedNotebooks.size() != 1) {
                                        // Zero notebooks reach this branch as well as several;
                                        // both report an exception.
                                        LogUtils.e(VoiceNoteConstants.LOG_TAG, "Error getting linked notebook " +
                                                "- more than one linked notebook");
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
            // createNoteStoreClient can throw this synchronously, before any callback runs.
            callback.onException(exception);
        }
    }

    /**
     * Runs when the note store reports back. Success removes the local file and reports the
     * position. Failure keeps a copy of the recording for a later upload and informs both the
     * listener and the user.
     */
    private OnClientCallback<Note> mNoteCreateCallback =
            new OnClientCallback<Note>() {

                @Override
                public void onSuccess(Note data) {
                    LogUtils.d(VoiceNoteConstants.LOG_TAG, "onSuccess()");
                    if (mListener != null) {
                        // The local file is deleted only once the note exists on the server and a
                        // listener is present.
                        File file = new File(mAudioName);
                        if (file.exists()) {
                            file.delete();
                        }
                        mListener.onUploadSuccess(mItemPosition);
                    }
                }

                @Override
                public void onException(Exception exception) {
                    final String title = getNotificationTitle(exception);
                    final String message = getNotificationMessage(exception);

                    //save the local copy from the last recording to the non uploaded
                    // network or common directory depending on the error type
                    File copyFile = new File(VoiceNoteUtils.getLastRecordedPath());
                    if (copyFile.exists()) {
                        File destFile;
                        if (message.equals(VoiceNoteApp.getAppContext().
                                getString(R.string.VN_ERROR_NETWORK_PROBLEM_MESSAGE))) {
                            // A network error puts the copy in the network directory, which
                            // VoiceNoteUploadService reads; other errors use the common directory.
                            destFile = new File(VoiceNoteUtils.getNonUploadedNetworkPath() +
                                    "/" + copyFile.getName());
                        } else {
                            destFile = new File(VoiceNoteUtils.getNonUploadedCommonPath() +
                                    "/" + copyFile.getName());
                        }
                        // An existing copy is not overwritten, so repeated failures of the same
                        // recording leave one file.
                        if (!destFile.exists()) {
                            VoiceNoteUtils.copyFile(copyFile, destFile);
                        }
                    }

                    if (mListener != null) {
                        mListener.onUploadError();
                    }

                    // Posted after the copy and the listener call, for every failure kind.
                    createNotification(title, message);
                }
            };
}
