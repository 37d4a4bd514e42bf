package com.velnenor.swr30.voicenote.control;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Messenger;

import com.velnenor.swr30.voicenote.R;
import com.velnenor.swr30.voicenote.app.VoiceNoteApp;
import com.velnenor.swr30.voicenote.control.api.ControlManaged;
import com.velnenor.swr30.voicenote.control.api.ControlManager;
import com.velnenor.swr30.voicenote.utils.VoiceNoteConstants;
import com.velnenor.swr30.voicenote.utils.VoiceNoteUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The main watch screen. A tap starts a recording, or shows why it cannot: not signed in,
 * permissions missing or storage full.
 */
public class VoiceNoteMainControl extends ControlManaged {

    /**
     * Construct the control
     *
     * @param context The context of the caller
     * @param controlInstanceId The id of the control instance
     * @param messenger The messenger to the host application
     * @param controlManager The control manager that created this control
     * @param intent The intent that started this control
     */
    public VoiceNoteMainControl(Context context, String controlInstanceId, Messenger messenger,
            ControlManager controlManager, Intent intent) {
        super(context, controlInstanceId, messenger, controlManager, intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.voicenote_main_layout;
    }

    @Override
    public void onStart() {
        sendLayout(true);
    }

    @Override
    public void onTap(long timeStamp) {
        ArrayList<String> deniedPermissions = VoiceNoteUtils.permissionDenied();
        if (!VoiceNoteUtils.getEvernoteInstance().isLoggedIn()) {
            showError(R.string.VN_ERROR_LOGIN_CONTROL_MESSAGE);
        } else if (!deniedPermissions.isEmpty()) {
            // The preferences screen asks the phone user for the missing permissions.
            Intent intent = VoiceNoteControlManager.getConfigurationActivityIntent(getContext());
            intent.setAction(VoiceNoteConstants.INTENT_OPEN_DIALOG_PERMISSION);
            intent.putStringArrayListExtra(VoiceNoteConstants.PERMISSIONS_REQUESTED,
                    deniedPermissions);
            getContext().startActivity(intent);
            showError(R.string.ERROR_EUGENE_CHECK_PERMISSIONS);
        } else if (!VoiceNoteUtils.hasMoreThanTenMegabytesFree()) {
            showError(R.string.VN_ERROR_MEMORY_FULL_CONTROL_MESSAGE);
        } else {
            startRecording();
        }
    }

    /**
     * Starts the recorder on a new file in VoiceNote/ and shows the recording screen.
     */
    private void startRecording() {
        File folder = new File(Environment.getExternalStorageDirectory(),
                VoiceNoteConstants.VOICENOTE_PATH);
        folder.mkdirs();
        String name = new SimpleDateFormat("'VoiceNote_'yyyyMMdd_HHmmss", Locale.US)
                .format(new Date()) + VoiceNoteConstants.VOICENOTE_AUDIO_TYPE;
        String path = new File(folder, name).getAbsolutePath();
        VoiceNoteApp.getRecorderApi().start(path);

        Intent intent = new Intent(getContext(), VoiceNoteRecordingControl.class);
        intent.putExtra(VoiceNoteConstants.AUDIO_INTENT_NAME, path);
        getControlManager().startControl(intent);
    }

    private void showError(int messageId) {
        VoiceNoteUtils.startErrorControl(getControlManager(), getContext().getString(messageId));
    }
}
