package com.velnenor.swr30.voicenote.media;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the audio focus for a player or recorder while it lives (onCreate to onDestroy), and
 * tells it through its IFocusCallback when other audio takes the focus or gives it back.
 */
public class FocusControl implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Volume used while another sound may duck this one.
     */
    private static final float DUCK_VOLUME = 0.2f;

    private static final float FULL_VOLUME = 1.0f;

    private final int mFocusType;

    private final AudioManager mAudioManager;

    private final IFocusCallback mCallback;

    /**
     * True while playback is paused by a transient focus loss, so it resumes on regain.
     */
    private boolean mPausedByFocusLoss;

    /**
     * @param focusType The focus asked for, one of the AudioManager.AUDIOFOCUS_GAIN values
     * @param context The context used to reach the audio manager
     * @param callback The player or recorder that follows the focus
     */
    public FocusControl(int focusType, Context context, IFocusCallback callback) {
        mFocusType = focusType;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mCallback = callback;
    }

    /**
     * Asks for the audio focus.
     */
    public void onCreate() {
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, mFocusType);
    }

    /**
     * Gives the audio focus back.
     */
    public void onDestroy() {
        mAudioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mCallback.setVolume(FULL_VOLUME);
                if (mPausedByFocusLoss) {
                    mPausedByFocusLoss = false;
                    mCallback.playAudio();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mCallback.setVolume(DUCK_VOLUME);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mCallback.isPlaying()) {
                    mPausedByFocusLoss = true;
                    mCallback.pauseAudio();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                mPausedByFocusLoss = false;
                if (mCallback.isPlaying()) {
                    mCallback.pauseAudio();
                }
                break;
            default:
                break;
        }
    }
}
