package com.velnenor.swr30.voicenote.service;

import static com.velnenor.swr30.voicenote.NoteStoreTestSupport.await;
import static com.velnenor.swr30.voicenote.NoteStoreTestSupport.signedInStore;
import static com.velnenor.swr30.voicenote.NoteStoreTestSupport.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evernote.client.android.LocalNoteStore;
import com.velnenor.swr30.voicenote.utils.VoiceNoteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * A connectivity change starts the upload service, which uploads the kept network failures one
 * by one and deletes each.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceNoteUploadServiceTest {

    private Intent connectivityChange(Application app) {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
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
        Robolectric.buildService(VoiceNoteUploadService.class, started).create().startCommand(0, 1);
        await(() -> !first.exists() && !second.exists());

        Set<String> titles = new HashSet<>();
        for (com.evernote.edam.type.Note note : store.getNotes()) {
            titles.add(note.getTitle());
        }
        assertEquals(2, titles.size());
        assertTrue(titles.contains("Voice note one.wav"));
        assertTrue(titles.contains("Voice note two.wav"));
    }
}
