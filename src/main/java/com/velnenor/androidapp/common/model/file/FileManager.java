/*
 * Resolves files and folders under one of several storage roots and performs basic file operations
 * on them: existence checks, creation, recursive deletion, renaming and writing from a stream.
 * Every public operation takes a FileStorage, reads its StorageType, and resolves the root through
 * getBaseFolder, which looks the root up again on each call and keeps it in one shared field. A
 * root that cannot be found becomes a FileManagerException. Paths join the root's absolute path,
 * the relative folder path and the file name with the platform separator. Write paths create the
 * folder first, then delete or keep the old file, then open the stream.
 */
package com.velnenor.androidapp.common.model.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.velnenor.androidapp.common.model.ModelManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("NewApi")
public class FileManager extends ModelManager {

    /**
     * Where should the folder be stored
     */
    public enum StorageType {
        /**
         * INTERNAL and UNDEFINED resolve without checking external storage; the other three need
         * the primary external storage to be mounted.
         */
        INTERNAL, EXTERNAL_PRIVATE, EXTERNAL_SHARED, SDCARD_PRIVATE, UNDEFINED;

        /**
         * @return True if the StorageType is located on the primary external
         *         storage.
         */
        public boolean isExternal() {
            // SDCARD_PRIVATE is not counted as external here, although its root also needs the
            // primary external storage mounted.
            return this == EXTERNAL_PRIVATE || this == EXTERNAL_SHARED;
        }
    }

    /**
     * Size in bytes of both the copy buffer and the BufferedOutputStream buffer in createFile.
     */
    private static final int BUFFER_SIZE = 16384;

    /**
     * Last resolved root, shared by all storage types; getBaseFolder overwrites it on each call,
     * and whether it is null decides if checkVersion runs.
     */
    private File mBaseFolder;

    public FileManager(Context context, String name, int version) {
        super(context, name, version);
    }

    private File getInternalBaseFolder() {
        // The internal folder is named after the manager name and is private to the app.
        return getContext().getDir(getName(), Context.MODE_PRIVATE);
    }

    private File getExternalPrivateBaseFolder() {
        return getContext().getExternalFilesDir(null);
    }

    private File getExternalSharedBaseFolder() {
        return Environment.getExternalStorageDirectory();
    }

    private File getSdCardPrivateBaseFolder() {
        // getExternalFilesDirs is used only from KitKat on; on older releases no card root is
        // found, so getBaseFolder throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File[] dirs = getContext().getExternalFilesDirs(null);
            // The array has one entry per storage volume, primary first, so with two volumes
            // [primary, card] the last one, the card, is chosen; with only the primary volume,
            // null is returned.
            if (dirs.length > 1) {
                return dirs[dirs.length - 1];
            }
        }
        return null;
    }

    private File getAvailableBaseFolder(FileManager.StorageType storageType) {
        File baseFolder = null;
        switch (storageType) {
            case EXTERNAL_PRIVATE:
                // External roots are offered only while the primary external storage reports
                // MEDIA_MOUNTED; otherwise the result stays null and getBaseFolder throws.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    baseFolder = getExternalPrivateBaseFolder();
                }
                break;
            case EXTERNAL_SHARED:
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    baseFolder = getExternalSharedBaseFolder();
                }
                break;
            case SDCARD_PRIVATE:
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    baseFolder = getSdCardPrivateBaseFolder();
                }
                break;
            // INTERNAL has no case of its own and reaches the app-private internal folder through
            // default, like UNDEFINED.
            case UNDEFINED:
            default:
                baseFolder = getInternalBaseFolder();
        }
        return baseFolder;
    }

    private File getBaseFolder(FileManager.StorageType storageType) throws FileManagerException {
        // checkVersion runs only when no root was held before this call and one was just found; a
        // failed lookup leaves the field null, so the next call tries again.
        if (mBaseFolder == null) {
            mBaseFolder = getAvailableBaseFolder(storageType);
            if (mBaseFolder != null) {
                checkVersion();
            }
        } else {
            // Resolved again on every call, because the caller's storage type may differ from the
            // one used last time.
            mBaseFolder = getAvailableBaseFolder(storageType);
        }
        // Covers both branches, so an unmounted or absent root surfaces as an exception rather
        // than a null File.
        if (mBaseFolder == null) {
            throw new FileManagerException("Could not find the specified base folder");
        }
        return mBaseFolder;
    }

    public File getFolder(FileStorage fileStorage, String relativeFolderPath) throws IOException,
            FileManagerException {

        File baseDir = getBaseFolder(fileStorage.getStorageType());
        File file = null;
        if (baseDir != null) {
            // For example, root /data/x and relative path docs/a give /data/x/docs/a; the File is
            // only built, and nothing is created on disk.
            String path = baseDir.getAbsolutePath() + File.separator + relativeFolderPath;
            file = new File(path);
        }
        return file;
    }

    /**
     * Check if a folder exists.
     */
    public boolean folderExists(FileStorage fileStorage, String folderPath) throws IOException,
            FileManagerException {
        boolean exists = false;
        File folder = getFolder(fileStorage, folderPath);
        if (folder != null) {
            exists = folder.exists();
        }
        return exists;
    }

    /**
     * Create a folder at the specified location(s).
     */
    public boolean createFolder(FileStorage fileStorage, String folderPath) throws IOException,
            FileManagerException {
        File folder = getFolder(fileStorage, folderPath);
        // Returns false for a folder that already exists, so callers must check existence to tell
        // that case from a failure; mkdirs also creates missing parents.
        if (folder != null && !folder.exists()) {
            return folder.mkdirs();
        }
        return false;
    }

    /**
     * This method recursively removes all files and folders under the specified
     * folder path
     */
    public boolean deleteFolder(FileStorage fileStorage, String upperFolderPath)
            throws IOException, FileManagerException {
        File folder = getFolder(fileStorage, upperFolderPath);
        return deleteFolder(folder);
    }

    private boolean deleteFolder(File folder) {
        if (folder != null) {
            // listFiles gives null when the path is not a readable directory, for example when it
            // does not exist; then only the final delete is tried.
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Results for children are ignored; any entry left behind makes the final
                    // folder.delete fail, and that is the only failure the caller sees.
                    if (file.isDirectory()) {
                        deleteFolder(file);
                    } else {
                        file.delete();
                    }
                }
            }
            return folder.delete();
        }
        return false;
    }

    /**
     * Gets a File object for the given filename (as stored) in a given folder.
     */
    public File getFile(FileStorage fileStorage, String folderPath, String filename)
            throws IOException, FileManagerException {

        File folder = getFolder(fileStorage, folderPath);
        File file = null;
        if (folder != null) {
            String path = folder.getAbsolutePath() + File.separator + filename;
            file = new File(path);
        }
        return file;
    }

    /**
     * Rename a File
     */
    public boolean renameFile(FileStorage fileStorage, String folderPath, String originalName,
            String targetName) throws IOException, FileManagerException {
        boolean moved = false;

        File file = getFile(fileStorage, folderPath, originalName);
        if (file != null) {
            // The target stays in the same parent folder as the original; only the name changes.
            File toFile =  new File(file.getParent() + File.separator + targetName);
            moved = file.renameTo(toFile);
        }
        return moved;
    }

    /**
     * Get a file that is located somewhere under the root folder
     */
    public File getFile(FileStorage fileStorage, String relativePath) throws IOException,
            FileManagerException {
        // Unlike the folder-and-name overload, relativePath is taken as one path under the root,
        // which is how FileStorage.getFile maps a Uri path.
        File baseDir = getBaseFolder(fileStorage.getStorageType());
        File file = null;
        if (baseDir != null) {
            String path = baseDir.getAbsolutePath() + File.separator + relativePath;
            file = new File(path);
        }
        return file;
    }

    /**
     * Determine if a file exists in a folder.
     */
    public boolean fileExists(FileStorage fileStorage, String folderPath, String filename)
            throws IOException, FileManagerException {
        boolean exists = false;
        File f = getFile(fileStorage, folderPath, filename);
        if (f != null) {
            exists = f.exists();
        }
        return exists;
    }

    /**
     * Delete a file that is located inside a folder.
     */
    public boolean deleteFile(FileStorage fileStorage, String folderPath, String filename)
            throws IOException, FileManagerException {
        boolean deleted = false;
        File f = getFile(fileStorage, folderPath, filename);
        if (f != null) {
            deleted = f.delete();
        }
        return deleted;
    }

    /**
     * Create an empty file and return its absolute path, or null if it was not created.
     */
    public String createEmptyFile(FileStorage fileStorage, String parentPath, String fileName)
            throws IOException, FileManagerException {
        String path = null;
        File f = getFile(fileStorage, parentPath, fileName);
        if (f != null) {
            // createNewFile returns false when the file already exists, so an existing file yields
            // null rather than its path.
            if (f.createNewFile()) {
                path = f.getAbsolutePath();
            }
        }
        return path;
    }

    /**
     * Copies the input stream into a file in the given folder and closes both streams.
     */
    public boolean createFile(FileStorage fileStorage,
                              String parentPath, String fileName, InputStream input, boolean append)
            throws IOException, FileManagerException {
        boolean result = false;

        FileOutputStream foutput;
        try {
            // If the stream cannot be opened, the input is closed here before the exception
            // propagates, so the input is closed on this path as well.
            foutput = createFileOutputStream(fileStorage, parentPath, fileName, append);
        } catch (IOException | FileManagerException e) {
            input.close();
            throw e;
        }
        if (foutput != null) {
            // Copy the input stream into the file
            OutputStream output = null;
            try {
                output = new BufferedOutputStream(foutput, BUFFER_SIZE);
                byte[] buf = new byte[BUFFER_SIZE];
                int len = 0;
                // Copies in chunks of up to BUFFER_SIZE bytes until read returns -1 at the end of
                // the stream.
                while ((len = input.read(buf)) != -1) {
                    output.write(buf, 0, len);
                }
                output.flush();
            } catch (IOException e) {
                // A copy error yields false, but the finally block still closes both streams
                // first.
                return false;
            } finally {
                try {
                    // The nested try/finally closes the input even when closing the output throws.
                    try {
                        if (output != null) {
                            output.close();
                        }
                    } finally {
                        if (input != null) {
                            input.close();
                        }
                    }
                    // Reached only when both closes succeed; if a close throws, the catch returns
                    // false. After a copy error this block ends normally, so the pending false
                    // return still takes effect.
                    result = true;
                } catch (IOException e) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Get a FileOutputStream for writing to a file. Note that the caller must
     * close the returned FileOutputStream. If a file with the filename already
     * exists, it will be replaced, or appended to when append is true.
     */
    public FileOutputStream createFileOutputStream(FileStorage fileStorage, String folderPath, String fileName,
            boolean append)
            throws IOException, FileManagerException {
        FileOutputStream result = null;
        // The folder is created first so that opening the stream does not fail on a missing
        // parent; the false result for an existing folder is ignored.
        createFolder(fileStorage, folderPath);

        // Without append, an existing file is removed before the new stream is opened; with append
        // it is kept and writes go to its end.
        if (!append && fileExists(fileStorage, folderPath, fileName)) {
            deleteFile(fileStorage, folderPath, fileName);
        }
        File file = getFile(fileStorage, folderPath, fileName);
        if (file != null) {
            result = new FileOutputStream(file, append);
        }
        return result;
    }

}
