/*
 * Forwards each network-change broadcast to the upload service by pointing the same intent, with
 * its action and extras, at that service and starting it.
 */
package com.velnenor.swr30.voicenote.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.velnenor.swr30.voicenote.service.VoiceNoteUploadService;
import com.velnenor.swr30.voicenote.utils.LogUtils;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtils.d(NetworkReceiver.class.getSimpleName(), "onReceive NetworkChanged");
        intent.setComponent(new ComponentName(context, VoiceNoteUploadService.class));
        context.startService(intent);
    }
}
