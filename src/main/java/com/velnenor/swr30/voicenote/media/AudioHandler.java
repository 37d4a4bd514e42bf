/*
 * Runs a MediaRecorder on a dedicated HandlerThread and guards it with a small state machine kept
 * in mState. The public send methods post messages from any thread, and handleMessage performs
 * each step on the handler thread, so the recorder and mState are only touched there. The normal
 * path is IDLE to INITIALIZED on init, to RECORDING on start, to STOPPED on stop, and to DEINITED
 * on deinit; any failure moves to ERROR and notifies the listener. A message that arrives in a
 * state it does not expect is ignored.
 */
package com.velnenor.swr30.voicenote.media;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.velnenor.swr30.voicenote.listener.AudioRecorderListener;
import com.velnenor.swr30.voicenote.resource.AudioRecorderState;
import com.velnenor.swr30.voicenote.utils.LogUtils;

/**
 * Helper class for managing the Audio Recorder.
 */
public class AudioHandler implements Handler.Callback {

    /**
     * Message codes for the handler; MESSAGE_DEINIT is the one code removeAllMessages leaves in
     * the queue.
     */
    private static final int MESSAGE_INIT = 0;

    private static final int MESSAGE_DEINIT = 1;

    private static final int MESSAGE_START = 2;

    private static final int MESSAGE_STOP = 3;

    private static final int MESSAGE_ERROR = 4;

    private static final String TAG = "AudioRecorder";

    private final Looper mLooper;

    private final Handler mHandler;

    private MediaRecorder mMediaRecorder;

    private String mAbsoluteFilename;

    private AudioRecorderListener mListener;

    private AudioRecorderState mState;

    /**
     * Constructor used for initiating the handler thread and creating a new Handler.
     *
     */
    public AudioHandler() {
        // Each instance starts its own thread, and it lives until a DEINIT message quits its
        // looper.
        final HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mLooper = thread.getLooper();
        mHandler = new Handler(mLooper, this);
        mState = AudioRecorderState.IDLE;

    }

    /**
     * Runs on the handler thread, so listener callbacks also arrive on that thread, not on the
     * caller's.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_INIT:
                // Init is acted on only from IDLE, so once a recorder has been set up, later init
                // messages for the same instance do nothing.
                if (mState == AudioRecorderState.IDLE) {
                    try {
                        initRecorder();
                        mState = AudioRecorderState.INITIALIZED;
                    } catch (AudioRecorderException e) {
                        onError();
                    }
                }
                break;
            case MESSAGE_DEINIT:
                // Also releases a recorder still prepared or recording, whose stop this deinit
                // dropped or that was never stopped; release() ends the recording.
                if (mState == AudioRecorderState.STOPPED || mState == AudioRecorderState.INITIALIZED
                        || mState == AudioRecorderState.RECORDING) {
                    try {
                        deinitRecorder();
                        mState = AudioRecorderState.DEINITED;
                    } catch (AudioRecorderException e) {
                        onError();
                    }
                }
                // Quits even when the state check failed, for example in ERROR, so after any
                // deinit no further message is handled.
                mLooper.quit();
                break;
            case MESSAGE_START:
                if (mState == AudioRecorderState.INITIALIZED) {
                    try {
                        startRecorder();
                        mState = AudioRecorderState.RECORDING;
                        if (mListener != null) {
                            mListener.onStartRecord(true);
                        }
                    } catch (AudioRecorderException e) {
                        onError();
                    }
                }
                break;
            case MESSAGE_STOP:
                // From INITIALIZED the recorder was prepared but never started, so
                // MediaRecorder.stop() throws; stopRecorder still releases it, and the state ends
                // in ERROR rather than STOPPED.
                if (mState == AudioRecorderState.RECORDING || mState == AudioRecorderState.INITIALIZED) {
                    try {
                        stopRecorder();
                        mState = AudioRecorderState.STOPPED;
                        if (mListener != null) {
                            mListener.onStopRecord();
                        }
                    } catch (AudioRecorderException e) {
                        onError();
                    }
                }
                break;
            case MESSAGE_ERROR:
                onError();
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }

   /**
    * Removes only messages not yet handled; a step already running on the handler thread still
    * finishes.
    */
   private void removeAllMessages() {
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_INIT);
            mHandler.removeMessages(MESSAGE_START);
            mHandler.removeMessages(MESSAGE_STOP);
            mHandler.removeMessages(MESSAGE_ERROR);
        }
   }

   /**
    * Method that is used for initiate the MediaRecorder.
    */
    public void sendInit() {
        // Clears pending start, stop and error requests so that none of them runs against the
        // recorder this init creates.
        removeAllMessages();
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MESSAGE_INIT);
        }
    }

    /**
     * Method that is used for de-initiating the MediaRecorder.
     */
    public void sendDeinit() {
        removeAllMessages();
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MESSAGE_DEINIT);
        }
    }

    /**
     * Method that is used for starting the MediaRecorder.
     *
     */
    public void sendStart() {
        if (mHandler != null) {
            // Removing the earlier start first means repeated calls before the handler runs
            // collapse into one start.
            mHandler.removeMessages(MESSAGE_START);
            mHandler.sendEmptyMessage(MESSAGE_START);
        }
    }

    /**
     * Method that is used for stopping the MediaRecorder.
     *
     */
    public void sendStop() {
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_STOP);
            mHandler.sendEmptyMessage(MESSAGE_STOP);
        }
    }

    /**
     * Method that is used and called for each record.
     *
     * @param audioName a String representing the name to be used when saved
     * a voiceNote
     */
    public void setAudioName(String audioName) {
        // Written on the caller's thread and read by initRecorder on the handler thread, so it
        // must be set before sendInit; AudioRecorder.init keeps that order.
        mAbsoluteFilename = audioName;
    }

    /**
     * Method for the initiating the MediaRecorder, setting all of its variables.
     * @throws AudioRecorderException
     */
    private void initRecorder() throws AudioRecorderException {
        LogUtils.d(AudioRecorder.class.getSimpleName(), "thread name" + Thread.currentThread().getName());
        mMediaRecorder = new MediaRecorder();
        // MediaRecorder requires the source and the output format before the output file and
        // encoder, and prepare() after all of them.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mMediaRecorder.setOutputFile(mAbsoluteFilename);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mMediaRecorder.setAudioChannels(1);
        try {
            mMediaRecorder.prepare();
            LogUtils.d(AudioRecorder.class.getSimpleName(), "Recorder prepared");
        } catch (Exception e) {
            // Released here, since no message releases it in the ERROR state that follows.
            mMediaRecorder.release();
            mMediaRecorder = null;
            throw new AudioRecorderException("prepare() failed");
        }
    }

    private void deinitRecorder() throws AudioRecorderException {
        try {
            if (mMediaRecorder != null) {
                // mMediaRecorder is not cleared here; the DEINITED state and the quit looper keep
                // it from being used again.
                mMediaRecorder.release();
            }
        } catch (RuntimeException e) {
            throw new AudioRecorderException("deInit Recorder Error");
        }
    }

    private void startRecorder() throws AudioRecorderException {
        try {
            mMediaRecorder.start();
            LogUtils.d(AudioRecorder.class.getSimpleName(), "Recorder started");
        } catch (Exception e) {
            LogUtils.e(AudioRecorder.class.getSimpleName(), "error on start recorder: " + e);
            // Released here, since no message releases it in the ERROR state that follows.
            mMediaRecorder.release();
            mMediaRecorder = null;
            throw new AudioRecorderException(e);
        }
    }

    public void setAudioRecorderListener(AudioRecorderListener listener) {
        mListener = listener;
    }

    private void stopRecorder() throws AudioRecorderException {
        Exception throwException = null;
       // A null recorder makes stop a no-op that still counts as success, so the state becomes
       // STOPPED.
       if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
                LogUtils.d(AudioRecorder.class.getSimpleName(), "Recorder stopped");
            } catch (RuntimeException e) {
                LogUtils.e(AudioRecorder.class.getSimpleName(), "error on Stop recorder:" + e);
                // The stop failure is kept so that release is still attempted before anything is
                // thrown.
                throwException = e;
            }
            try {
                mMediaRecorder.release();
            } catch (RuntimeException e) {
                // A release failure replaces any stop failure, so only the later exception is
                // wrapped.
                throwException = e;
                LogUtils.e(AudioRecorder.class.getSimpleName(), "error on release recorder: " + e);
            } finally {
                // Cleared in finally, so the released recorder is never reused even when an
                // exception is thrown.
                mMediaRecorder = null;
                LogUtils.d(AudioRecorder.class.getSimpleName(), "recorder null");
                if (throwException != null) {
                    throw new AudioRecorderException(throwException);
                }
            }
        }
    }

    /**
     * ERROR has no way back: apart from ERROR, the only message that does anything in this state
     * is DEINIT, and it only quits the looper.
     */
    private void onError() {
        mState = AudioRecorderState.ERROR;
        if (mListener != null) {
            mListener.onError();
        }
    }
}
