package com.velnenor.swr30.voicenote.control;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Messenger;

import com.velnenor.swr30.voicenote.R;
import com.velnenor.swr30.voicenote.activity.VoiceNotePreferenceActivity;
import com.velnenor.swr30.voicenote.control.api.ControlManager;
import com.velnenor.swr30.voicenote.utils.VoiceNoteConstants;
import com.velnenor.swr30.voicenote.utils.VoiceNoteUtils;

/**
 * The control the watch runs: it starts with the main control and switches to the error control
 * when the recorder reports that the headset link failed.
 */
public class VoiceNoteControlManager extends ControlManager {

    /**
     * Creates the manager of the VoiceNote controls.
     *
     * @param context The context of the extension
     * @param controlInstanceId The id the host gave this control instance
     * @param messenger The messenger to the host
     */
    public VoiceNoteControlManager(Context context, String controlInstanceId,
            Messenger messenger) {
        super(context, controlInstanceId, messenger);
    }

    /**
     * @param context The context used to build the intent
     * @return The intent that opens the preferences screen on the phone.
     */
    public static Intent getConfigurationActivityIntent(Context context) {
        Intent intent = new Intent(context, VoiceNotePreferenceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public int getDisplayLongest() {
        return getContext().getResources().getDimensionPixelSize(
                R.dimen.swr30_display_size_longest);
    }

    @Override
    public int getDisplayShortest() {
        return getContext().getResources().getDimensionPixelSize(
                R.dimen.swr30_display_size_shortest);
    }

    @Override
    public Intent getInitialControl() {
        return new Intent(getContext(), VoiceNoteMainControl.class);
    }

    @Override
    protected IntentFilter registerIntentFilter() {
        return new IntentFilter(VoiceNoteConstants.VOICE_NOTE_BLUETOOTH_FAIL_ACTION);
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        if (VoiceNoteConstants.VOICE_NOTE_BLUETOOTH_FAIL_ACTION.equals(intent.getAction())) {
            VoiceNoteUtils.startErrorControl(this,
                    getContext().getString(R.string.VN_ERROR_BLUETOOTH_CONTROL_MESSAGE));
        }
    }
}
