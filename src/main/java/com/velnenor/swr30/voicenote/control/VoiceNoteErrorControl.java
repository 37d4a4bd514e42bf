package com.velnenor.swr30.voicenote.control;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.widget.TextView;

import com.velnenor.swr30.voicenote.R;
import com.velnenor.swr30.voicenote.control.api.ControlManaged;
import com.velnenor.swr30.voicenote.control.api.ControlManager;
import com.velnenor.swr30.voicenote.utils.VoiceNoteConstants;
import com.velnenor.swr30.voicenote.utils.VoiceNoteUtils;

/**
 * Shows the error message of its intent (ERROR_STRING). A tap, or RETURN_MAIN_CONTROL_TIME
 * milliseconds, brings back the main control.
 */
public class VoiceNoteErrorControl extends ControlManaged {

    private final Runnable mReturnToMain = new Runnable() {

        @Override
        public void run() {
            VoiceNoteUtils.startMainControl(getControlManager());
        }
    };

    /**
     * Construct the control
     *
     * @param context The context of the caller
     * @param controlInstanceId The id of the control instance
     * @param messenger The messenger to the host application
     * @param controlManager The control manager that created this control
     * @param intent The intent that started this control, with the message in ERROR_STRING
     */
    public VoiceNoteErrorControl(Context context, String controlInstanceId, Messenger messenger,
            ControlManager controlManager, Intent intent) {
        super(context, controlInstanceId, messenger, controlManager, intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.voicenote_error_layout;
    }

    @Override
    public void onStart() {
        TextView message = (TextView) findViewById(R.id.error_message);
        message.setText(getIntent().getStringExtra(VoiceNoteConstants.ERROR_STRING));
        sendLayout(true);
        getHandler().postDelayed(mReturnToMain, VoiceNoteConstants.RETURN_MAIN_CONTROL_TIME);
    }

    @Override
    public void onStop() {
        getHandler().removeCallbacks(mReturnToMain);
    }

    @Override
    public void onTap(long timeStamp) {
        getHandler().removeCallbacks(mReturnToMain);
        VoiceNoteUtils.startMainControl(getControlManager());
    }
}
