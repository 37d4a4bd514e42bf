/*
 * Checks FileStorage for each storage type through Storage, a subclass that fixes the type and the
 * model name "notes". For internal, external private and external shared storage it creates,
 * reads, renames and deletes files. It compares the paths with each type's base directory and
 * checks the change URIs the shadow content resolver recorded. Other tests check that missing
 * storage fails without announcing anything. They also cover append mode and a failing source
 * stream, and the powers of two that calculateInSampleSize returns.
 */
package com.velnenor.androidapp.common.model.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * FileManager / FileStorage: folders and files per storage type, with change notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class FileStorageTest {

    /** A storage of one type named "notes". */
    static class Storage extends FileStorage {
        /**
         * The type is held per instance, so this one class serves every storage type.
         */
        private final FileManager.StorageType mType;

        Storage(Context context, FileManager manager, FileManager.StorageType type) {
            super(context, manager);
            mType = type;
        }

        @Override
        protected FileManager.StorageType getStorageType() {
            return mType;
        }

        @Override
        public String getModelName() {
            return "notes";
        }
    }

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Returns the announced URIs as strings, in order. The shadow resolver keeps them until they
     * are cleared.
     */
    private List<String> notified() {
        List<String> uris = new ArrayList<String>();
        for (ShadowContentResolver.NotifiedUri n : shadowOf(mApp.getContentResolver())
                .getNotifiedUris()) {
            uris.add(n.uri.toString());
        }
        return uris;
    }

    @Test
    public void filesAndFoldersPerStorageType() throws Exception {
        // Mounting external storage gives the external types a base folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // bases[i] pairs with types[i]; manager i is named "fm" + i.
        File[] bases = {mApp.getDir("fm0", Context.MODE_PRIVATE), mApp.getExternalFilesDir(null),
                Environment.getExternalStorageDirectory()};
        FileManager.StorageType[] types = {FileManager.StorageType.INTERNAL,
                FileManager.StorageType.EXTERNAL_PRIVATE, FileManager.StorageType.EXTERNAL_SHARED};
        for (int i = 0; i < types.length; i++) {
            FileManager manager = new FileManager(mApp, "fm" + i, 1);
            Storage storage = new Storage(mApp, manager, types[i]);
            String root = "content://fm" + i + ".notes";
            assertEquals(root, storage.getUri().toString());

            // The last argument false means no append.
            storage.createFile("notes/a", "f.txt", new ByteArrayInputStream("hi".getBytes()),
                    false);
            // The first use creates the model's folder through the version check.
            assertTrue(new File(bases[i], "notes").isDirectory());
            File file = storage.getFile(Uri.parse(root + "/notes/a/f.txt"));
            assertEquals(new File(bases[i], "notes/a/f.txt").getCanonicalPath(),
                    file.getCanonicalPath());
            assertEquals("hi", new String(Files.readAllBytes(file.toPath())));

            storage.rename("notes/a", "f.txt", "g.txt");
            assertTrue(storage.fileExists("notes/a", "g.txt"));
            assertFalse(storage.fileExists("notes/a", "f.txt"));
            storage.deleteFile("notes/a", "g.txt");
            storage.deleteFolder("notes");
            assertFalse(storage.folderExists("notes"));
            // The expected announcements are the model folder, the created f.txt, g.txt after the
            // rename, g.txt again on delete, and the folder. The rename announces only the new
            // name.
            assertEquals("[" + root + "/notes, " + root + "/notes/a/f.txt, " + root
                    + "/notes/a/g.txt, " + root + "/notes/a/g.txt, " + root + "/notes]",
                    notified().toString());
            // Clearing here means each type starts with no recorded URIs.
            shadowOf(mApp.getContentResolver()).getNotifiedUris().clear();
        }
    }

    @Test
    public void missingStorageAndFilesFailWithoutNotification() throws Exception {
        // Without mounted external storage or a removable volume no base folder exists.
        for (FileManager.StorageType type : new FileManager.StorageType[] {
                FileManager.StorageType.EXTERNAL_SHARED, FileManager.StorageType.SDCARD_PRIVATE}) {
            // Naming each manager after its type keeps their names apart.
            Storage storage = new Storage(mApp, new FileManager(mApp, type.name(), 1), type);
            try {
                // createFolder throws IOException, and getFile by folder and name throws
                // FileManagerException. fileExists just returns false.
                storage.createFolder("x");
                fail();
            } catch (IOException expected) {
                // expected
            }
            try {
                storage.getFile("x", "y");
                fail();
            } catch (FileManagerException expected) {
                // expected
            }
            assertFalse(storage.fileExists("x", "y"));
        }
        Storage internal = new Storage(mApp, new FileManager(mApp, "fm", 1),
                FileManager.StorageType.UNDEFINED);
        // A URI with another authority yields null rather than an exception.
        assertEquals(null, internal.getFile(Uri.parse("content://other/x")));
        try {
            // Deleting a file that does not exist throws IOException.
            internal.deleteFile("notes", "missing.txt");
            fail();
        } catch (IOException expected) {
            // expected
        }
        // Only the model folder made by the version check was announced.
        assertEquals("[content://fm.notes/notes]",
                notified().toString());
    }

    @Test
    public void createFileAppendsAndReportsAFailedCopy() throws Exception {
        Storage storage = new Storage(mApp, new FileManager(mApp, "fa", 1),
                FileManager.StorageType.INTERNAL);
        storage.createFile("notes", "f.txt", new ByteArrayInputStream("hi".getBytes()), false);
        // With append true the second text goes after the first, giving "hi there".
        storage.createFile("notes", "f.txt", new ByteArrayInputStream(" there".getBytes()), true);
        assertEquals("hi there", new String(Files.readAllBytes(
                storage.getFile("notes", "f.txt").toPath())));
        // Clearing here means only what the failing copy announces is counted.
        shadowOf(mApp.getContentResolver()).getNotifiedUris().clear();
        try {
            // The stream fails on its first read. createFile passes the IOException on and
            // announces nothing.
            storage.createFile("notes", "g.txt", new InputStream() {
                @Override
                public int read() throws IOException {
                    throw new IOException();
                }
            }, false);
            fail();
        } catch (IOException expected) {
            // expected
        }
        assertEquals("[]", notified().toString());
    }

    @Test
    public void sampleSizeIsAPowerOfTwo() {
        // A 4000 by 3000 image. Each result is a power of two: 500 by 500 gives 8, which brings
        // the image down to 500 by 375. 125 by 125 gives 32, and a size at or near the full image
        // gives 1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        assertEquals(8, FileStorage.calculateInSampleSize(options, 500, 500));
        assertEquals(4, FileStorage.calculateInSampleSize(options, 1400, 1000));
        assertEquals(32, FileStorage.calculateInSampleSize(options, 125, 125));
        assertEquals(1, FileStorage.calculateInSampleSize(options, 3900, 3000));
        assertEquals(1, FileStorage.calculateInSampleSize(options, 4000, 3000));
    }
}
