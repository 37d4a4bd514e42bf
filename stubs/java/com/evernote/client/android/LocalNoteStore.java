// Stand-in for the note service itself: a small in-memory note store behind the SDK stand-in.
package com.evernote.client.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.limits.Constants;
import com.evernote.edam.type.Data;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.User;
import com.evernote.thrift.transport.TTransportException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The account the session talks to, kept in memory for the life of the process: the signed-in
 * user, the notebooks (a default one from the start), the linked notebooks and the saved notes.
 * Calls fail as the service does: with no active network ({@link TTransportException}), for an
 * unknown notebook ({@link EDAMNotFoundException}), past the upload limit
 * ({@link EDAMUserException} with {@link EDAMErrorCode#QUOTA_REACHED}) and for a note title the
 * service refuses, e.g. longer than 255 characters ({@link EDAMErrorCode#BAD_DATA_FORMAT}). The asynchronous calls
 * run on a worker thread and answer on the main thread.
 */
public final class LocalNoteStore {

    /** Name of the notebook every account starts with. */
    public static final String DEFAULT_NOTEBOOK_NAME = "My Notebook";

    /** Upload limit of a new account, in bytes. */
    public static final long DEFAULT_UPLOAD_LIMIT = 60L * 1024 * 1024;

    private static LocalNoteStore sInstance;

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "note-store");
        thread.setDaemon(true);
        return thread;
    });

    private Context mContext;
    private User mUser;
    private final Map<String, Notebook> mNotebooks = new LinkedHashMap<>();
    private final Map<String, LinkedNotebook> mLinkedNotebooks = new LinkedHashMap<>();
    /** Linked notebook guid to the guid of the notebook it shares. */
    private final Map<String, String> mLinkedTargets = new LinkedHashMap<>();
    private final List<Note> mNotes = new ArrayList<>();
    private long mUploadLimit;
    private long mUploaded;
    private int mNextUserId = 1;

    private LocalNoteStore() {
        reset();
    }

    /**
     * @param context any context of the app; the store keeps its application context to check
     *                the network
     * @return the one store of the process
     */
    public static synchronized LocalNoteStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocalNoteStore();
        }
        if (context != null) {
            sInstance.mContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
        }
        return sInstance;
    }

    /**
     * Empties the account: nobody signed in, only the default notebook, no notes, the default
     * upload limit.
     */
    public synchronized void reset() {
        mUser = null;
        mNotebooks.clear();
        mLinkedNotebooks.clear();
        mLinkedTargets.clear();
        mNotes.clear();
        mUploadLimit = DEFAULT_UPLOAD_LIMIT;
        mUploaded = 0;
        Notebook notebook = newNotebook(DEFAULT_NOTEBOOK_NAME);
        notebook.setDefaultNotebook(true);
        mNotebooks.put(notebook.getGuid(), notebook);
    }

    /**
     * Signs a user in.
     *
     * @param userName the user name
     * @return the signed-in user
     */
    public synchronized User signIn(String userName) {
        User user = new User();
        user.setId(mNextUserId++);
        user.setUsername(userName);
        mUser = user;
        return user.deepCopy();
    }

    /**
     * Signs the user out; notebooks and notes stay.
     */
    public synchronized void signOut() {
        mUser = null;
    }

    /**
     * @return true when a user is signed in
     */
    public synchronized boolean isSignedIn() {
        return mUser != null;
    }

    /**
     * Adds a notebook.
     *
     * @param name its name
     * @return the new notebook, with its guid
     */
    public synchronized Notebook addNotebook(String name) {
        Notebook notebook = newNotebook(name);
        mNotebooks.put(notebook.getGuid(), notebook);
        return notebook.deepCopy();
    }

    /**
     * Adds a notebook shared with the account through a link.
     *
     * @param shareName the name the share is known by
     * @return the linked notebook, with its guid
     */
    public synchronized LinkedNotebook addLinkedNotebook(String shareName) {
        Notebook target = newNotebook(shareName);
        LinkedNotebook linked = new LinkedNotebook();
        linked.setGuid(UUID.randomUUID().toString());
        linked.setShareName(shareName);
        linked.setUsername(mUser != null ? mUser.getUsername() : null);
        mLinkedNotebooks.put(linked.getGuid(), linked);
        mLinkedTargets.put(linked.getGuid(), target.getGuid());
        return linked.deepCopy();
    }

    /**
     * @return copies of the account's own notebooks, the default one first
     */
    public synchronized List<Notebook> getNotebooks() {
        List<Notebook> list = new ArrayList<>();
        for (Notebook notebook : mNotebooks.values()) {
            list.add(notebook.deepCopy());
        }
        return list;
    }

    /**
     * @return copies of the saved notes in the order they were saved; each resource's data holds
     * its body
     */
    public synchronized List<Note> getNotes() {
        List<Note> list = new ArrayList<>();
        for (Note note : mNotes) {
            list.add(note.deepCopy());
        }
        return list;
    }

    /**
     * @param bytes the account's upload limit in bytes; a note that would pass it is refused
     */
    public synchronized void setUploadLimit(long bytes) {
        mUploadLimit = bytes;
    }

    /**
     * @return true when the device has a connected active network
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    synchronized boolean hasLinkedNotebooks() {
        return !mLinkedNotebooks.isEmpty();
    }

    synchronized User getUser() throws TTransportException, EDAMUserException {
        checkOnline();
        return mUser.deepCopy();
    }

    synchronized List<Notebook> listNotebooks() throws TTransportException, EDAMUserException {
        checkOnline();
        return getNotebooks();
    }

    synchronized List<LinkedNotebook> listLinkedNotebooks()
            throws TTransportException, EDAMUserException {
        checkOnline();
        List<LinkedNotebook> list = new ArrayList<>();
        for (LinkedNotebook linked : mLinkedNotebooks.values()) {
            list.add(linked.deepCopy());
        }
        return list;
    }

    synchronized void checkLinkedNotebook(LinkedNotebook linked)
            throws TTransportException, EDAMUserException, EDAMNotFoundException {
        checkOnline();
        linkedTarget(linked);
    }

    synchronized Note createNote(Note note)
            throws TTransportException, EDAMUserException, EDAMNotFoundException {
        checkOnline();
        if (note.getTitle() == null || !note.getTitle().matches(Constants.EDAM_NOTE_TITLE_REGEX)) {
            EDAMUserException badTitle = new EDAMUserException(EDAMErrorCode.BAD_DATA_FORMAT);
            badTitle.setParameter("Note.title");
            throw badTitle;
        }
        String notebookGuid = note.getNotebookGuid();
        if (notebookGuid == null) {
            notebookGuid = mNotebooks.keySet().iterator().next();
            for (Notebook notebook : mNotebooks.values()) {
                if (notebook.isDefaultNotebook()) {
                    notebookGuid = notebook.getGuid();
                }
            }
        } else if (!mNotebooks.containsKey(notebookGuid)
                && !mLinkedTargets.containsValue(notebookGuid)) {
            throw notFound("Note.notebookGuid", notebookGuid);
        }
        Note saved = note.deepCopy();
        saved.setGuid(UUID.randomUUID().toString());
        saved.setNotebookGuid(notebookGuid);
        saved.setCreated(System.currentTimeMillis());
        saved.setUpdated(saved.getCreated());
        long size = saved.getContent() == null ? 0 : saved.getContent().length();
        if (note.getResources() != null) {
            saved.setResources(new ArrayList<Resource>());
            for (Resource resource : note.getResources()) {
                Resource copy = resource.deepCopy();
                byte[] body = resource.getData().getBody();
                Data data = new Data();
                data.setBody(body);
                data.setSize(body.length);
                data.setBodyHash(EvernoteUtil.hash(body));
                copy.setData(data);
                copy.setGuid(UUID.randomUUID().toString());
                copy.setNoteGuid(saved.getGuid());
                saved.addToResources(copy);
                size += body.length;
            }
        }
        if (mUploaded + size > mUploadLimit) {
            EDAMUserException quota = new EDAMUserException(EDAMErrorCode.QUOTA_REACHED);
            quota.setParameter("Accounting.uploadLimit");
            throw quota;
        }
        mUploaded += size;
        mNotes.add(saved);
        return saved.deepCopy();
    }

    synchronized Note createNoteInLinkedNotebook(Note note, LinkedNotebook linked)
            throws TTransportException, EDAMUserException, EDAMNotFoundException {
        checkOnline();
        Note copy = note.deepCopy();
        copy.setResources(note.getResources());
        copy.setNotebookGuid(linkedTarget(linked));
        return createNote(copy);
    }

    /**
     * Runs a call on the worker and hands its result or failure to the callback on the main
     * thread. A failure arrives wrapped, with the store's error as its cause.
     */
    <T> void enqueue(final Callable<T> call, final OnClientCallback<T> callback) {
        mWorker.execute(() -> {
            try {
                final T result = call.call();
                post(() -> callback.onSuccess(result));
            } catch (final Exception e) {
                post(() -> callback.onException(new ExecutionException(e.toString(), e)));
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private String linkedTarget(LinkedNotebook linked) throws EDAMNotFoundException {
        String target = linked == null ? null : mLinkedTargets.get(linked.getGuid());
        if (target == null) {
            throw notFound("LinkedNotebook.guid", linked == null ? null : linked.getGuid());
        }
        return target;
    }

    private void checkOnline() throws TTransportException, EDAMUserException {
        if (!isNetworkConnected()) {
            throw new TTransportException(TTransportException.NOT_OPEN, "No active network");
        }
        if (mUser == null) {
            throw new EDAMUserException(EDAMErrorCode.AUTH_EXPIRED);
        }
    }

    private static EDAMNotFoundException notFound(String identifier, String key) {
        EDAMNotFoundException e = new EDAMNotFoundException();
        e.setIdentifier(identifier);
        e.setKey(key);
        return e;
    }

    private static Notebook newNotebook(String name) {
        Notebook notebook = new Notebook();
        notebook.setGuid(UUID.randomUUID().toString());
        notebook.setName(name);
        notebook.setDefaultNotebook(false);
        notebook.setServiceCreated(System.currentTimeMillis());
        return notebook;
    }
}
