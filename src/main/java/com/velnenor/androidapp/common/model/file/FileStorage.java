package com.velnenor.androidapp.common.model.file;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.androidapp.common.model.Model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stores files under a FileManager base folder. Each change notifies a uri built from getUri()
 * plus the folder and file names.
 */
public abstract class FileStorage extends Model {

    private final FileManager mFileManager;

    public FileStorage(Context context, FileManager fileManager) {
        super(fileManager);
        mFileManager = fileManager;
    }

    /**
     * Returns 1 when the image already fits, and otherwise the power of two nearest the larger
     * ratio. For example, 4000x3000 to 500x500 gives ratios 8 and 6. Then 8 becomes
     * round(log2 8) = 3, and 2^3 = 8. A ratio that rounds to 1 gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the largest ratio
            if (heightRatio > widthRatio) {
                inSampleSize = heightRatio;
            } else {
                inSampleSize = widthRatio;
            }

            // Images are useful only when scale is an integer value and
            // power of 2, start enforcing this as closest as possible

            // Round the base 2 logarithm to the closest integer and raise 2 to it
            inSampleSize = (int)Math.round(Math.log(inSampleSize) / Math.log(2));
            inSampleSize = (int)Math.round(Math.pow(2, inSampleSize));
        }
        return inSampleSize;
    }

    protected abstract FileManager.StorageType getStorageType();

    protected Uri getUri(String folderPath) {
        return Uri.withAppendedPath(getUri(), folderPath);
    }

    protected Uri getUri(String folderPath, String filename) {
        return Uri.withAppendedPath(getUri(folderPath), filename);
    }

    /**
     * Get a file based on a uri
     */
    public File getFile(Uri uri) throws IOException, FileManagerException {
        // Only uris with this storage's authority resolve; any other gives null. The uri path is
        // taken as relative to the base folder.
        if (TextUtils.equals(uri.getAuthority(), getUri().getAuthority())) {
            return mFileManager.getFile(this, uri.getPath());
        }
        return null;
    }

    /**
     * Get a file based on a path, creating the folder if needed.
     */
    protected File getFile(String path, String filename) throws IOException, FileManagerException {
        // The folder is created before the lookup, so the returned file can be created directly.
        mFileManager.createFolder(this, path);
        return mFileManager.getFile(this, path, filename);
    }

    protected String createEmptyFile(String path, String filename) throws IOException,
            FileManagerException {
        String filePath = mFileManager.createEmptyFile(this, path, filename);
        // Notifies only when the file was newly created.
        if (!TextUtils.isEmpty(filePath)) {
            addNotifyChange(getUri(path, filename));
        }
        return filePath;
    }

    /**
     * Takes an input file and stores it into the specified location
     */
    protected void createFile(String folderPath, String fileName, InputStream input, boolean append)
            throws IOException, FileManagerException {

        // A failed copy becomes an IOException, and no change is notified.
        if (!mFileManager.createFile(this, folderPath, fileName, input, append)) {
            throw new IOException();
        }
        addNotifyChange(getUri(folderPath, fileName));
    }

    /**
     * get a FileOutputStream for writing to a file. Note that the caller must
     * close the returned FileOutputStream.
     */
    protected FileOutputStream createFileOutputStream(String folderPath, String fileName,
            boolean append)
            throws IOException, FileManagerException {
        return mFileManager.createFileOutputStream(this, folderPath, fileName, append);
    }

    /**
     * Delete a file that is located in the given folder
     */
    protected void deleteFile(String folderPath, String filename)
            throws IOException {
        try {
            // A missing file or a failed delete becomes an IOException, and no change is notified.
            if (!mFileManager.deleteFile(this, folderPath, filename)) {
                throw new IOException();
            }
            addNotifyChange(getUri(folderPath, filename));
        } catch (FileManagerException e) {
            throw new IOException(e);
        }
    }

    protected void rename(String folderPath, String originalName, String targetName)
            throws IOException {
        try {
            // Only the target uri is notified.
            if (!mFileManager.renameFile(this, folderPath, originalName, targetName)) {
                throw new IOException();
            }
            addNotifyChange(getUri(folderPath, targetName));

        } catch (FileManagerException e) {
            throw new IOException(e);
        }
    }

    /**
     * Determine if a file exists in a given folder.
     */
    protected boolean fileExists(String folderPath, String filename) {
        boolean exists = false;
        try {
            // Any failure, including an unavailable base folder, reports false.
            exists = mFileManager.fileExists(this, folderPath, filename);
        } catch (IOException | FileManagerException e) {
            // do nothing
        }
        return exists;
    }

    /**
     * Returns a File object for a certain folder.
     */
    protected File getFolder(String path) throws IOException, FileManagerException {
        return mFileManager.getFolder(this, path);
    }

    /**
     * Create the folder at the given path
     */
    protected void createFolder(String path) throws IOException {
        try {
            // An existing folder is neither an error nor a notified change.
            if (mFileManager.createFolder(this, path)) {
                addNotifyChange(getUri(path));
            } else if (!folderExists(path)) {
                throw new IOException();
            }
        } catch (FileManagerException e) {
            throw new IOException();
        }
    }

    /**
     * This method recursively removes all files and folders under the specified
     * folder path
     */
    protected void deleteFolder(String folderPath) throws IOException {
        try {
            // Deleting a folder that does not exist is not an error.
            if (mFileManager.deleteFolder(this, folderPath)) {
                addNotifyChange(getUri(folderPath));
            } else if (folderExists(folderPath)) {
                throw new IOException();
            }
        } catch (FileManagerException e) {
            throw new IOException(e);
        }
    }

    /**
     * Check if a folder exists.
     */
    protected boolean folderExists(String dirName) {
        boolean exists = false;
        try {
            exists = mFileManager.folderExists(this, dirName);
        } catch (IOException | FileManagerException e) {
            // do nothing
        }
        return exists;
    }

    @Override
    public void onDeleteModel() {
        try {
            // Failures are ignored, so model deletion goes on even if the folder stays.
            deleteFolder(getModelName());
        } catch (IOException e) {
            // do nothing
        }
    }

    @Override
    public void onCreateModel() {
        try {
            createFolder(getModelName());
        } catch (IOException e) {
            // do nothing
        }
    }
}
