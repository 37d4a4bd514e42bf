/*
 * Stand-in for the watch SDK's ExtensionService (com.velnenor.smartwear.swr30), which is not
 * served: only the members this project calls or overrides. The host binds to it and reports the
 * watch connection through its Messenger.
 */
package com.velnenor.smartwear.swr30;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * Service the host talks to. A MSG_CONNECTION_STATUS message (arg1 the status, 1 connected or 0
 * disconnected; the watch address under EXTRA_ADDRESS) becomes a call of onConnectionStatus.
 */
public abstract class ExtensionService extends Service {

    /**
     * Message code of a connection status report from the host.
     */
    public static final int MSG_CONNECTION_STATUS = 1;

    /**
     * Key of the watch's Bluetooth address in a connection status report.
     */
    public static final String EXTRA_ADDRESS = "address";

    private Messenger mMessenger;

    @Override
    public void onCreate() {
        super.onCreate();
        mMessenger = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_CONNECTION_STATUS) {
                    onConnectionStatus(msg.arg1, msg.getData().getString(EXTRA_ADDRESS));
                    return true;
                }
                return false;
            }
        }));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /**
     * Called when the watch connects (1) or disconnects (0).
     *
     * @param connectionStatus The connection status
     * @param connectedDeviceAddress The watch's Bluetooth address
     */
    public void onConnectionStatus(int connectionStatus, String connectedDeviceAddress) {
    }
}
