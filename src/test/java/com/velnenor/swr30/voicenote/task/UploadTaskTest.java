/*
 * Tests UploadTask end to end against a signed-in LocalNoteStore. record writes the AUDIO bytes
 * into the VoiceNote folder on external storage, saves the path as the last-audio preference the
 * way the recording screen does, and starts the task; tests then poll with await because the task
 * runs in the background. The success test checks the note's notebook, title, resource and
 * content. The failure test changes one condition at a time, notebook guid, upload limit, title
 * length and network, and expectFailure checks the one notification and the kept copy before
 * clearing notifications for the next case.
 */
package com.velnenor.swr30.voicenote.task;

import static com.velnenor.swr30.voicenote.NoteStoreTestSupport.await;
import static com.velnenor.swr30.voicenote.NoteStoreTestSupport.signedInStore;
import static com.velnenor.swr30.voicenote.NoteStoreTestSupport.writeFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.evernote.client.android.LocalNoteStore;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.velnenor.swr30.voicenote.R;
import com.velnenor.swr30.voicenote.app.VoiceNoteApp;
import com.velnenor.swr30.voicenote.utils.VoiceNoteConstants;
import com.velnenor.swr30.voicenote.utils.VoiceNoteUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;

/**
 * A finished recording becomes a note; each failure cause gives its notification and keeps a copy
 * of the recording for a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTaskTest {

    /**
     * Starts with the characters RIFF that open a WAV file; the tests compare these 12 bytes
     * exactly, on the note and in every kept copy.
     */
    private static final byte[] AUDIO = {'R', 'I', 'F', 'F', 1, 2, 3, 4, 5, 6, 7, 8};

    private Application mApp;
    private LocalNoteStore mStore;
    private File mDir;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mStore = signedInStore();
        mDir = new File(Environment.getExternalStorageDirectory(),
                VoiceNoteConstants.VOICENOTE_PATH);
        // The result is not checked, since the folder may already exist.
        mDir.mkdirs();
    }

    private void chooseNotebook(String name, String guid) {
        // commit writes synchronously, so the notebook choice is stored before the task can read
        // it.
        VoiceNoteApp.getMainPreference().edit()
                .putString(mApp.getString(R.string.VN_PREFERENCE_KEY_NOTEBOOK), name)
                .putString(mApp.getString(R.string.VN_PREFERENCE_KEY_NOTEBOOK_GUID), guid)
                .commit();
    }

    /** Records a file, as the recording screen does, and uploads it. */
    private File record(String name) throws Exception {
        File file = writeFile(mDir.getPath(), name, AUDIO);
        VoiceNoteApp.getMainPreference().edit().putString(
                mApp.getString(R.string.VN_PREFERENCE_KEY_SAVE_LAST_AUDIO_PATH),
                file.getAbsolutePath()).commit();
        // execute returns at once; callers wait on the store or the notifications.
        new UploadTask().execute(file.getAbsolutePath());
        return file;
    }

    @Test
    public void recordingBecomesNoteInChosenNotebook() throws Exception {
        Notebook work = mStore.addNotebook("Work");
        chooseNotebook("Work", work.getGuid());
        record("rec_01.wav");
        await(() -> mStore.getNotes().size() == 1);

        Note note = mStore.getNotes().get(0);
        assertEquals(work.getGuid(), note.getNotebookGuid());
        assertEquals("Voice note rec_01.wav", note.getTitle());
        assertEquals("audio/wav", note.getResources().get(0).getMime());
        assertArrayEquals(AUDIO, note.getResources().get(0).getData().getBody());
        // The note body must refer to the attached audio through an en-media element with its
        // hash.
        assertTrue(note.getContent().contains("<en-media hash=\""));
    }

    @Test
    public void eachFailureCauseNotifiesAndKeepsCopy() throws Exception {
        Notebook work = mStore.addNotebook("Work");
        String common = VoiceNoteUtils.getNonUploadedCommonPath();
        String network = VoiceNoteUtils.getNonUploadedNetworkPath();

        // A guid the store does not hold is reported as an invalid folder, and the recording is
        // kept in the common folder.
        chooseNotebook("Gone", "no-such-guid");
        expectFailure(record("a.wav"), R.string.VN_ERROR_INVALID_FOLDER_TITLE,
                R.string.VN_ERROR_INVALID_FOLDER_MESSAGE, common);

        chooseNotebook("Work", work.getGuid());
        // With the limit at the audio's own 12 bytes the upload is refused as over the limit; the
        // next line restores the default so later cases are not refused for size.
        mStore.setUploadLimit(AUDIO.length);
        expectFailure(record("b.wav"), R.string.VN_ERROR_UPLOAD_LIMIT_TITLE,
                R.string.VN_ERROR_UPLOAD_LIMIT_MESSAGE, common);
        mStore.setUploadLimit(LocalNoteStore.DEFAULT_UPLOAD_LIMIT);

        // A title longer than the service takes: an error of no listed kind.
        char[] longName = new char[250];
        java.util.Arrays.fill(longName, 'x');
        expectFailure(record(new String(longName)), R.string.VN_ERROR_NO_RECORDED_TITLE,
                R.string.VN_ERROR_NO_RECORDED_MESSAGE, common);

        // A null active network means no connection; only this cause keeps its copy in the network
        // folder, the one the upload service retries.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        expectFailure(record("c.wav"), R.string.VN_ERROR_NETWORK_PROBLEM_TITLE,
                R.string.VN_ERROR_NETWORK_PROBLEM_MESSAGE, network);
        // None of the four failing cases may leave a note behind.
        assertTrue(mStore.getNotes().isEmpty());
    }

    private void expectFailure(File recording, int title, int message, String keptIn)
            throws Exception {
        NotificationManager manager =
                (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // Waits for exactly one notification; the cancelAll at the end brings the count back to
        // zero, so each case expects one again.
        await(() -> notifications.getAllNotifications().size() == 1);
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals(mApp.getString(title), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(mApp.getString(message),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The copy keeps the recording's file name in the given folder and must hold the same
        // bytes.
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(keptIn, recording.getName()).toPath()));
        manager.cancelAll();
    }
}
