package com.velnenor.swr30.voicenote.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.velnenor.swr30.voicenote.app.VoiceNoteApp;

/**
 * Class that is used for listen to Call state changes.
 */
public class CallStateListener extends PhoneStateListener {

    /**
     * Only the ringing state stops recording; off-hook and idle leave the recorder as it is, and
     * nothing restarts it after the call.
     */
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

        // fires only when we're "Ringing"
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            // stop the current recording when a call comes in
            VoiceNoteApp.getRecorderApi().stop();
        }

    }
}
