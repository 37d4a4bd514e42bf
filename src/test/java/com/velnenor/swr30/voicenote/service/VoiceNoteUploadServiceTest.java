/*
 * Tests the upload service as started by a connectivity broadcast, using a signed-in
 * LocalNoteStore and .wav files written into the non-uploaded network folder. connectivityChange
 * sends the broadcast, runs the main looper so the receiver acts, and returns the service intent
 * it started; each test builds the service with that intent. Uploads run off the main thread, so
 * tests either poll with await or run the worker loopers through idleWorkers, then check the
 * store's notes and which files remain.
 */
package com.velnenor.swr30.voicenote.service;

import static com.velnenor.swr30.voicenote.NoteStoreTestSupport.await;
import static com.velnenor.swr30.voicenote.NoteStoreTestSupport.signedInStore;
import static com.velnenor.swr30.voicenote.NoteStoreTestSupport.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evernote.client.android.LocalNoteStore;
import com.evernote.edam.type.Note;
import com.velnenor.swr30.voicenote.utils.VoiceNoteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A connectivity change starts the upload service, which uploads the kept network failures one
 * by one and deletes each.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceNoteUploadServiceTest {

    private Intent connectivityChange(Application app) {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper; until it is idled no receiver has run and
        // no service has been started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(VoiceNoteUploadService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void connectivityChangeUploadsAndDeletesKeptFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final LocalNoteStore store = signedInStore();
        String dir = VoiceNoteUtils.getNonUploadedNetworkPath();
        final File first = writeFile(dir, "one.wav", new byte[] {1, 2, 3});
        final File second = writeFile(dir, "two.wav", new byte[] {4, 5});

        Intent started = connectivityChange(app);
        // startCommand(0, 1) is flags 0 and start id 1; the upload finishes on another thread, so
        // the test waits until both files are gone.
        Robolectric.buildService(VoiceNoteUploadService.class, started).create().startCommand(0, 1);
        await(() -> !first.exists() && !second.exists());

        Set<String> titles = new HashSet<>();
        for (Note note : store.getNotes()) {
            titles.add(note.getTitle());
        }
        // A set of titles with size 2 and both names shows one note per file, each titled "Voice
        // note " plus its file name.
        assertEquals(2, titles.size());
        assertTrue(titles.contains("Voice note one.wav"));
        assertTrue(titles.contains("Voice note two.wav"));
    }

    @Test
    public void failedUploadLetsLaterIntentUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalNoteStore store = signedInStore();
        File unreadable = new File(VoiceNoteUtils.getNonUploadedNetworkPath(), "bad.wav");
        // bad.wav is made a directory, so it is listed among the kept files but cannot be read as
        // one, and its upload fails.
        assertTrue(unreadable.mkdirs());
        ServiceController<VoiceNoteUploadService> service =
                Robolectric.buildService(VoiceNoteUploadService.class, connectivityChange(app))
                        .create().startCommand(0, 1);
        // Lets the failing upload finish before the directory is removed and a readable file put
        // in its place.
        idleWorkers();

        assertTrue(unreadable.delete());
        File good = writeFile(VoiceNoteUtils.getNonUploadedNetworkPath(), "good.wav",
                new byte[] {1});
        // Start id 2 must still upload good.wav, showing the earlier failure left the service able
        // to handle a later intent.
        service.startCommand(0, 2);
        await(() -> !good.exists());
        // Exactly one note: the failed directory produced none.
        assertEquals(1, store.getNotes().size());
    }

    @Test
    public void intentDuringUploadDeletesOnlyTheUploadedFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalNoteStore store = signedInStore();
        String dir = VoiceNoteUtils.getNonUploadedNetworkPath();
        File first = writeFile(dir, "first.wav", new byte[] {1});
        ServiceController<VoiceNoteUploadService> service =
                Robolectric.buildService(VoiceNoteUploadService.class, connectivityChange(app))
                        .create().startCommand(0, 1);
        // The note is made, its callback not yet run on the main thread.
        for (int i = 0; i < 1000 && store.getNotes().isEmpty(); i++) {
            // Polls up to 1000 × 10 ms, about 10 s, for the first note to reach the store.
            Thread.sleep(10);
        }
        // Files come while it uploads, until the folder lists one of them first.
        List<File> later = new ArrayList<>();
        // File.listFiles promises no order, so files are added until one sorts ahead of first; the
        // second intent then meets a folder whose first entry has not been uploaded.
        while (new File(dir).listFiles()[0].equals(first)) {
            later.add(writeFile(dir, "later" + later.size() + ".wav", new byte[] {2}));
        }
        // The second intent is handled before the main thread runs the upload's callback.
        service.get().onStartCommand(new Intent(app, VoiceNoteUploadService.class), 0, 2);
        // Worker loopers run first so the second intent's work is done, and only then the main
        // looper, which runs the first upload's callback.
        idleWorkers();
        shadowOf(Looper.getMainLooper()).idle();

        // Only the uploaded file may be deleted; every file that arrived during the upload must
        // still exist.
        assertFalse(first.exists());
        for (File file : later) {
            assertTrue(file.getName(), file.exists());
        }
    }

    /**
     * Runs what the worker threads have queued, the service's among them.
     */
    private static void idleWorkers() {
        // The main looper is idled by the tests themselves, and a looper whose thread has ended
        // has nothing left to run.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }
}
