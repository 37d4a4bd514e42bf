package com.velnenor.swr30.voicenote.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.velnenor.swr30.voicenote.listener.CallStateListener;

public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast registers a new listener. Listeners from earlier broadcasts are not
        // removed here, so each one keeps receiving call-state changes.
        CallStateListener phoneListener = new CallStateListener();
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(
                Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

}
