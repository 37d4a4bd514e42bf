package com.velnenor.androidapp.common.model.file;

/**
 * Thrown when a {@link FileManager} cannot resolve the folder of a storage type.
 */
public class FileManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     *
     * @param message the detail message
     */
    public FileManagerException(String message) {
        super(message);
    }
}
