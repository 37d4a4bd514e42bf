package com.velnenor.swr30.voicenote;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evernote.client.android.LocalNoteStore;
import com.velnenor.swr30.voicenote.utils.VoiceNoteUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Test helpers for the upload tests: a fresh signed-in note store and waiting for the asynchronous
 * calls.
 */
public final class NoteStoreTestSupport {

    private NoteStoreTestSupport() {
    }

    /**
     * @return the store bound to this test's application, emptied, with "tester" signed in
     */
    public static LocalNoteStore signedInStore() {
        Context app = RuntimeEnvironment.getApplication();
        // Makes the app's session, which binds the store to this test's application.
        VoiceNoteUtils.getEvernoteInstance();
        LocalNoteStore store = LocalNoteStore.getInstance(app);
        store.reset();
        store.signIn("tester");
        return store;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     *
     * @param condition what to wait for
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            Thread.sleep(10);
        }
    }

    /**
     * @param dir   folder
     * @param name  file name
     * @param bytes content
     * @return the written file
     */
    public static File writeFile(String dir, String name, byte[] bytes) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }
}
