package com.velnenor.swr30.voicenote.listener;

/**
 * Listener interface that should be implemented for retrieving the upload state.
 */

public interface UploadListener {

    /**
     * This method is provided for notify upload of VoiceNote finished with success .
     *
     * @param itemPosition the item position the upload task was given
     */
    void onUploadSuccess(int itemPosition);

    /**
     * This method is provided for notify upload of VoiceNote failed.
     */
    void onUploadError();
}
