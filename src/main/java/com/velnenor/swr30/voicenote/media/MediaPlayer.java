package com.velnenor.swr30.voicenote.media;

import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.velnenor.swr30.voicenote.app.VoiceNoteApp;
import com.velnenor.swr30.voicenote.listener.MediaPlayerListener;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * Provides common players that handles a state machine for all sounds etc.
 */
public final class MediaPlayer implements
        android.media.MediaPlayer.OnCompletionListener,
        android.media.MediaPlayer.OnErrorListener,
        android.media.MediaPlayer.OnBufferingUpdateListener {

    private static final String HTTP = "http";

    /**
     * Passed as the finish time to play through to the end; onPosition never stops playback early
     * while mFinish holds this value.
     */
    public static final int FINISH_ON_EOF = -1;

    /**
     * Tells the player how it should behave in the ready state
     */
    enum Command{
        /**
         * PAUSE is the initial command, so a player that reaches READY stays paused until play()
         * is called.
         */
        PLAY,
        PAUSE,
        STOP
    }

    /**
     * Lifecycle of the wrapped player: IDLE to PREPARE to CONNECT to READY. RELEASE and ERROR are
     * terminal, and both quit the handler thread.
     */
    enum State {
        IDLE,
        PREPARE,
        CONNECT,
        READY,
        RELEASE,
        ERROR
    }

    private State mState;
    private Command mCommand = Command.PAUSE;

    private final MusicCallback mCallback = new MusicCallback();
    private MediaPlayerListener mListener;
    private SurfaceView mView;

    private String mUrl;
    private int mPosition;
    private int mBufferProgress;
    private int mDuration;
    private Map<String, String> mHeaders;
    private boolean mDisplayUpdated;
    private long mAspectRatioDelay;
    private int mFinish;
    private int mStart;

    private android.media.MediaPlayer mMediaPlayer;

    /**
     * Runs every state change on its own HandlerThread, so the blocking prepare() never runs on
     * the caller's thread.
     */
    private class MusicCallback implements Handler.Callback {

        private static final int PREPARE = 1;
        private static final int CONNECT = 2;
        private static final int UPDATE = 3;
        private static final int SEEK = 5;
        private static final int RELEASE = 6;
        private static final int ERROR = 7;
        private static final int POSITION = 8;
        private static final int SET_ASPECT_RATIO = 9;
        private static final String TAG = "MediaPlayer";

        private final Handler mHandler;
        private final Object mStateLock;
        private final Looper mLooper;
        private boolean mEnabled;

        public MusicCallback() {
            HandlerThread thread = new HandlerThread(TAG);
            // The outer state is set here because this object is built during field
            // initialisation, before the outer constructor body runs.
            mState = State.IDLE;
            mStateLock = new Object();
            thread.start();
            mLooper = thread.getLooper();
            mHandler = new Handler(mLooper, this);
            mEnabled = true;
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CONNECT:
                    onConnect();
                    break;
                case UPDATE:
                    onUpdate();
                    break;
                case SEEK:
                    onSeek(msg.arg1);
                    break;
                case PREPARE:
                    onPrepare();
                    break;
                case RELEASE:
                    onRelease();
                    break;
                case POSITION:
                    onPosition((long) msg.obj);
                    break;
                case ERROR:
                    onError();
                    break;
                case SET_ASPECT_RATIO:
                    setAspectRatio(mAspectRatioDelay);
                    break;
                default:
                    break;
            }
            // Every message is treated as handled, including unknown ones.
            return true;
        }

        /**
         * Only one UPDATE is ever queued. It reads the latest mCommand when it runs, so several
         * quick play/pause calls collapse into one update.
         */
        public void sendUpdate() {
            if (mEnabled) {
                mHandler.removeMessages(UPDATE);
                mHandler.sendEmptyMessage(UPDATE);
            }
        }

        public void sendSeek(int progress) {
            if (mEnabled) {
                mHandler.removeMessages(SEEK);
                mHandler.obtainMessage(SEEK, progress, 0).sendToTarget();
            }
        }

        /**
         * A queued UPDATE is dropped because it would find the player not READY and do nothing.
         * prepareMediaPlayer sends its own UPDATE on success.
         */
        public void sendPrepare() {
            if (mEnabled) {
                mHandler.removeMessages(UPDATE);
                mHandler.removeMessages(PREPARE);
                mHandler.sendEmptyMessage(PREPARE);
            }
        }

        /**
         * Clears every queued message so that nothing touches the player after the release.
         */
        public void sendRelease() {
            if (mEnabled) {
                mHandler.removeMessages(UPDATE);
                mHandler.removeMessages(PREPARE);
                mHandler.removeMessages(ERROR);
                mHandler.removeMessages(CONNECT);
                mHandler.removeMessages(POSITION);
                mHandler.removeMessages(SEEK);
                mHandler.removeMessages(RELEASE);
                mHandler.sendEmptyMessage(RELEASE);
            }
        }

        /**
         * Same clearing as sendRelease, so no queued work runs against a player that is being torn
         * down.
         */
        public void sendError() {
            if (mEnabled) {
                mHandler.removeMessages(UPDATE);
                mHandler.removeMessages(PREPARE);
                mHandler.removeMessages(ERROR);
                mHandler.removeMessages(CONNECT);
                mHandler.removeMessages(POSITION);
                mHandler.removeMessages(SEEK);
                mHandler.removeMessages(RELEASE);
                mHandler.sendEmptyMessage(ERROR);
            }
        }

        private void sendPosition() {
            if (mEnabled) {
                mHandler.removeMessages(POSITION);
                Message msg = Message.obtain();
                msg.what = POSITION;
                // The send time travels with the message. onPosition adds the real elapsed time
                // rather than assuming exactly 1000 ms.
                msg.obj = System.currentTimeMillis();
                mHandler.sendMessageDelayed(msg, 1000);
            }
        }

        private void sendAspectRatio() {
            if (mEnabled) {
                mHandler.removeMessages(SET_ASPECT_RATIO);
                mHandler.sendEmptyMessage(SET_ASPECT_RATIO);
            }
        }

        /**
         * Starts preparing the player if it is idle
         */
        private void onPrepare() {
            synchronized (mStateLock) {
                // Only an IDLE player is prepared. A second prepare() after READY, RELEASE or
                // ERROR is ignored.
                if (mState == State.IDLE) {
                    mState = State.PREPARE;
                    if (mUrl == null) {
                        // With no URL set, the listener must supply one here. mListener is used
                        // without a null check on this path.
                        mUrl = mListener.onTryConnection();
                        mHandler.sendEmptyMessage(CONNECT);
                    } else {
                        mHandler.sendEmptyMessage(CONNECT);
                    }
                }
            }
        }

        /**
         * Tries to create a connection
         */
        private void onConnect() {
            if (mState == State.PREPARE) {
                synchronized (mStateLock) {
                    // A null or empty URL ends in the terminal ERROR state rather than a prepare
                    // attempt.
                    if (!TextUtils.isEmpty(mUrl)) {
                        mState = State.CONNECT;
                        // UPDATE applies whatever command was requested while the player was
                        // preparing, for example a play() issued before READY.
                        if(prepareMediaPlayer()) {
                            mHandler.sendEmptyMessage(UPDATE);
                        }
                    } else {
                        onError();
                    }
                }
            }
        }

        /**
         * Updates the media player state. Also sets the surface on the media
         * player.
         */
        private void onUpdate() {
            if (mState == State.READY) {
                switch (mCommand) {
                    case PLAY:
                        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                            mMediaPlayer.start();
                            sendPosition();
                            if (mListener != null) {
                                mListener.onPlay();
                            }
                        }
                        break;
                    case PAUSE:
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            mMediaPlayer.pause();
                            mHandler.removeMessages(POSITION);
                            if (mListener != null) {
                                mListener.onPause();
                            }
                        }
                        break;
                    case STOP:
                        // A paused or completed player is released too, not only a playing one.
                        if (mMediaPlayer != null) {
                            destroyCurrentMediaPlayer();
                        }
                        if (mListener != null) {
                            mListener.onStop();
                        }
                        // Quitting the looper ends the handler thread, so after a stop this
                        // instance handles no further messages.
                        mLooper.quit();
                        break;
                    default:
                        break;
                }

                // The display is attached only once per instance. mDisplayUpdated is never
                // cleared.
                if (mMediaPlayer != null && mView != null && !mDisplayUpdated && mCommand != Command.STOP) {
                    SurfaceHolder holder = mView.getHolder();
                    if (holder.getSurface().isValid()) {
                        mMediaPlayer.setDisplay(mView.getHolder());
                        mDisplayUpdated = true;
                        setAspectRatio(0);
                    }
                } else if(mCommand == Command.STOP) {
                    mView = null;
                }
            }
        }

        /**
         * Sets the aspect ratio of the video view
         */
        public void setAspectRatio(long delay) {
            if (mView != null) {
                mView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the runnable runs on the view's thread, since the player
                        // or the view may have been released during the delay.
                        if (mView != null && mMediaPlayer != null && mState == State.READY) {
                            int parentWidth = ((View) mView.getParent())
                                    .getMeasuredWidth();
                            int parentHeight = ((View) mView.getParent())
                                    .getMeasuredHeight();
                            float videoWidth = mMediaPlayer
                                    .getVideoWidth();
                            float videoHeight = mMediaPlayer
                                    .getVideoHeight();
                            float ratioWidth = parentWidth / videoWidth;
                            float ratioHeight = parentHeight / videoHeight;
                            float aspectratio = videoWidth / videoHeight;
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mView
                                    .getLayoutParams();
                            // Example: parent 400x300 and video 1920x1080 give ratioWidth 0.208
                            // and ratioHeight 0.278, so the else branch sets 400 wide by 400 /
                            // 1.778 = 225 high.
                            if (ratioWidth > ratioHeight) {
                                layoutParams.width = (int) (parentHeight * aspectratio);
                                layoutParams.height = parentHeight;
                            } else {
                                layoutParams.width = parentWidth;
                                layoutParams.height = (int) (parentWidth / aspectratio);
                            }
                            mView.setLayoutParams(layoutParams);
                        }
                    }
                }, delay);
            }
        }

        /**
         * Updates the position of the media
         */
        private void onPosition(long lastUpdate) {
            if (mMediaPlayer != null && mState == State.READY && Command.PLAY == mCommand) {
                // Position is in milliseconds. Example: a message sent at 10000 and handled at
                // 11003 adds 1003.
                mPosition += System.currentTimeMillis() - lastUpdate;
                // mFinish is compared with the same millisecond position counter. Reaching it
                // turns the command into STOP and queues the update that acts on it.
                if(mPosition > mFinish && mFinish != FINISH_ON_EOF) {
                    mCommand = Command.STOP;
                    sendUpdate();
                } else if (mCommand == Command.PLAY) {
                    sendPosition();
                }
            }
        }

        /**
         * Sets the correct seek position
         *
         * @param progress
         *            The seek position in seconds.
         */
        private void onSeek(int progress) {
            if (mMediaPlayer != null && mState == State.READY) {
                // Progress in seconds becomes milliseconds. The seek target adds mStart, so
                // progress 5 with mStart 2 seeks to 7000 ms.
                mPosition = progress * 1000;
                mMediaPlayer.seekTo(mPosition + mStart * 1000);
            }
        }

        /**
         * Releases the music player and all listeners
         */
        private void onRelease() {
            synchronized (mStateLock) {
                // Release and error are mutually exclusive and each runs at most once. Clearing
                // mEnabled turns every later send* call into a no-op.
                if (mState != State.RELEASE && mState != State.ERROR) {
                    mState = State.RELEASE;
                    destroyCurrentMediaPlayer();
                    mLooper.quit();
                    mEnabled = false;
                }
            }
        }

        private void destroyCurrentMediaPlayer() {
            if(mMediaPlayer != null) {
                // On error the player is unprepared or itself in error, where stop() throws;
                // release() frees it in any state.
                if (mState != State.ERROR) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
                mMediaPlayer = null;
                // The URL and headers are cleared with the player, so the next prepare() asks the
                // listener for a new URL unless one is passed in.
                mUrl = null;
                mHeaders = null;
            }
        }

        /**
         * The player hit an error state and we do a release
         */
        private void onError() {
            synchronized (mStateLock) {
                if (mState != State.RELEASE && mState != State.ERROR) {
                    mCommand = Command.STOP;
                    mState = State.ERROR;
                    destroyCurrentMediaPlayer();
                    if (mListener != null) {
                        mListener.onError();
                    }
                    mLooper.quit();
                    mEnabled = false;
                }
            }
        }

        /**
         * Sets the data source, using the headers for http urls
         */
        @SuppressWarnings("deprecation")
        private void setDataSource(android.media.MediaPlayer mp, String url,
                                   Map<String, String> headers) throws IOException,
                IllegalArgumentException {
            // The prefix check also matches https. Those URLs go through the Uri overload, which
            // accepts headers.
            if (url.toLowerCase(Locale.US).startsWith(HTTP)) {
                mp.setDataSource(VoiceNoteApp.getAppContext(), Uri.parse(url), mHeaders);
            } else {
                mp.setDataSource(url);
                // Non-http sources report no buffering, so they are marked fully buffered up
                // front. Otherwise onCompletion would treat their normal end as an error.
                mBufferProgress = 100;
            }
        }

        /**
         * Constructs and prepares a new music player.
         */
        private boolean prepareMediaPlayer() {
            boolean prepared = false;
            synchronized (mStateLock) {
                try {
                    if (mMediaPlayer != null) {
                        destroyCurrentMediaPlayer();
                    }
                    // prepare() below is synchronous and blocks this handler thread until the
                    // source is ready or throws.
                    mMediaPlayer = new android.media.MediaPlayer();
                    mMediaPlayer.setWakeMode(VoiceNoteApp.getAppContext(),
                                android.os.PowerManager.PARTIAL_WAKE_LOCK);
                    if (mView != null) {
                        mMediaPlayer.setDisplay(mView.getHolder());
                    }
                    mMediaPlayer.setOnPreparedListener(null);
                    mMediaPlayer.setOnCompletionListener(MediaPlayer.this);
                    mMediaPlayer.setOnErrorListener(MediaPlayer.this);
                    mMediaPlayer.setOnBufferingUpdateListener(MediaPlayer.this);
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    setDataSource(mMediaPlayer, mUrl, mHeaders);
                    mMediaPlayer.prepare();
                    // mStart is in seconds, the player and mPosition count milliseconds.
                    mMediaPlayer.seekTo(mStart * 1000);
                    mDuration = mMediaPlayer.getDuration();
                    mPosition = mStart * 1000;
                    mState = State.READY;
                    setAspectRatio(0);
                    if (mListener != null) {
                        mListener.onReady();
                    }
                    prepared = true;
                } catch (IOException e) {
                    onError();
                } catch (IllegalArgumentException e) {
                    onError();
                }
            }

            return prepared;
        }
    }

    public MediaPlayer() {

    }

    /**
     * Sends an update command to the callback so that it can evaluate the
     * current state and decide what to do next.
     */
    public void play() {
        // Plays the whole media from position 0 with no finish limit. This does not seek; mStart
        // only affects the next seek or prepare.
        mStart = 0;
        mFinish = FINISH_ON_EOF;
        mCommand = Command.PLAY;
        mCallback.sendUpdate();
    }

    /**
     * Sends an update command to the callback so that it can evaluate the
     * current state and decide what to do next.
     */
    public void play(int start, int finish) {
        mStart = start;
        mFinish = finish;
        mCommand = Command.PLAY;
        mCallback.sendUpdate();
    }

    /**
     * Sends an update command to the callback so that it can evaluate the
     * current state and decide what to do next.
     */
    public void pause() {
        mCommand = Command.PAUSE;
        mCallback.sendUpdate();
    }

    /**
     * Sends an update command to the callback so that it can evaluate the
     * current state and decide what to do next.
     */
    public void stop() {
        // Reset on the caller's thread, before the STOP update runs on the handler thread.
        mPosition = 0;
        mCommand = Command.STOP;
        mCallback.sendUpdate();
    }

    /**
     * Sends a prepare update to the callback so that it can evaluate the
     * current state and decide what to do next. If the music player is in the
     * IDLE state it will try to push it into the READY state.
     */
    public void prepare() {
        mCallback.sendPrepare();
    }

    /**
     * Set url and tries to prepare the music player.
     *
     * @param url
     *            The url of the resource.
     */
    public void prepare(String url) {
        mUrl = url;
        mCallback.sendPrepare();
    }

    /**
     * Releases all resources. The music player is not usable after this has
     * been called.
     */
    public void release() {
        mCallback.sendRelease();
        // Cleared at once on the caller's thread, even though the player itself is released later
        // on the handler thread.
        mView = null;
    }

    /**
     * When we get an error sub components will receive the command that they
     * should release so that we free up the resources. This command also sets
     * the state to error so no new resources can be allocated.
     */
    public void error() {
        mCallback.sendError();
    }

    /**
     * @return true if the player is playing
     */
    public boolean isPlaying() {
        // Reports the requested command, not whether the wrapped player is actually producing
        // sound.
        return mCommand == Command.PLAY;
    }

    /**
     * Sets the listener that receives the player events
     */
    public void setMusicPlayerListener(MediaPlayerListener listener) {
        mListener = listener;
    }

    @Override
    public void onBufferingUpdate(android.media.MediaPlayer mp,
                                  int percent) {
        mBufferProgress = percent;
    }

    @Override
    public void onCompletion(android.media.MediaPlayer mp) {
        // Reaching the end without a full buffer means the stream was cut short, so it is reported
        // as an error instead of a completion.
        if (mBufferProgress == 100) {
            stop();
            if (mListener != null) {
                mListener.onCompletion();
            }
        } else {
            error();
        }
    }

    @Override
    public boolean onError(android.media.MediaPlayer mp, int what,
                           int extra) {
        boolean error = false;
        // Only a dead media server is handled here. Returning false for other errors makes the
        // framework call onCompletion, which then checks the buffer level.
        if (what == android.media.MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            error();
            error = true;
        }
        return error;
    }
}
