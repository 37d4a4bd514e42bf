package com.velnenor.swr30.voicenote.recorder;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.velnenor.swr30.voicenote.app.VoiceNoteApp;
import com.velnenor.swr30.voicenote.resource.RecorderStatus;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Client-side handle to AudioRecorderService. It binds only after the service announces its
 * creation by broadcast, so status queries report STOPPED until that broadcast has arrived and the
 * binding is connected.
 */
public class AudioRecorderAPI implements ServiceConnection {

    private final AudioRecorderReceiver mReceiver = new AudioRecorderReceiver();

    private AudioRecorderService.AudioRecorderBinder mBinder;

    private final AtomicBoolean mEnabled = new AtomicBoolean(false);

    private final AtomicBoolean mRegistered = new AtomicBoolean(false);

    /**
     * Starts the recording of an audio file.
     *
     * @param audioName The name to give the recorded audio file.
     */
    public void start(String audioName) {
        // The receiver is registered before the command is sent, so the creation broadcast from
        // the service's onCreate is not missed.
        registerIfNeeded();
        new StartCommand(audioName).start(VoiceNoteApp.getAppContext());
    }

    /**
     * Request the currently running recording to be finished.
     */
    public void stop() {
        registerIfNeeded();
        new StopCommand().start(VoiceNoteApp.getAppContext());
    }

    /**
     * Request the currently running recording to be canceled.
     */
    public void cancel() {
        registerIfNeeded();
        new StopCommand().start(VoiceNoteApp.getAppContext());
    }

    /**
     * Check if the AudioRecorder is enabled and ready.
     *
     * @return True if the API is enable and ready to be used, false otherwise.
     */
    public boolean isEnabled() {
        return mEnabled.get();
    }

    /**
     * Returns the current status information of the audio recorder service. If
     * the service hasn't started yet or the service is not enabled the status
     * STOPPED will be returned.
     *
     * @return The current recorder status.
     */
    public RecorderStatus getRecorderStatus() {
        RecorderStatus status = RecorderStatus.STOPPED;
        if (mEnabled.get()) {
            // mEnabled is set after mBinder is assigned and cleared before mBinder is nulled, so a
            // true flag goes with a binder.
            status = mBinder.getRecorderStatus();
        }
        return status;
    }

    private void registerIfNeeded() {
        // Registers at most once until onServiceDisconnected clears the flag and unregisters.
        if (!mRegistered.get()) {
            VoiceNoteApp.getAppContext().registerReceiver(mReceiver,
                    AudioRecorderService.SERVICE_CREATED_INTENT_FILTER);
            mRegistered.set(true);
        }
    }

    private void bindService(long serviceId) {
        // Skips binding while a connection is live, so a repeated creation broadcast does not bind
        // again.
        if (!mEnabled.get()) {
            Intent intent = new Intent(VoiceNoteApp.getAppContext(), AudioRecorderService.class);
            // BIND_WAIVE_PRIORITY keeps this binding from raising the service process's priority.
            VoiceNoteApp.getAppContext().bindService(intent, this,
                    Context.BIND_WAIVE_PRIORITY);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mBinder = (AudioRecorderService.AudioRecorderBinder) service;
        mEnabled.set(true);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Resetting mRegistered lets the next command register again, so a new service instance's
        // broadcast leads to a new bind.
        mEnabled.set(false);
        mRegistered.set(false);
        VoiceNoteApp.getAppContext().unregisterReceiver(mReceiver);
        mBinder = null;
    }

    private class AudioRecorderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The service's sendBroadcast adds this id to everything it sends, so only its
            // broadcasts pass here.
            if (intent.hasExtra(AudioRecorderService.SERVICE_ID_TAG)) {
                long serviceId = intent.getLongExtra(AudioRecorderService.SERVICE_ID_TAG, 0);
                if (TextUtils.equals(intent.getAction(),
                        AudioRecorderService.SERVICE_CREATED_INTENT.getAction())) {
                    bindService(serviceId);
                }
            }
        }
    }
}
