package com.velnenor.swr30.voicenote.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.velnenor.swr30.voicenote.listener.CallStateListener;

public class CallReceiver extends BroadcastReceiver {

    private final CallStateListener mPhoneListener = new CallStateListener();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast registers the same listener again, so a single one receives call-state
        // changes until release.
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(
                Context.TELEPHONY_SERVICE);
        telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Stops the listener from receiving call-state changes.
     *
     * @param context The context the receiver was registered on
     */
    public void release(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(
                Context.TELEPHONY_SERVICE);
        telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
    }

}
