/*
 * Drives the failed uploads screen through Robolectric. Files are written into the non-uploaded
 * folder before the activity is set up. Rows are picked by tapping the items whose file matches,
 * and the upload and delete buttons act on that selection. The upload runs asynchronously, so the
 * test waits on the main looper until both files are gone and the upload button is enabled again.
 * Deletion is checked right after the click.
 */
package com.velnenor.swr30.voicenote.activity;

import static com.velnenor.swr30.voicenote.NoteStoreTestSupport.await;
import static com.velnenor.swr30.voicenote.NoteStoreTestSupport.signedInStore;
import static com.velnenor.swr30.voicenote.NoteStoreTestSupport.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.evernote.client.android.LocalNoteStore;
import com.velnenor.swr30.voicenote.R;
import com.velnenor.swr30.voicenote.model.ListItem;
import com.velnenor.swr30.voicenote.utils.VoiceNoteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The failed uploads screen lists the kept files, uploads or deletes the selected ones and shows
 * its no-files text when none are left.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceNoteFailedUploadsActivityTest {

    /** Selects the rows of the given files by tapping them. */
    private static void select(ListView list, File... files) {
        // Each listed file taps its matching row once; a file with no row in the list is skipped
        // without failing.
        for (File file : files) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((ListItem) list.getAdapter().getItem(i)).getFile().equals(file)) {
                    // The view is passed as null, so only the position and id reach the list's
                    // item click handling.
                    list.performItemClick(null, i, i);
                }
            }
        }
    }

    @Test
    public void uploadsThenDeletesSelectedFiles() throws Exception {
        final LocalNoteStore store = signedInStore();
        String dir = VoiceNoteUtils.getNonUploadedCommonPath();
        final File a = writeFile(dir, "a.wav", new byte[] {1});
        final File b = writeFile(dir, "b.wav", new byte[] {2});
        File c = writeFile(dir, "c.wav", new byte[] {3});

        VoiceNoteFailedUploadsActivity activity =
                Robolectric.setupActivity(VoiceNoteFailedUploadsActivity.class);
        ListView list = activity.findViewById(R.id.listView1);
        // All three files exist before setup, so the list shows every one of them.
        assertEquals(3, list.getAdapter().getCount());

        select(list, a, b);
        activity.findViewById(R.id.updateButton).performClick();
        await(() -> !a.exists() && !b.exists()
                && activity.findViewById(R.id.updateButton).isEnabled());
        // signedInStore emptied the store, so its two notes are the two uploaded files.
        assertEquals(2, store.getNotes().size());
        // Uploaded files leave the list, keeping only c.wav.
        assertEquals(1, list.getAdapter().getCount());

        select(list, c);
        activity.findViewById(R.id.deleteButton).performClick();
        assertFalse(c.exists());
        // With no file left, the empty text is shown and the list is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_files).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
