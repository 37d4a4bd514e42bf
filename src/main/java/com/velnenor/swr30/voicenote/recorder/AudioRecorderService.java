/*
 * Runs one audio recording per service instance, driven by parcelled commands that onHandleIntent
 * executes. start moves STOPPED to INITIALIZING, takes a wake lock and asks the shared
 * BluetoothManager for a headset link; once the link connects, the recorder is set up with the
 * stored path and started, and onStartRecord marks RECORDING. A stop, a recorder error or a failed
 * link ends in stopSelf, and onDestroy then releases the call receiver, the link, the recorder,
 * audio focus and the wake lock. Each status change is announced as a content change on
 * CONTENT_URI, and clients read the status through the binder after the creation broadcast tells
 * them to bind.
 */
package com.velnenor.swr30.voicenote.recorder;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.velnenor.androidapp.common.command.IntentCommand;
import com.velnenor.androidapp.common.command.IntentService;
import com.velnenor.swr30.voicenote.app.VoiceNoteApp;
import com.velnenor.swr30.voicenote.listener.AudioRecorderListener;
import com.velnenor.swr30.voicenote.media.AudioRecorder;
import com.velnenor.swr30.voicenote.media.FocusControl;
import com.velnenor.swr30.voicenote.media.IFocusCallback;
import com.velnenor.swr30.voicenote.receiver.CallReceiver;
import com.velnenor.swr30.voicenote.resource.RecorderStatus;
import com.velnenor.swr30.voicenote.utils.VoiceNoteConstants;

import java.io.File;

public class AudioRecorderService extends IntentService implements AudioRecorderListener,
        IBluetoothListener, IFocusCallback {

    /**
     * The filter and the intent below carry the same action, so receivers registered with this
     * filter catch the creation broadcast.
     */
    public static final IntentFilter SERVICE_CREATED_INTENT_FILTER = new IntentFilter(
            "com.velnenor.androidapp.audiorecorder.RECORDER_CREATED");

    public static final Intent SERVICE_CREATED_INTENT = new Intent(
            "com.velnenor.androidapp.audiorecorder.RECORDER_CREATED");

    public static final String SERVICE_ID_TAG = "service_id";

    public static final Uri CONTENT_URI = Uri
            .parse("content://com.velnenor.androidapp.audiorecorder/audio_recorder");

    private static final String SERVICE_NAME = "AudioRecordService";

    private static final String PHONE_ACTION = "android.intent.action.PHONE_STATE";

    private final IBinder mBinder = new AudioRecorderBinder();

    /**
     * Creation time in milliseconds. sendBroadcast stamps it on every broadcast, so receivers can
     * tell which instance sent it.
     */
    private final long mServiceId = System.currentTimeMillis();

    private RecorderStatus mStatus = RecorderStatus.STOPPED;

    private CallReceiver mCallReceiver;

    private AudioRecorder mRecorder;

    private WakeLock mWakeLock;

    private FocusControl mFocusControl;

    private String mAbsolutePath;

    public AudioRecorderService() {
        super(SERVICE_NAME);
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(VoiceNoteApp.getAppContext());
        // An empty default means no headset is configured, and the manager's address is then left
        // unchanged.
        String bluetoothAddress = pref.getString(VoiceNoteConstants.PREF_KEY_BLUETOOTH_ADDRESS, "");
        if (!TextUtils.isEmpty(bluetoothAddress)) {
            VoiceNoteApp.getBluetoothManager().setBluetoothAddress(bluetoothAddress);
        }
    }

    private void openAudioBluetoothConnection() {
        VoiceNoteApp.getBluetoothManager().requestBluetoothConnection(this);
    }

    private void closeAudioBluetoothConnection() {
        VoiceNoteApp.getBluetoothManager().requestBluetoothRelease(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(PHONE_ACTION);
        if (mFocusControl == null) {
            mFocusControl = new FocusControl(AudioManager.AUDIOFOCUS_GAIN,
                    VoiceNoteApp.getAppContext(), this);
        }
        mFocusControl.onCreate();
        mCallReceiver = new CallReceiver();
        registerReceiver(mCallReceiver, filter);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                this.getClass().getName());
        // Not reference counted, so the single release in onDestroy frees the lock however many
        // times it was acquired.
        mWakeLock.setReferenceCounted(false);
        mRecorder = new AudioRecorder();
        mRecorder.setAudioRecorderListener(this);
        // Sent last, after every field is set, because receivers react by binding and may read the
        // status through the binder at once.
        sendBroadcast(SERVICE_CREATED_INTENT);
    }

    @Override
    public void sendBroadcast(Intent intent) {
        // The creation broadcast and the link-failure broadcast both pass through here, so both
        // carry the instance id.
        intent.putExtra(SERVICE_ID_TAG, mServiceId);
        super.sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mCallReceiver);
        mCallReceiver.release(this);
        // The release does nothing when the link is already back in DISCONNECTED, as it is after a
        // timeout.
        closeAudioBluetoothConnection();
        mRecorder.stop();
        mRecorder.deinit();
        mFocusControl.onDestroy();
        mFocusControl = null;
        mWakeLock.release();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Ending the service when the app's task is removed leads to onDestroy and its cleanup.
        this.stopSelf();
    }

    private void notifyUpdate() {
        getContentResolver().notifyChange(CONTENT_URI, null);
    }

    private void gotoIdleState() {
        stopForeground(true);
    }

    public void stop() {
        // Only RECORDING and INITIALIZING act. In STOPPED or ERROR a stop request does nothing.
        if (mStatus == RecorderStatus.RECORDING) {
            if (mRecorder != null) {
                mRecorder.stop();
            }
        } else if (mStatus == RecorderStatus.INITIALIZING) {
            // Stopped while the headset link is set up: the link is dropped, so no recording
            // starts, and the service ends.
            closeAudioBluetoothConnection();
            onStopRecord();
        }
    }

    public void start(String name) {
        // Start requests are ignored unless the status is STOPPED, so a second start during a
        // recording is dropped.
        if (mStatus == RecorderStatus.STOPPED) {
            mStatus = RecorderStatus.INITIALIZING;
            // Keeps the CPU awake while recording; onDestroy releases it.
            mWakeLock.acquire();
            File file = new File(name);
            // A relative name is resolved against the process's current directory.
            // onBluetoothConnected uses the stored path later.
            mAbsolutePath = file.getAbsolutePath();
            // Recording itself waits for the headset link and begins in onBluetoothConnected.
            openAudioBluetoothConnection();
        }
    }

    public RecorderStatus getInfo() {
        return mStatus;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        IntentCommand.executeFromIntent(this, intent);
    }

    @Override
    public void onStartRecord(boolean success) {
        // A failed start goes through onError, so the service ends with ERROR and never reaches
        // RECORDING.
        if (!success) {
            onError();
            return;
        }
        mStatus = RecorderStatus.RECORDING;
        notifyUpdate();
    }

    @Override
    public void onStopRecord() {
        mStatus = RecorderStatus.STOPPED;
        notifyUpdate();
        gotoIdleState();
        // Stopping the service leads to onDestroy, which frees the wake lock and the link.
        stopSelf();
    }

    @Override
    public void onError() {
        mStatus = RecorderStatus.ERROR;
        notifyUpdate();
        gotoIdleState();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Handed to bound clients. Its accessors are package-private, so only this package can read
     * the id and the status.
     */
    public class AudioRecorderBinder extends Binder {

        long getServiceId() {
            return mServiceId;
        }

        RecorderStatus getRecorderStatus() {
            return mStatus;
        }
    }

    @Override
    public void onBluetoothConnected() {
        if (mRecorder != null) {
            // Uses the path stored by start, so start must run before the link connects.
            mRecorder.init(mAbsolutePath);
            mRecorder.start();
        }
    }

    @Override
    public void onBluetoothDisconnected() {
        if (mRecorder != null) {
            mRecorder.stop();
        }
    }

    @Override
    public void onBluetoothConnectionFailed() {
        // The status is left at INITIALIZING until the service is destroyed.
        Intent intent = new Intent();
        intent.setAction(VoiceNoteConstants.VOICE_NOTE_BLUETOOTH_FAIL_ACTION);
        sendBroadcast(intent);
        stopSelf();
    }

    @Override
    public boolean isPlaying() {
        // The focus callback sees the service as playing only while a recording is under way.
        return (mStatus == RecorderStatus.RECORDING);
    }

    @Override
    public void playAudio() {
    }

    @Override
    public void pauseAudio() {
        // A pause request ends the recording through stop; it does not suspend it.
        stop();
    }

    @Override
    public void setVolume(float volume) {
    }

}
