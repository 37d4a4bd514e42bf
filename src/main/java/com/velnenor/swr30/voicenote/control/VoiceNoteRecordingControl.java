/*
 * Drives the recording screen of a voice note. On start it shows its layout, starts a countdown
 * that caps recording length and enables stopping, and watches the recorder's content URI and a
 * logout broadcast. A tap, onStop (once stopping is enabled) or the countdown's end asks the
 * recorder API to stop. The resulting STOPPED status, seen by the Loader observer, uploads a
 * large-enough file and returns to the main control. A logout cancels the recording and clears
 * canStopRecording, so that STOPPED is then ignored; an ERROR status switches to an error control.
 */
package com.velnenor.swr30.voicenote.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Messenger;

import com.velnenor.swr30.voicenote.R;
import com.velnenor.swr30.voicenote.app.VoiceNoteApp;
import com.velnenor.swr30.voicenote.control.api.ControlManaged;
import com.velnenor.swr30.voicenote.control.api.ControlManager;
import com.velnenor.swr30.voicenote.recorder.AudioRecorderService;
import com.velnenor.swr30.voicenote.resource.RecorderStatus;
import com.velnenor.swr30.voicenote.task.UploadTask;
import com.velnenor.swr30.voicenote.utils.LogUtils;
import com.velnenor.swr30.voicenote.utils.VoiceNoteConstants;
import com.velnenor.swr30.voicenote.utils.VoiceNoteSharedPreferenceHelper;
import com.velnenor.swr30.voicenote.utils.VoiceNoteUtils;

import java.io.File;

public class VoiceNoteRecordingControl extends ControlManaged {

    /**
     * Files of 2048 bytes or fewer are not uploaded, because the STOPPED branch requires a length
     * strictly greater than this.
     */
    private static final long MIN_FILE_SIZE = 2 * 1024;
    /**
     * Set by the countdown's onTick and read by onTap, onStop and the STOPPED branch; a tap before
     * it turns true does nothing.
     */
    private boolean canStopRecording = false;
    /**
     * Delay in ms before onStop's cleanup runs, which keeps the content observer registered for
     * 500 ms after the stop request.
     */
    private static final long STOP_TIME = 500;
    private String mAudioName;
    private StopRecordingLogout mReceiver;

    // Limits a recording to five minutes; stopping is only allowed after the first two seconds.
    private CountDownTimer mCountDownTimer = new CountDownTimer(
            VoiceNoteConstants.MAX_TIME_RECORD, 2000) {

        @Override
        public void onFinish() {
            // Stops without checking canStopRecording; the Loader then uploads only if an earlier
            // tick set the flag.
            VoiceNoteApp.getRecorderApi().stop();
            LogUtils.d(VoiceNoteConstants.LOG_TAG,
                    "Record stopped due to reaching max record time");
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Elapsed time is MAX_TIME_RECORD minus the remaining time. The comparison is strict,
            // so a tick at exactly 2000 ms elapsed does not enable stopping. Only a discarded
            // recording resets the flag.
            if (VoiceNoteConstants.MAX_TIME_RECORD - millisUntilFinished > 2000) {
                canStopRecording = true;
            }
        }
    };

    private Handler mHandler;
    /**
     * Content observer on the recorder's URI; null until onStart creates it.
     */
    private Loader mLoader;

    /**
     * Construct the control
     * 
     * @param context The context of the caller
     * @param controlInstanceId The id of the control instance
     * @param messenger The messenger to the host application
     * @param controlManager The control manager that created this control
     * @param intent The intent that started this control
     */
    public VoiceNoteRecordingControl(Context context, String controlInstanceId, Messenger messenger,
            ControlManager controlManager, Intent intent) {
        super(context, controlInstanceId, messenger, controlManager, intent);

        // The starting intent must carry extras, or this throws. A missing AUDIO_INTENT_NAME value
        // leaves mAudioName null, and the stop handler then skips the file work.
        mAudioName = intent.getExtras().getString(VoiceNoteConstants.AUDIO_INTENT_NAME);
    }

    @Override
    public void onStart() {
        sendLayout(true);
        setAutoStopMode(0);
        mCountDownTimer.start();

        // Loader callbacks are delivered on the main thread through this handler.
        mHandler = new Handler(getContext().getMainLooper());
        mLoader = new Loader(mHandler);

        // Must come after mLoader is created, since initLoader registers that object.
        initLoader();

        registerReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The five-minute limit ends with this control, so it cannot stop a later recording.
        mCountDownTimer.cancel();
        if (canStopRecording) {
            stopRecording();
        }
        // Handler() binds to the calling thread's looper. The delayed runnable unregisters the
        // observer, cancels the recorder and drops the logout receiver after STOP_TIME, so a
        // STOPPED change inside that window still reaches onChange.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mLoader != null) {
                    destroyLoader();
                }
                VoiceNoteApp.getRecorderApi().cancel();
                unregisterReceiver();

            }
        }, STOP_TIME);

    }

    @Override
    public void onTap(long timeStamp) {
        if (canStopRecording) {
            stopRecording();
        }
    }

    private void stopRecording() {
        LogUtils.d(VoiceNoteConstants.LOG_TAG, "stopRecording()");
        VoiceNoteApp.getRecorderApi().stop();
    }

    private void stopRecordingWithoutUpload() {
        LogUtils.d(VoiceNoteConstants.LOG_TAG, "canceledRecording()");
        // Nothing may stop and upload the recording after this: the STOPPED status is ignored.
        mCountDownTimer.cancel();
        canStopRecording = false;
        VoiceNoteApp.getRecorderApi().cancel();
        // Leaves this screen at once, without waiting for a recorder status change.
        VoiceNoteUtils.startMainControl(getControlManager());
    }

    @Override
    protected int getLayout() {
        return R.layout.voicenote_recording_layout;
    }

    private void registerReceiver() {
        // Prevents a second registration; unregisterReceiver resets the field so that a later
        // onStart can register again.
        if (mReceiver == null) {
            mReceiver = new StopRecordingLogout();
            IntentFilter filter = new IntentFilter(VoiceNoteConstants.LOGOUT_INTENT_FILTER);
            VoiceNoteApp.getAppContext().registerReceiver(mReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (mReceiver != null) {
            VoiceNoteApp.getAppContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public void initLoader() {
        // Unregistering first keeps repeated calls from registering mLoader twice.
        VoiceNoteApp.getAppContext().getContentResolver().unregisterContentObserver(mLoader);
        VoiceNoteApp.getAppContext().getContentResolver()
                .registerContentObserver(AudioRecorderService.CONTENT_URI, false, mLoader);
    }

    public void destroyLoader() {
        // Pairs with initLoader; it runs from onStop's delayed runnable.
        getContext().getContentResolver().unregisterContentObserver(mLoader);
    }

    private class StopRecordingLogout extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (VoiceNoteConstants.LOGOUT_INTENT_FILTER.equals(intent.getAction())) {

                stopRecordingWithoutUpload();
            }
        }
    }

    private class Loader extends ContentObserver {

        public Loader(final Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(final boolean selfChange) {
            super.onChange(selfChange);
            // Reads the current status from the recorder API rather than from the notification, so
            // any change on the URI re-checks the state.
            RecorderStatus status = VoiceNoteApp.getRecorderApi().getRecorderStatus();
            switch (status) {
                case STOPPED:
                    if (mCountDownTimer != null) {
                        // Only a stop after stopping was enabled, and not cancelled by logout,
                        // leads to upload and leaving the screen; otherwise STOPPED is ignored.
                        if (canStopRecording) {
                            mCountDownTimer.cancel();
                            if (mAudioName != null) {
                                VoiceNoteUtils.deleteFilesFromPath(mAudioName);
                                File file = new File(mAudioName);
                                // A 2048-byte file is skipped and a 2049-byte file is uploaded; in
                                // both cases control still returns to the main screen.
                                if (file.exists() && (file.length() > MIN_FILE_SIZE)) {
                                    VoiceNoteSharedPreferenceHelper audioSharedPreferenceHelper = new VoiceNoteSharedPreferenceHelper();
                                    // The preference helper gets the absolute path, while the
                                    // upload task gets the name exactly as it came in the intent.
                                    audioSharedPreferenceHelper.execute(file.getAbsolutePath());
                                    UploadTask uploadTask = new UploadTask();
                                    uploadTask.execute(mAudioName);
                                }
                            }

                            VoiceNoteUtils.startMainControl(getControlManager());
                            LogUtils.d(VoiceNoteConstants.LOG_TAG, "startMainControl(): ");
                        }
                    }
                    break;
                case ERROR:
                    // Any ERROR status switches to the error control, whatever the value of
                    // canStopRecording.
                    VoiceNoteUtils.startErrorControl(getControlManager(), VoiceNoteApp
                            .getAppContext().getString(R.string.VN_ERROR_NO_RECORDED_TITLE));
                    break;
                default:
                    break;
            }
        }
    }

}
