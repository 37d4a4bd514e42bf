package com.velnenor.swr30.voicenote.listener;

/**
 * Listener interface that should be implemented for retrieving the upload state.
 */

public interface UploadListener {

    /**
     * This method is provided for notify upload of VoiceNote finished with success .
     *
     * @param totalUploadsLeft as the total uploads left
     */
    void onUploadSucess(int totalUploadsLeft);

    /**
     * This method is provided for notify upload of VoiceNote failed.
     */
    void onUploadError();
}
