// Stand-in for the note service Android SDK's FileData (resource data read from a file).
package com.evernote.client.conn.mobile;

import com.evernote.edam.type.Data;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Resource data whose body is the content of a file, read when the body is asked for.
 */
public class FileData extends Data {

    private static final long serialVersionUID = 1L;

    private final File mFile;

    /**
     * @param bodyHash MD5 hash of the file's content
     * @param file     the file that holds the body
     */
    public FileData(byte[] bodyHash, File file) {
        mFile = file;
        setBodyHash(bodyHash);
        setSize((int) file.length());
    }

    /**
     * @return the file that holds the body
     */
    public File getFile() {
        return mFile;
    }

    /**
     * @return the file's content, or the body set explicitly
     */
    @Override
    public byte[] getBody() {
        if (isSetBody()) {
            return super.getBody();
        }
        try {
            return Files.readAllBytes(mFile.toPath());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + mFile, e);
        }
    }
}
